/*
 * Tests FlowCalculator's three formulas against values written into the DataStore singleton's
 * diameter, volume and speed containers. It checks both the value each method returns and the
 * value it passes to the FlowListener. Before each test, a Robolectric activity is set on Logic,
 * the store is reinitialized and a fresh calculator is attached to a listener, so no test sees
 * another test's listener.
 */
package com.welsatro.flowcalculator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welsatro.flowcalculator.listener.FlowListener;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.singleton.Logic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowCalculatorTest {

    /**
     * The singleton is shared by every test, so each test's values last only until the next
     * initializeStore call.
     */
    private final DataStore mStore = DataStore.getInstance();
    /**
     * Slots follow the listener callbacks: 0 holds the diameter, 1 the volume flow and 2 the
     * speed.
     */
    private final double[] mReported = new double[3];
    private FlowCalculator mCalculator;

    @Before
    public void initializeStore() {
        // The current activity is set on Logic before the store is initialized, and the calculator
        // is built only after both.
        Logic.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        mStore.doInitialize();
        mCalculator = new FlowCalculator();
        mCalculator.setFlowListener(new FlowListener() {
            public void flowCalculatorDidChangeSpeed(double v) { mReported[2] = v; }
            public void flowCalculatorDidChangeDiameter(double d) { mReported[0] = d; }
            public void flowCalculatorDidChangeVolume(double q) { mReported[1] = q; }
        });
    }

    /**
     * Writes normalized values straight into the containers, bypassing any unit conversion.
     */
    private void store(double d, double q, double v) {
        mStore.getDiameterDataContainer().setNormalizedValue(d);
        mStore.getVolumeDataContainer().setNormalizedValue(q);
        mStore.getSpeedDataContainer().setNormalizedValue(v);
    }

    @Test
    public void eachFormulaReadsTheStoreAndReportsItsResult() {
        store(0.1, 0.01, 2);
        // With d = 0.1 and v = 2, the area is π·0.01/4 ≈ 0.007854, so Q ≈ 0.015708. D is
        // sqrt(0.04/(2π)) ≈ 0.0798 and V is 0.01/0.007854 ≈ 1.273.
        assertEquals(Math.PI * 0.01 / 4 * 2, mCalculator.calculateQ(), 1e-12);
        assertEquals(Math.sqrt(0.04 / (Math.PI * 2)), mCalculator.calculateD(), 1e-12);
        assertEquals(0.01 / (Math.PI * 0.01 / 4), mCalculator.calculateV(), 1e-12);
        assertEquals(Math.PI * 0.01 / 4 * 2, mReported[1], 1e-12);
        assertEquals(Math.sqrt(0.04 / (Math.PI * 2)), mReported[0], 1e-12);
        assertEquals(0.01 / (Math.PI * 0.01 / 4), mReported[2], 1e-12);

        // A later store change is read by the next call.
        mStore.getSpeedDataContainer().setNormalizedValue(4);
        assertEquals(Math.PI * 0.01 / 4 * 4, mCalculator.calculateQ(), 1e-12);
    }

    @Test
    public void aZeroSpeedOrDiameterGivesInfinityOrNaN() {
        // With d = 0, v = 0 and q = 0.01, D is sqrt(0.04/0) and V is 0.01/0, both +∞, while Q is
        // 0·0 = 0.
        store(0, 0.01, 0);
        assertEquals(Double.POSITIVE_INFINITY, mCalculator.calculateD(), 0);
        assertEquals(Double.POSITIVE_INFINITY, mCalculator.calculateV(), 0);
        assertEquals(0, mCalculator.calculateQ(), 0);

        // With q also 0, both divisions become 0/0, which gives NaN.
        store(0, 0, 0);
        assertTrue(Double.isNaN(mCalculator.calculateD()));
        assertTrue(Double.isNaN(mCalculator.calculateV()));
    }
}
