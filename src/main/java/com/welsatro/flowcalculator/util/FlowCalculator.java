package com.welsatro.flowcalculator.util;

import com.welsatro.flowcalculator.listener.FlowListener;
import com.welsatro.flowcalculator.singleton.DataStore;

/**
 * To calculate formulas in "Q = π * D^2 * v\4",
 * receive and set data from DataStore
 */
public class FlowCalculator {

    private double mD;
    private double mQ;
    private double mV;

    /**
     * Only toggled and reported here; none of the calculate methods read it.
     */
    private boolean mVolumeLocked;

    public boolean isVolumeLocked() {
        return mVolumeLocked;
    }

    /**
     * Toggles the volume lock flag
     * */
    public void switchVolumeLock() {
        mVolumeLocked = !mVolumeLocked;
    }

    private FlowListener mFlowListener;

    public FlowCalculator() {
       updateValues();
    }

    /**
     * update all values
     * */
    private void updateValues() {
        // All three values are read as SI-normalized, so the formulas need no unit factors.
        mD = DataStore.getInstance()
                .getDiameterDataContainer()
                .getNormalizedValue();

        mQ = DataStore.getInstance()
                .getVolumeDataContainer()
                .getNormalizedValue();

        mV = DataStore.getInstance()
                .getSpeedDataContainer()
                .getNormalizedValue();
    }

    public void setFlowListener(FlowListener flowListener) {
        mFlowListener = flowListener;
    }

    /**
     * calculate D, based on D = sqrt(4 * Q / (π * v))
     * get values which are normalized to SI
     *
     * @return double value of the Diameter (normalized to SI)
     * */
    public double calculateD() {
        // Re-reading first makes each result use the current DataStore values, not fields left by
        // an earlier call.
        updateValues();
        // Example: Q = 0.01, v = 2 gives sqrt(0.04 / 6.283) ≈ 0.0798. A v of zero yields infinity
        // or NaN.
        mD = Math.sqrt(4 * mQ / (Math.PI * mV));
        // The listener is optional; it is notified only after the field holds the new value.
        if (mFlowListener != null) {
            mFlowListener.flowCalculatorDidChangeDiameter(mD);
        }

        return mD;
    }

    /**
     * calculate Q, based on Q = π * D^2 * v\4
     * get values which are normalized to SI
     *
     * @return double value of the Volume (normalized to SI)
     * */
    public double calculateQ() {
        updateValues();
        // Example: D = 0.1, v = 2 gives 2 * 0.007854 ≈ 0.0157.
        mQ = mV * (Math.PI * mD * mD / 4);
        if (mFlowListener != null) {
            mFlowListener.flowCalculatorDidChangeVolume(mQ);
        }
        return mQ;
    }

    /**
     * calculate V, based on V = 4 Q\π * D^2
     * get values which are normalized to SI
     *
     * @return double value of the Speed (normalized to SI)
     * */
    public double calculateV() {
        updateValues();
        // A D of zero yields infinity or NaN.
        mV = mQ / (Math.PI * mD * mD / 4);
        if (mFlowListener != null) {
            mFlowListener.flowCalculatorDidChangeSpeed(mV);
        }
        return mV;
    }

    @Override
    public String toString() {
        return "FlowCalculator";
    }
}
