/*
 * Drives MainActivity through LaunchedMain as a user would: typing into the three fields, choosing
 * the computed field with the radio buttons, picking units in dialogs, toggling the lock and
 * pushing the model view down. After each input the test checks the stored SI value, the derived
 * field, the value labels over the model and, once loadModel has run, the scale or position of a
 * scene object. The derived field follows Q = pi·D²/4·v, solved for whichever of D, Q or v the
 * checked radio button names.
 */
package com.welsatro.flowcalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.singleton.Logic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.rajawali3d.Object3D;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final LaunchedMain main = new LaunchedMain();

    /**
     * Searches a copy of the scene's children by name and throws an AssertionError carrying the
     * name when none matches; ModelTest imports it statically.
     */
    static Object3D child(FlowCalculatorRenderer renderer, String name) {
        for (Object3D object : renderer.getCurrentScene().getChildrenCopy()) {
            if (name.equals(object.getName())) return object;
        }
        throw new AssertionError(name);
    }

    /**
     * A value label is a group whose first child is the TextView with the number and unit.
     */
    private String valueLabel(int id) {
        return ((TextView) ((ViewGroup) main.activity.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void startsWithItsDefaults() {
        assertEquals("80.00 mm", main.shown(R.id.textInputDiameter, R.id.buttonDiameter));
        assertEquals("2.00 m/s", main.shown(R.id.textInputSpeed, R.id.buttonSpeed));
        // The stored 0.01005 m³/s in the volume field's default unit, m³/h.
        assertEquals("36.18 m³/h", main.shown(R.id.textInputVolume, R.id.buttonVolume));
        // At start the volume is the computed field: its input is disabled and the other two are
        // enabled.
        assertFalse(main.activity.findViewById(R.id.textInputVolume).isEnabled());
        assertTrue(main.activity.findViewById(R.id.textInputDiameter).isEnabled());
        assertTrue(main.activity.findViewById(R.id.textInputSpeed).isEnabled());
    }

    @Test
    public void typingADiameterRecomputesTheVolumeAndResizesTheModel() {
        Object3D pipe = child(main.loadModel(), "cylinder_outside");

        main.type(R.id.textInputDiameter, "100");

        // "100" in the default mm unit is stored as 0.1 m.
        assertEquals(0.1, DataStore.getInstance().getDiameterDataContainer().getNormalizedValue(), 1e-7);
        // Q = pi * 0.1^2 / 4 * 2 m/s = 0.015708 m³/s = 56.55 m³/h
        assertEquals("56.55 m³/h", main.shown(R.id.textInputVolume, R.id.buttonVolume));
        assertEquals("56.55 m³/h", valueLabel(R.id.volumeValueLabel));
        // The diameter label shows "100 mm" without decimals, while the volume label and the input
        // fields use two.
        assertEquals("100 mm", valueLabel(R.id.diameterValueLabel));
        // The pipe's scale maps the diameter linearly from 0.0025 m at 0.7 to 0.8 m at 1.47; 0.1 m
        // gives 0.0975 / 0.7975 · 0.77 + 0.7 ≈ 0.7941.
        assertEquals((0.1 - 0.0025) / 0.7975 * 0.77 + 0.7, pipe.getScaleX(), 1e-5);
    }

    @Test
    public void typingASpeedRecomputesTheVolumeAndMovesTheModel() {
        Object3D water = child(main.loadModel(), "Inner Cylinder");

        main.type(R.id.textInputSpeed, "9");

        // pi · 0.08² / 4 · 9 = 0.045239 m³/s, times 3600 gives 162.86 m³/h.
        assertEquals("162.86 m³/h", main.shown(R.id.textInputVolume, R.id.buttonVolume));
        assertEquals("9 m/s", valueLabel(R.id.speedValueLabel));
        // 0.25 is the same x that ModelTest gets for 20 m/s.
        assertEquals(0.25, water.getX(), 1e-6);
    }

    @Test
    public void textThatDoesNotParseCountsAsZero() {
        main.type(R.id.textInputSpeed, "abc");

        // Unparseable text stores 0 m/s, so the volume becomes 0 too.
        assertEquals(0, DataStore.getInstance().getSpeedDataContainer().getNormalizedValue(), 0);
        assertEquals("0.00 m³/h", main.shown(R.id.textInputVolume, R.id.buttonVolume));
    }

    @Test
    public void eachRadioButtonChoosesTheComputedField() {
        // Checking the diameter radio disables the diameter field and enables the volume field,
        // which keeps its stored 0.01005 m³/s as an input.
        main.click(R.id.radioDiameter);
        assertFalse(main.activity.findViewById(R.id.textInputDiameter).isEnabled());
        assertTrue(main.activity.findViewById(R.id.textInputVolume).isEnabled());

        // D = sqrt(4 * 0.01005 / (pi * 1.5)) = 92.36 mm
        main.type(R.id.textInputSpeed, "1.5");
        assertEquals("92.36 mm", main.shown(R.id.textInputDiameter, R.id.buttonDiameter));

        main.click(R.id.radioSpeed);
        assertFalse(main.activity.findViewById(R.id.textInputSpeed).isEnabled());
        assertTrue(main.activity.findViewById(R.id.textInputDiameter).isEnabled());
        // v = 4 * 0.01005 / (pi * 0.05^2) = 5.12 m/s
        main.type(R.id.textInputDiameter, "50");
        // With the volume still 0.01005 m³/s, the speed is now derived from the new 50 mm
        // diameter.
        assertEquals("5.12 m/s", main.shown(R.id.textInputSpeed, R.id.buttonSpeed));

        main.click(R.id.radioVolume);
        assertFalse(main.activity.findViewById(R.id.textInputVolume).isEnabled());
        // Back on the volume radio, the speed field becomes an input again.
        assertTrue(main.activity.findViewById(R.id.textInputSpeed).isEnabled());
    }

    @Test
    public void unitDialogsShowTheStoredValueInTheChosenUnitOnOkOnly() {
        main.click(R.id.buttonDiameter);
        // Item 1 of the length dialog is centimetres; the stored 0.08 m is shown as 8.00 cm in the
        // field and in the value label.
        main.choose(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("8.00 cm", main.shown(R.id.textInputDiameter, R.id.buttonDiameter));
        assertEquals("8.00 cm", valueLabel(R.id.diameterValueLabel));

        main.click(R.id.buttonArrowVolume);
        // The arrow button opens the same kind of dialog; item 0 of the flow list turns 0.01005
        // m³/s into 10.05 l/s.
        main.choose(0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("10.05 l/s", main.shown(R.id.textInputVolume, R.id.buttonVolume));

        main.click(R.id.buttonArrowSpeed);
        // Cancel leaves the unit at m/s even though item 1 was picked.
        main.choose(1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2.00 m/s", main.shown(R.id.textInputSpeed, R.id.buttonSpeed));

        ((ViewGroup) main.activity.findViewById(R.id.speedValueLabel)).getChildAt(0).performClick();
        // Tapping the label's TextView opened the speed dialog; km/h shows 2 m/s · 3.6 = 7.20
        // km/h, while the stored SI value stays 2.0.
        main.choose(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("7.20 km/h", main.shown(R.id.textInputSpeed, R.id.buttonSpeed));
        assertEquals(2.0, DataStore.getInstance().getSpeedDataContainer().getNormalizedValue(), 1e-7);
    }

    @Test
    public void theLockButtonAndItsTouchAreaToggleTheLock() {
        View lock = main.activity.findViewById(R.id.imageButton_lock);
        boolean selected = lock.isSelected();

        // LaunchedMain starts every test unlocked, so the first click locks and the second, on the
        // touch area, unlocks, flipping the button's selected state each time.
        main.click(R.id.imageButton_lock);
        assertTrue(Logic.getInstance().isLocked());
        assertEquals(!selected, lock.isSelected());

        main.click(R.id.lock_touch_area);
        assertFalse(Logic.getInstance().isLocked());
        assertEquals(selected, lock.isSelected());
    }

    @Test
    public void theTopButtonsComeToTheFrontWhenTheModelIsPushedDown() {
        View container = main.activity.findViewById(R.id.glSurfaceContainer);
        ViewGroup parent = (ViewGroup) container.getParent();
        View info = main.activity.findViewById(R.id.buttonInfo);
        int infoIndex = parent.indexOfChild(info);

        // Each bringToFront asks for another layout pass, so the passes are dispatched by hand.
        container.offsetTopAndBottom(39);
        // At 39 px the info button keeps its place among the parent's children.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(infoIndex, parent.indexOfChild(info));

        container.offsetTopAndBottom(1);
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        // One more pixel, 40 in all, moves the info button to the last index.
        assertEquals(parent.getChildCount() - 1, parent.indexOfChild(info));
        // The units tag ends fourth from the end, three places behind the info button.
        assertEquals(parent.getChildCount() - 4, parent.indexOfChild(main.activity.findViewById(R.id.tagUnits)));
    }
}
