package com.welsatro.flowcalculator.util;

import com.welsatro.flowcalculator.domain.Unit;

public class UnitConverter {

    /**
     * Converts value FROM unit TO unit
     * @param value value in the source unit
     * @param fromUnit source unit
     * @param toUnit target unit
     * @return converted value, or 0 if a unit is missing or has no positive factor
     * */
    public static double convertValueFromUnitToUnit(double value, Unit fromUnit, Unit toUnit) {
        // Written as !(x > 0) so a NaN factor is rejected too, which x <= 0 would let through.
        if (fromUnit == null || !(fromUnit.getSiFactor() > 0) ||
                toUnit == null || !(toUnit.getSiFactor() > 0)) return 0;

        // Example: 5 with factors 0.001 and 0.01 gives 0.5.
        return value * fromUnit.getSiFactor() / toUnit.getSiFactor();
    }

    /**
     * Normalizes value to SI by multiplying to unit's factor
     *
     * @param value value in the given unit
     * @param unit unit of the value
     * @return value normalized to SI, or 0 if the unit is missing
     * */
    public static double normalizeValueToSi(double value, Unit unit) {
        // A zero factor only yields 0 here, since nothing is divided.
        if (unit == null) return 0;

        return value * unit.getSiFactor();
    }

    /**
     * Converts SI normalized value to the unit
     *
     * @param SIValue value normalized to SI
     * @param unit target unit
     * @return value in the unit, or 0 if the unit is missing or has no positive factor
     * */
    public static double convertSiValueToUnit(double SIValue , Unit unit) {
        // A returned 0 cannot be told apart from a real zero value.
        if (unit == null || !(unit.getSiFactor() > 0)) return 0;

        return SIValue / unit.getSiFactor();
    }


}
