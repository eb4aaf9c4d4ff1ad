package com.welsatro.flowcalculator.device;

import org.rajawali3d.renderer.Renderer;

/**
 * Stand-in for the device's GL thread under Robolectric, where no surface is ever created: it makes
 * the renderer lifecycle calls that the GL thread makes once the display's surface is there, and
 * draws frames. With no GPU, nothing is drawn; the renderer's own code does the rest.
 */
public final class DeviceGLThread {

    private DeviceGLThread() {
    }

    public static void surfaceReady(Renderer renderer, int width, int height) {
        renderer.onRenderSurfaceCreated(null, null, width, height);
        renderer.onRenderSurfaceSizeChanged(null, width, height);
    }

    public static void drawFrame(Renderer renderer) {
        renderer.onRenderFrame(null);
    }
}
