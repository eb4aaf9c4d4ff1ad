/*
 * Describes one unit from the units JSON. Gson fills id and siFactor from the JSON keys, and
 * DataStore later sets position to the unit's index within its group. Each name getter looks up a
 * string resource on every call, naming it by a prefix plus the id, through Logic's current
 * activity, which must be set first.
 */
package com.welsatro.flowcalculator.domain;

import com.welsatro.flowcalculator.singleton.Logic;

public class Unit {
    private String id;
    private float siFactor;
    private int position;

    public static final String PREFIX_UNIT = "unit_";
    public static final String PREFIX_UNIT_SHORT = "unit_short_";

    public String getId() {
        return id;
    }

    /**
     * The value is stored as a float and widened to double here.
     */
    public double getSiFactor() {
        return siFactor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocalizedName() {
        // The resource name is the prefix plus the id, so id "bar" looks up "unit_bar".
        // getIdentifier returns 0 when no such string exists, and the name is then empty.
        int id = Logic.getInstance().getCurrentActivity().getResources().getIdentifier(PREFIX_UNIT + this.id, "string", Logic.getInstance().getCurrentActivity().getBaseContext().getPackageName());
        if (id != 0) {
            return Logic.getInstance().getCurrentActivity().getResources().getString(id);
        } else {
            return "";
        }
    }

    public String getShortName() {
        int id = Logic.getInstance().getCurrentActivity().getResources().getIdentifier(PREFIX_UNIT_SHORT + this.id, "string", Logic.getInstance().getCurrentActivity().getBaseContext().getPackageName());
        if (id != 0) {
            return Logic.getInstance().getCurrentActivity().getResources().getString(id);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // A null or empty id falls back to the fixed text "Unit".
        if (id != null && this.id.length() > 0) {
            return id;
        } else {
            return "Unit";
        }
    }
}
