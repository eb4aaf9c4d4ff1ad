/*
 * Models one group of units as Gson parses it from the units JSON. The group carries lazily built
 * lists of long and short labels, one entry per unit in list order. Its own localized name comes
 * from a string resource named "units_" plus its id, looked up through Logic's current activity.
 */
package com.welsatro.flowcalculator.domain;

import com.welsatro.flowcalculator.singleton.Logic;

import java.util.ArrayList;
import java.util.List;

public class Units {

    /**
     * DataStore matches group ids against these three keys, ignoring case.
     */
    public static final String KEY_LENGTH = "length";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_VOLUME = "flow";
    public static final String PREFIX_UNITS = "units_";

    private String id;
    private List<Unit> units;
    private List<String> labels;
    private List<String> shortLabels;

    public List<Unit> getUnitList() {
        return units;
    }

    public List<String> getUnitLabelList() {
        // The list is built on the first call and cached, so later calls return the same list even
        // if resources change. The unit list must be non-null by then.
        if (labels == null) {
            labels = new ArrayList<String>();
            for (Unit unit : units) {
                labels.add(unit.getLocalizedName());
            }
        }
        return labels;
    }

    public List<String> getShortUnitLabelList() {
        if (shortLabels == null) {
            shortLabels = new ArrayList<String>();
            for (Unit unit : units) {
                shortLabels.add(unit.getShortName());
            }
        }
        return shortLabels;
    }

    public String getId() {
        return id;
    }

    public String getLocalizedName() {
        // For example, id "speed" looks up the string resource "units_speed". A missing resource
        // gives 0 here and an empty name.
        int id = Logic.getInstance().getCurrentActivity().getResources().getIdentifier(PREFIX_UNITS + this.id, "string", Logic.getInstance().getCurrentActivity().getBaseContext().getPackageName());
        if (id != 0) {
            return Logic.getInstance().getCurrentActivity().getResources().getString(id);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        if (id != null && this.id.length() > 0) {
            return id;
        } else {
            return "Units";
        }
    }
}
