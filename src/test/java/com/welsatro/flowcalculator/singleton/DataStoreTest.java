/*
 * Checks what the DataStore singleton holds after it has read its unit groups and steps: the group
 * labels and ids, the position of each unit, the steps, the default value and unit of each of the
 * three DataContainers, and the empty-string fallback for names without a string. Each test first
 * sets Logic's current activity to a fresh Robolectric activity and only then calls doInitialize.
 */
package com.welsatro.flowcalculator.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.gson.Gson;
import com.welsatro.flowcalculator.domain.Unit;
import com.welsatro.flowcalculator.domain.Units;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * The shared instance is reused across tests, so doInitialize runs again on the same object
     * before every test.
     */
    private final DataStore mStore = DataStore.getInstance();

    @Before
    public void initializeStore() {
        Logic.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        mStore.doInitialize();
    }

    @Test
    public void readsTheUnitGroupsAndAssignsPositions() {
        assertEquals(Arrays.asList("Length", "Volume flow", "Speed"), mStore.getUnitsLabelList());
        // The container holds the very list the store hands out, not a copy.
        assertSame(mStore.getDiameterUnits().getUnitList(), mStore.getDiameterUnitList());
        assertEquals("flow", mStore.getVolumeUnits().getId());
        assertEquals("speed", mStore.getSpeedUnits().getId());
        for (List<Unit> units : Arrays.asList(mStore.getDiameterUnitList(), mStore.getVolumeFlowUnitList(), mStore.getSpeedUnitList())) {
            for (int index = 0; index < units.size(); index++) {
                // In all three lists each unit's position equals its index.
                assertEquals(index, units.get(index).getPosition());
            }
        }
        // Index 5 of the length list is the inch, 0.0254 m, which ModelTest also uses when it
        // selects that unit.
        assertEquals("Inch", mStore.getDiameterLabelList().get(5));
        assertEquals(0.0254, mStore.getDiameterUnitList().get(5).getSiFactor(), 1e-8);
    }

    @Test
    public void readsTheStepsAndStartsTheContainersWithTheirDefaults() {
        // The first mm step is 3 and the first inch step is 1; ModelTest's snap of 1 mm up to 3 mm
        // depends on this.
        assertEquals(Integer.valueOf(3), mStore.getSteps().getmm().get(0));
        assertEquals(Integer.valueOf(1), mStore.getSteps().getinch().get(0));

        // Defaults are compared with a delta of 0: diameter 0.08 m in the first length unit,
        // volume 0.01005 m³/s in unit 3 of the flow list, speed in the first speed unit.
        assertEquals(0.08, mStore.getDiameterDataContainer().getNormalizedValue(), 0);
        assertSame(mStore.getDiameterUnitList().get(0), mStore.getDiameterDataContainer().getSelectedUnit());
        assertEquals(0.01005, mStore.getVolumeDataContainer().getNormalizedValue(), 0);
        assertSame(mStore.getVolumeFlowUnitList().get(3), mStore.getVolumeDataContainer().getSelectedUnit());
        assertSame(mStore.getSpeedUnitList().get(0), mStore.getSpeedDataContainer().getSelectedUnit());
    }

    @Test
    public void namesAreLookedUpFromStringsAndMissingOnesAreEmpty() {
        Units speed = mStore.getSpeedUnits();
        assertEquals("Speed", speed.getLocalizedName());
        assertEquals(Arrays.asList("m/s", "km/h", "ft/s", "mph"), speed.getShortUnitLabelList());
        assertEquals("Metre per second", speed.getUnitLabelList().get(0));

        // A Unit or Units parsed with only an id whose name has no string gets "" for its names
        // rather than null or an exception.
        Unit missing = new Gson().fromJson("{\"id\": \"furlong\"}", Unit.class);
        assertEquals("", missing.getLocalizedName());
        assertEquals("", missing.getShortName());
        assertEquals("", new Gson().fromJson("{\"id\": \"area\"}", Units.class).getLocalizedName());
    }
}
