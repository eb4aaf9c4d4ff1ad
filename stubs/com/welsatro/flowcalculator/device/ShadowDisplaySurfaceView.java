package com.welsatro.flowcalculator.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display under Robolectric, whose SurfaceView holder has no surface. Each
 * SurfaceView's holder here has a valid Surface (until it is released) and hands out canvases over
 * a bitmap of the view's size, so a view's own draw thread runs; the last posted canvas can be read.
 * It never calls the holder's callbacks, so the GL thread keeps waiting.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mRealView;

    private final DisplayHolder mHolder = new DisplayHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    public DisplayHolder getDisplayHolder() {
        return mHolder;
    }

    public class DisplayHolder extends FakeSurfaceHolder {
        private final Surface mSurface = new Surface();
        private volatile Canvas mPostedCanvas;

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(Bitmap.createBitmap(Math.max(mRealView.getWidth(), 1), Math.max(mRealView.getHeight(), 1), Bitmap.Config.ARGB_8888));
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mPostedCanvas = canvas;
        }

        public Canvas getPostedCanvas() {
            return mPostedCanvas;
        }
    }
}
