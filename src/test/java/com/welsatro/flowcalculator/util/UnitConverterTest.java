/*
 * Checks that UnitConverter scales values through each unit's siFactor. It also checks that it
 * returns 0 when either unit is null or a factor is zero or negative.
 */
package com.welsatro.flowcalculator.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.welsatro.flowcalculator.domain.Unit;

import org.junit.Test;

public class UnitConverterTest {

    /**
     * Builds the Unit through Gson from JSON with only id and siFactor set, rather than through a
     * constructor.
     */
    private static Unit unit(double siFactor) {
        return new Gson().fromJson("{\"id\": \"u\", \"siFactor\": " + siFactor + "}", Unit.class);
    }

    @Test
    public void convertsThroughTheSiFactors() {
        // 5 × 0.001 gives 0.005 in SI, and 0.005 ÷ 0.01 gives 0.5. The reverse case is 5 ÷ 0.001 =
        // 5000.
        assertEquals(0.5, UnitConverter.convertValueFromUnitToUnit(5, unit(0.001), unit(0.01)), 1e-7);
        assertEquals(0.005, UnitConverter.normalizeValueToSi(5, unit(0.001)), 1e-9);
        assertEquals(5000, UnitConverter.convertSiValueToUnit(5, unit(0.001)), 1e-3);
    }

    @Test
    public void aMissingUnitOrNonPositiveFactorGivesZero() {
        assertEquals(0, UnitConverter.convertValueFromUnitToUnit(5, null, unit(1)), 0);
        assertEquals(0, UnitConverter.convertValueFromUnitToUnit(5, unit(1), null), 0);
        assertEquals(0, UnitConverter.convertValueFromUnitToUnit(5, unit(0), unit(1)), 0);
        assertEquals(0, UnitConverter.convertValueFromUnitToUnit(5, unit(1), unit(-1)), 0);
        assertEquals(0, UnitConverter.normalizeValueToSi(5, null), 0);
        assertEquals(0, UnitConverter.convertSiValueToUnit(5, null), 0);
        assertEquals(0, UnitConverter.convertSiValueToUnit(5, unit(0)), 0);
    }
}
