package com.welsatro.flowcalculator.listener;

/**
 * Receives displayed label values from the backend, one callback per changed quantity.
 */
public interface FlowListener {

    /**
     * Called from backend when speed has changed.
     *
     * @param speedLabelValue value of the speed label
     */
    void flowCalculatorDidChangeSpeed(double speedLabelValue);

    /**
     * Called from backend when diameter has changed.
     *
     * @param diameterLabelValue value of the diameter label
     */
    void flowCalculatorDidChangeDiameter(double diameterLabelValue);

    /**
     * Called from backend when volume has changed.
     *
     * @param volumeLabelValue value of the volume label
     */
    void flowCalculatorDidChangeVolume(double volumeLabelValue);
}
