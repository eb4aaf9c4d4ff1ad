/*
 * Every call answers at once without a driver, where the platform's class calls native EGL.
 * eglInitialize reports 1.4 for any display, config queries succeed with a count of 0, and
 * eglMakeCurrent fails.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL driver under Robolectric, whose native one cannot load. It stands
 * ahead of android-all on the test class path and answers as a display that initializes to EGL 1.4
 * and offers no configs: no context or surface is ever made, so nothing is drawn and the GL thread
 * waits. Rajawali reads the OpenGL ES version from it.
 */
public class EGLImpl implements EGL10 {

    private final EGLDisplay mDisplay = new EGLDisplay() {};

    /**
     * Copies as many numbers as the array holds and reports success even for a null array.
     */
    private static boolean answer(int[] value, int... numbers) {
        if (value != null) System.arraycopy(numbers, 0, value, 0, Math.min(numbers.length, value.length));
        return true;
    }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor) { return answer(major_minor, 1, 4); }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return answer(num_config, 0); }
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) { return answer(num_config, 0); }
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    public boolean eglReleaseThread() { return true; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return false; }
    public String eglQueryString(EGLDisplay display, int name) { return name == EGL_VERSION ? "1.4" : ""; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return EGL_NO_CONTEXT; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return EGL_NO_SURFACE; }
    public EGLDisplay eglGetDisplay(Object native_display) { return mDisplay; }
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
}
