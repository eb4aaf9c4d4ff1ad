package com.welsatro.flowcalculator.listener;

import android.graphics.PointF;

import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;

/**
 * Brackets renderer loading. The finished call hands over the arrow head's and the speed label's
 * window points and the volume and diameter label positions.
 */
public interface FlowCalculatorRendererListener {
    void openGlStartedLoading(FlowCalculatorRenderer flowCalculatorRenderer);
    void openGlFinishedLoading(FlowCalculatorRenderer flowCalculatorRenderer, PointF arrowHeadPoint, PointF speedLabelPoint, double[] volumeLabelPosition, double[] diameterLabelPosition);
}
