package com.welsatro.flowcalculator.device;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's display under GLSurfaceView: the same holder as every SurfaceView here
 * (see ShadowDisplaySurfaceView), so the GL thread starts, resumes and pauses as on a device and
 * then waits for a surface that never comes.
 */
@Implements(GLSurfaceView.class)
public class ShadowDisplayGLSurfaceView extends ShadowDisplaySurfaceView {
}
