package com.welsatro.flowcalculator.device;

import android.opengl.GLES10;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the device's GL driver under Robolectric, where GLES20's natives answer null. It
 * answers the driver's strings as an OpenGL ES 2.0 driver without extensions does, so Rajawali can
 * read the version and split the extension list. Everything else stays Robolectric's: nothing is
 * drawn.
 */
@Implements(GLES20.class)
public class ShadowGLES20Driver extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES10.GL_VERSION:
                return "OpenGL ES 2.0";
            case GLES10.GL_VENDOR:
            case GLES10.GL_RENDERER:
                return "Robolectric";
            default:
                return "";
        }
    }
}
