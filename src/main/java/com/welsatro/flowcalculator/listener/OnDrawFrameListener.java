package com.welsatro.flowcalculator.listener;

/**
 * The surface view uses this to switch back to on-demand rendering once a frame has been drawn
 * after a gesture.
 */
public interface OnDrawFrameListener {
    /**
     * Called when {@code FlowCalculatorRenderer#onDrawFrame} has been called
     */
    void didDraw();
}
