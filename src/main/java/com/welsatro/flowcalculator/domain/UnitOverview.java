/*
 * Root object Gson parses the units JSON into; holds its list of unit groups.
 */
package com.welsatro.flowcalculator.domain;

import java.util.List;

public class UnitOverview {
    private List<Units> unitsList;

    public List<Units> getUnitsList() {
        return unitsList;
    }

    @Override
    public String toString() {
        return "UnitOverview";
    }
}
