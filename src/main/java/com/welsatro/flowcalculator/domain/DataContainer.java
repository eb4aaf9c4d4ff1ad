package com.welsatro.flowcalculator.domain;

import java.util.List;

/**
 * One of the three linked quantities: its round-label letter, its value normalized to SI, the unit
 * it is shown in and the units of its group with their localized labels.
 */
public class DataContainer {
    private String mLabel;
    private double mNormalizedValue;
    private Unit mSelectedUnit;
    private List<Unit> mUnitList;
    private String[] mUnitLabels;

    public DataContainer(String label, double normalizedValue, Unit selectedUnit, List<Unit> unitList, String[] unitLabels) {
        this.mLabel = label;
        this.mNormalizedValue = normalizedValue;
        this.mSelectedUnit = selectedUnit;
        this.mUnitList = unitList;
        this.mUnitLabels = unitLabels;
    }

    public double getNormalizedValue() {
        return mNormalizedValue;
    }

    public void setNormalizedValue(double normalizedValue) {
        this.mNormalizedValue = normalizedValue;
    }

    public Unit getSelectedUnit() {
        return mSelectedUnit;
    }

    public void setSelectedUnit(Unit selectedUnit) {
        this.mSelectedUnit = selectedUnit;
    }

    public List<Unit> getUnitList() {
        return mUnitList;
    }
}
