/*
 * Turns touches on a Rajawali surface into renderer calls. A one-finger drag stretches the inner
 * cylinder by its horizontal movement, a pinch stretches the outer cylinder, and lifting the
 * finger ends the move and snaps to the next diameter after a pinch. Touch down switches to
 * continuous rendering. After the lift, the renderer's next didDraw callback switches back to
 * when-dirty, so frames are drawn only while a gesture is live. setRenderer must run before
 * touches arrive, because it wires the renderer and registers this view as its draw listener.
 */
package com.welsatro.flowcalculator.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welsatro.flowcalculator.listener.OnDrawFrameListener;

import org.rajawali3d.view.SurfaceView;

public class FlowCalculatorGLSurfaceView extends SurfaceView implements OnDrawFrameListener {

    private static final String TAG = "FlowCalculatorRenderer";
    private FlowCalculatorRenderer mRenderer;
    private boolean mDidScale;
    private float mPreviousX;
    private float mPreviousY;
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean mDeactivateRender;
    private float mDensity;

    public FlowCalculatorGLSurfaceView(Context context) {
        super(context);
    }

    public FlowCalculatorGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event first, so onScale can set mDidScale before the move branch
        // checks it.
        mScaleGestureDetector.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Detect if the user touched anything
                setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                mRenderer.getObjectAt(e.getX(), e.getY());
                mPreviousX = e.getX();
                mPreviousY = e.getY();
                // These flags are reset at the start of each gesture, so an earlier pinch or a
                // pending switch to when-dirty does not carry over.
                mDidScale = false;
                mDeactivateRender = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // When finger is moved, check if scale gesture did happen
                if (!mDidScale) {
                    // Move touched object
                    float dx = e.getX() - mPreviousX;
                    // dx is measured from the previous event, not from touch down, so each move
                    // adds a small increment. A move from x 100 to 112 stretches by 12.
                    mRenderer.stretchInnerCylinder(dx);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mDidScale) {
                    // A gesture that included a pinch snaps to the next diameter on lift, while a
                    // plain drag does not.
                    mRenderer.moveToNextDiameter();
                }
                mRenderer.stopMovingSelectedObject();
                // This sets the flag that didDraw checks after the next frame.
                mDeactivateRender = true;
                break;
            }
        }
        // This runs after every action so the next move computes its delta from this position.
        mPreviousX = e.getX();
        mPreviousY = e.getY();
        return true;
    }

    public void setRenderer(FlowCalculatorRenderer renderer, float density) {
        this.mRenderer = renderer;
        mRenderer.setOnDrawFrameListener(this);
        this.mDensity = density;
        super.setSurfaceRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public FlowCalculatorRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public synchronized void didDraw() {
        // Runs after every frame on the render thread. The flag makes the switch back to
        // when-dirty happen only once per gesture; the lock keeps a new touch from slipping in
        // between the check and the switch.
        if (mDeactivateRender) {
            mDeactivateRender = false;
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * This uses the same lock as onTouchEvent and didDraw.
     */
    public synchronized void setDeactivateRender(boolean deactivateRender) {
        this.mDeactivateRender = deactivateRender;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The span grows as the fingers spread and shrinks as they close. A span going from
            // 300 to 320 stretches by +20.
            float dScale = (detector.getCurrentSpan() - detector.getPreviousSpan());
            mRenderer.stretchOuterCylinder(dScale);
            invalidate();
            mDidScale = true;
            return true;
        }
    }
}
