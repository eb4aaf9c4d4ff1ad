/*
 * Tests the 3D model on the main screen with synthetic MotionEvents and direct renderer calls:
 * dragging the arrow, pinching the pipe, snapping diameters to the step list, the scale limits,
 * the loading dialog and the round labels' drawing threads. Each test loads the model through
 * LaunchedMain.loadModel, finds scene objects with MainScreenTest.child and checks that their
 * scale or position moves together with the values in DataStore's containers. The arrow drag only
 * acts once onObjectPicked has been called between the down and the move, standing in for the pick
 * the GL thread makes.
 */
package com.welsatro.flowcalculator.ui;

import static com.welsatro.flowcalculator.ui.MainScreenTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.device.ShadowDisplaySurfaceView;
import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.singleton.Logic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Rule
    public final LaunchedMain main = new LaunchedMain();

    /**
     * The same DataStore instance the activity reads and writes.
     */
    private final DataStore mStore = DataStore.getInstance();

    private View glView() {
        return main.activity.findViewById(R.id.gl_surface_view);
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1, …; a trailing odd value is dropped by the
     * integer division. Down time and event time are both the current uptime, and callers OR the
     * pointer index into the action for POINTER_DOWN and POINTER_UP.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The text colour of a value label shows whether it is highlighted during a drag.
     */
    private int textColour(int valueLabel) {
        return ((TextView) ((ViewGroup) main.activity.findViewById(valueLabel)).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void loadingTheModelShowsTheLabelsAndLetsTouchesThrough() {
        // Before the model loads, a dialog is showing and the value labels are hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.activity.findViewById(R.id.speedValueLabel).getVisibility());

        main.loadModel();

        // Loading dismisses the dialog and shows all three value labels, the three round labels,
        // the lock button and its touch area.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int id : new int[]{R.id.diameterValueLabel, R.id.volumeValueLabel, R.id.speedValueLabel,
                R.id.diameterRoundLabel, R.id.volumeRoundLabel, R.id.speedRoundLabel, R.id.imageButton_lock, R.id.lock_touch_area}) {
            assertEquals(View.VISIBLE, main.activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void draggingTheArrowChangesTheSpeedAndRecomputesTheVolume() {
        FlowCalculatorRenderer renderer = main.loadModel();
        Object3D water = child(renderer, "Inner Cylinder");
        double outer = child(renderer, "cylinder_outside").getScaleX();
        // A 100 px drag is expected to lengthen the water by 0.1 in scale.
        double length = water.getScaleX() + 0.1;
        // Inverts the model's speed mapping: a water length of outer / 2.158 is 0.8 m/s and outer
        // + 0.9 is 9.0 m/s, linear in between.
        double speed = (length - outer / 2.158) / (outer + 0.9 - outer / 2.158) * 8.2 + 0.8;

        glView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The pick comes after the down and before the move, as it would from the GL thread's hit
        // test.
        renderer.onObjectPicked(child(renderer, "Arrow Touch Area"));
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));

        assertEquals(length, water.getScaleX(), 1e-5);
        assertEquals(speed, mStore.getSpeedDataContainer().getNormalizedValue(), 1e-5);
        // pi · 0.0016 is pi · 0.08² / 4 at the default diameter, so the volume follows the new
        // speed.
        assertEquals(Math.PI * 0.0016 * speed, mStore.getVolumeDataContainer().getNormalizedValue(), 1e-6);
        assertEquals(String.format("%.2f", speed), main.shown(R.id.textInputSpeed, R.id.buttonSpeed).split(" ")[0]);
        // While the drag lasts the speed label turns white; on the up event it and the volume
        // label turn black again.
        assertEquals(Color.WHITE, textColour(R.id.speedValueLabel));

        glView().onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));
        assertEquals(Color.BLACK, textColour(R.id.speedValueLabel));
        assertEquals(Color.BLACK, textColour(R.id.volumeValueLabel));

        // Locked, the volume stays and the diameter follows the speed.
        Logic.getInstance().setIsLocked(true);
        double volume = mStore.getVolumeDataContainer().getNormalizedValue();
        glView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        renderer.onObjectPicked(child(renderer, "Arrow Touch Area"));
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 200));
        double newSpeed = mStore.getSpeedDataContainer().getNormalizedValue();
        assertEquals(volume, mStore.getVolumeDataContainer().getNormalizedValue(), 0);
        // Locked, the new diameter is sqrt(4Q / (pi·v)) with the unchanged volume.
        assertEquals(Math.sqrt(4 * volume / (Math.PI * newSpeed)), mStore.getDiameterDataContainer().getNormalizedValue(), 1e-9);
    }

    @Test
    public void aDragWithNothingSelectedChangesNothing() {
        FlowCalculatorRenderer renderer = main.loadModel();
        double length = child(renderer, "Inner Cylinder").getScaleX();

        glView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // Without a pick the move changes neither the water's length nor the stored 2.0 m/s.
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
        glView().onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));

        assertEquals(length, child(renderer, "Inner Cylinder").getScaleX(), 0);
        assertEquals(2.0, mStore.getSpeedDataContainer().getNormalizedValue(), 0);
    }

    @Test
    public void pinchingScalesThePipeAndSnapsTheDiameterToAStep() {
        FlowCalculatorRenderer renderer = main.loadModel();
        Object3D pipe = child(renderer, "cylinder_outside");
        double scale = pipe.getScaleX();

        glView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 200));
        // The second finger goes down at x 250, making a span of 200 px.
        glView().onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200));
        // The detector begins on the first move, and the second one spreads the fingers by 100 px.
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 200, 290, 200));
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, 200, 340, 200));

        // The pipe's scale grows by 0.1: about 183.7 mm.
        assertEquals(scale + 0.1, pipe.getScaleX(), 1e-5);
        // During the pinch the diameter follows the scale through getSiValueByScaleFactor with its
        // limit flag off, and the volume is recomputed at 2 m/s.
        double diameter = mStore.getDiameterDataContainer().getNormalizedValue();
        assertEquals(renderer.getSiValueByScaleFactor((float) pipe.getScaleX(), false), diameter, 1e-7);
        assertEquals(Math.PI * diameter * diameter / 4 * 2, mStore.getVolumeDataContainer().getNormalizedValue(), 1e-9);

        glView().onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -40, 200, 340, 200));
        // Lifting the second finger and then the first ends the gesture, and only then is the
        // diameter snapped to a step.
        glView().onTouchEvent(touch(MotionEvent.ACTION_UP, -40, 200));

        // 183.7 mm lies nearer to the 200 mm step than to 150 mm.
        assertEquals(0.2, mStore.getDiameterDataContainer().getNormalizedValue(), 1e-7);
        // The field shows the snapped diameter in mm with two decimals.
        assertEquals("200.00 mm", main.shown(R.id.textInputDiameter, R.id.buttonDiameter));
    }

    @Test
    public void roundLabelsDrawOnTheirOwnThreadUntilPaused() throws Exception {
        main.loadModel();
        VAGSurfaceRoundLabel label = main.activity.findViewById(R.id.diameterRoundLabel);
        ShadowDisplaySurfaceView.DisplayHolder holder = ((ShadowDisplaySurfaceView) Shadow.extract(label)).getDisplayHolder();
        // Polls for up to 5 s (500 × 10 ms) for the label's own thread to post a canvas.
        for (int wait = 0; wait < 500 && holder.getPostedCanvas() == null; wait++) Thread.sleep(10);

        assertNotNull(holder.getPostedCanvas());
        ShadowCanvas canvas = shadowOf(holder.getPostedCanvas());
        // The diameter label draws two circles, one line and its letter D.
        assertEquals(2, canvas.getCirclePaintHistoryCount());
        assertEquals("D", canvas.getDrawnTextEvent(0).text);
        assertEquals(1, canvas.getLinePaintHistoryCount());

        // Counts one drawing thread per round label; pausing the activity ends all three.
        assertEquals(3, drawThreads());
        main.controller.pause();
        assertEquals(0, drawThreads());
    }

    @Test
    public void siValuesMapToScalesWithinTheirLimits() {
        FlowCalculatorRenderer renderer = main.loadModel();
        // The unlimited mapping takes scale 0.7 to 0.0025 m and 1.47 to 0.8 m and goes past 0.8 m
        // above 1.47; with the flag true, 2 and 0 clamp to 0.8 m and 0.0025 m.
        assertEquals(0.0025, renderer.getSiValueByScaleFactor(0.7f, false), 1e-7);
        assertEquals(0.8, renderer.getSiValueByScaleFactor(1.47f, false), 1e-6);
        assertEquals(0.8, renderer.getSiValueByScaleFactor(2f, true), 1e-7);
        assertEquals(0.0025, renderer.getSiValueByScaleFactor(0f, true), 1e-7);
        assertTrue(renderer.getSiValueByScaleFactor(2f, false) > 0.8);

        // setModelDiameter keeps the pipe's scale within 0.7 to 1.47, whatever diameter it is
        // given.
        renderer.setModelDiameter(2f, false, true);
        assertEquals(1.47, child(renderer, "cylinder_outside").getScaleX(), 1e-6);
        renderer.setModelDiameter(0.0001f, false, true);
        assertEquals(0.7, child(renderer, "cylinder_outside").getScaleX(), 1e-6);

        // The water's x ranges from -0.09977565 at 0 m/s to 0.25, reached here at 20 m/s.
        renderer.setModelSpeed(20f, false);
        assertEquals(0.25, child(renderer, "Inner Cylinder").getX(), 1e-6);
        renderer.setModelSpeed(0f, false);
        assertEquals(-0.09977565, child(renderer, "Inner Cylinder").getX(), 1e-6);
    }

    /**
     * Sets the stored diameter, lets the renderer snap it and returns the result; the store keeps
     * the snapped value afterwards.
     */
    private double snap(FlowCalculatorRenderer renderer, double diameter) {
        mStore.getDiameterDataContainer().setNormalizedValue(diameter);
        renderer.moveToNextDiameter();
        return mStore.getDiameterDataContainer().getNormalizedValue();
    }

    @Test
    public void theSnapTakesTheNearerStepOfTheUnitsList() {
        FlowCalculatorRenderer renderer = main.loadModel();
        // 12 mm goes down to 10 mm and 13 mm up to 15 mm; 12.5 mm lies halfway and goes to the
        // lower step.
        assertEquals(0.010, snap(renderer, 0.012), 1e-7);
        assertEquals(0.015, snap(renderer, 0.013), 1e-7);
        assertEquals(0.010, snap(renderer, 0.0125), 1e-7);
        // Below the smallest step the snap returns 3 mm, and above the largest it returns 0.8 m.
        assertEquals(0.003, snap(renderer, 0.001), 1e-7);
        assertEquals(0.8, snap(renderer, 0.9), 1e-7);

        // With inches selected the steps come from the inch list: 2.4 in snaps to 2 in and 2.6 in
        // to 3 in. The expected values use 1 / 39.37 m per inch instead of 0.0254, hence the 1e-6
        // tolerance.
        mStore.getDiameterDataContainer().setSelectedUnit(mStore.getDiameterUnitList().get(5));
        assertEquals(2 / 39.37, snap(renderer, 2.4 * 0.0254), 1e-6);
        assertEquals(3 / 39.37, snap(renderer, 2.6 * 0.0254), 1e-6);
    }

    @Test
    public void theStretchIsRefusedAtItsLimits() {
        FlowCalculatorRenderer renderer = main.loadModel();
        Object3D water = child(renderer, "Inner Cylinder");
        renderer.onObjectPicked(child(renderer, "Arrow Touch Area"));

        main.type(R.id.textInputSpeed, "9");
        double length = water.getScaleX();
        // At 9 m/s the water is already at its longest, so the stretch leaves its length
        // unchanged.
        renderer.stretchInnerCylinder(100);
        assertEquals(length, water.getScaleX(), 0);
        // The stored speed plus 1.5 times the scaled delta is still reported.
        assertEquals(9.15, mStore.getSpeedDataContainer().getNormalizedValue(), 1e-5);

        main.type(R.id.textInputSpeed, "0.8");
        length = water.getScaleX();
        // At 0.8 m/s the shortening is refused, and the speed stays at 0.8 instead of dropping by
        // the delta.
        renderer.stretchInnerCylinder(-100);
        assertEquals(length, water.getScaleX(), 0);
        assertEquals(0.8, mStore.getSpeedDataContainer().getNormalizedValue(), 1e-7);

        main.type(R.id.textInputDiameter, "800");
        // At 800 mm the pipe is already at 1.47; the stretch keeps that scale but stores 0.95 m,
        // 0.15 m past the 0.8 m top.
        renderer.stretchOuterCylinder(100);
        assertEquals(1.47, child(renderer, "cylinder_outside").getScaleX(), 1e-6);
        assertEquals(0.95, mStore.getDiameterDataContainer().getNormalizedValue(), 1e-6);
    }

    private static int drawThreads() {
        int count = 0;
        // Counts each live thread whose stack has a frame in VAGSurfaceRoundLabel; the break keeps
        // a thread from being counted twice.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(VAGSurfaceRoundLabel.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
