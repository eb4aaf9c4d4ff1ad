package com.welsatro.flowcalculator.listener;

import android.graphics.PointF;

import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;

/**
 * Brackets renderer loading. The finished call hands over the label anchor points and the speed
 * and volume data arrays.
 */
public interface FlowCalculatorRendererListener {
    void openGlStartedLoading(FlowCalculatorRenderer flowCalculatorRenderer);
    void openGlFinishedLoading(FlowCalculatorRenderer flowCalculatorRenderer, PointF speedLabelPoint, PointF volumeLabelPoint, double[] speedInformation, double[] volumeInformation);
}
