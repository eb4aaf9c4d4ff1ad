package com.welsatro.flowcalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.welsatro.flowcalculator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> mController = Robolectric.buildActivity(MainActivity.class);

    @After
    public void closeActivity() {
        mController.pause().stop().destroy();
    }

    private String shown(int field, int unitButton) {
        return ((EditText) mController.get().findViewById(field)).getText() + " "
                + ((Button) mController.get().findViewById(unitButton)).getText();
    }

    @Test
    public void startsWithItsDefaults() {
        MainActivity activity = mController.setup().get();

        assertEquals("80.00 mm", shown(R.id.textInputDiameter, R.id.buttonDiameter));
        assertEquals("2.00 m/s", shown(R.id.textInputSpeed, R.id.buttonSpeed));
        // 0.01005 m³/s in the volume field's default unit, m³/h.
        assertEquals("36.18 m³/h", shown(R.id.textInputVolume, R.id.buttonVolume));
        assertFalse(activity.findViewById(R.id.textInputVolume).isEnabled());
        assertTrue(activity.findViewById(R.id.textInputDiameter).isEnabled());
    }
}
