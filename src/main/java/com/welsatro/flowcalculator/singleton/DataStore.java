/*
 * Singleton that loads the units and steps JSON resources through Logic's current activity. It
 * splits the unit groups into diameter, speed and volume lists with matching localized labels,
 * then builds one DataContainer for each quantity. doInitialize must run after Logic has an
 * activity and before any getter, since every field stays null until then. Inside it, the unit
 * lists must be filled before the containers, because the containers read them. The getters return
 * the stored lists themselves, so every caller shares the same objects.
 */
package com.welsatro.flowcalculator.singleton;

import com.google.gson.Gson;
import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.domain.DataContainer;
import com.welsatro.flowcalculator.domain.Steps;
import com.welsatro.flowcalculator.domain.Unit;
import com.welsatro.flowcalculator.domain.UnitOverview;
import com.welsatro.flowcalculator.domain.Units;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataStore {
    /**
     * The instance is created eagerly when the class loads.
     */
    private static DataStore sInstance = new DataStore();

    private List<Units> mUnitsList;
    private List<String> mUnitsLabelList;
    private List<String> mDiameterLabelList;
    private List<Unit> mDiameterUnitList;
    private List<String> mSpeedLabelList;
    private List<Unit> mSpeedUnitList;
    private List<String> mVolumeLabelList;
    private List<Unit> mVolumeUnitList;
    private Units mDiameterUnits;
    private Units mSpeedUnits;
    private Units mVolumeUnits;
    private Steps mSteps;

    private DataContainer mDiameterDataContainer;
    private DataContainer mVolumeDataContainer;
    private DataContainer mSpeedDataContainer;

    private DataStore() {
    }

    public static DataStore getInstance() {
        return sInstance;
    }

    public void doInitialize() {
        initializeUnitLists();

        initializeDataContainers();
    }

    private void initializeUnitLists() {
        // These start empty. If the JSON has no group for a quantity, its list and label list stay
        // empty.
        mUnitsList = new ArrayList<Units>();
        mUnitsLabelList = new ArrayList<String>();
        mDiameterUnitList = new ArrayList<Unit>();
        mDiameterLabelList = new ArrayList<String>();
        mSpeedUnitList = new ArrayList<Unit>();
        mSpeedLabelList = new ArrayList<String>();
        mVolumeUnitList = new ArrayList<Unit>();
        mVolumeLabelList = new ArrayList<String>();

        InputStream inputStream = null;
        String unitString = "";
        String jsonString = "";
        try {
            inputStream = Logic.getInstance().getCurrentActivity().getResources().openRawResource(R.raw.units);
            // Each raw resource is read into an array sized by available() and decoded with the
            // platform default charset.
            byte[] jsonData = new byte[inputStream.available()];
            inputStream.read(jsonData);
            unitString = new String(jsonData);
            inputStream.close();

            inputStream = Logic.getInstance().getCurrentActivity().getResources().openRawResource(R.raw.steps);
            jsonData = new byte[inputStream.available()];
            inputStream.read(jsonData);
            jsonString = new String(jsonData);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // Gson fills Steps' mm and inch fields from the matching JSON keys.
        mSteps = gson.fromJson(jsonString, Steps.class);

        UnitOverview unitOverview = gson.fromJson(unitString, UnitOverview.class);
        mUnitsList = unitOverview.getUnitsList();

        // Every group needs a non-null id. A group matching none of the three keys is still added
        // to mUnitsLabelList, and if two groups share a key, the later one wins.
        for (Units units : mUnitsList) {
            if (units.getId().equalsIgnoreCase(Units.KEY_LENGTH)) {
                mDiameterUnitList = units.getUnitList();
                mDiameterUnits = units;
            } else if (units.getId().equalsIgnoreCase(Units.KEY_SPEED)) {
                mSpeedUnitList = units.getUnitList();
                mSpeedUnits = units;
            } else if (units.getId().equalsIgnoreCase(Units.KEY_VOLUME)) {
                mVolumeUnitList = units.getUnitList();
                mVolumeUnits = units;
            }
            // mUnitsLabelList follows the order of the groups in the JSON.
            mUnitsLabelList.add(units.getLocalizedName());
        }

        // Assign positions and collect localized labels
        for (int index = 0; index < mDiameterUnitList.size(); index++) {
            Unit unit = mDiameterUnitList.get(index);
            // The position equals the index, so position i, unit list entry i and label entry i
            // are the same unit. For example, the third length unit gets position 2 and its label
            // sits at index 2.
            unit.setPosition(index);
            mDiameterLabelList.add(unit.getLocalizedName());
        }
        for (int index = 0; index < mVolumeUnitList.size(); index++) {
            Unit unit = mVolumeUnitList.get(index);
            unit.setPosition(index);
            mVolumeLabelList.add(unit.getLocalizedName());
        }
        for (int index = 0; index < mSpeedUnitList.size(); index++) {
            Unit unit = mSpeedUnitList.get(index);
            unit.setPosition(index);
            mSpeedLabelList.add(unit.getLocalizedName());
        }
    }

    private void initializeDataContainers() {
        // Each container gets a localized title, a starting value, a starting unit, the unit list
        // and the labels as an array. Diameter and speed start at their first unit and volume at
        // index 3, so the volume group must hold at least four units and the others at least one.
        mDiameterDataContainer = new DataContainer(Logic.getInstance().getCurrentActivity().getResources().getString(R.string.label_diameter), 0.08, mDiameterUnitList.get(0), mDiameterUnitList, mDiameterLabelList.toArray(new String[mDiameterLabelList.size()]));
        mVolumeDataContainer = new DataContainer(Logic.getInstance().getCurrentActivity().getResources().getString(R.string.label_volume), 0.01005, mVolumeUnitList.get(3), mVolumeUnitList, mVolumeLabelList.toArray(new String[mVolumeLabelList.size()]));
        mSpeedDataContainer = new DataContainer(Logic.getInstance().getCurrentActivity().getResources().getString(R.string.label_speed), 2.0, mSpeedUnitList.get(0), mSpeedUnitList, mSpeedLabelList.toArray(new String[mSpeedLabelList.size()]));
    }

    public List<String> getUnitsLabelList() {
        return mUnitsLabelList;
    }

    public List<Unit> getDiameterUnitList() {
        return mDiameterUnitList;
    }

    public List<String> getDiameterLabelList() {
        return mDiameterLabelList;
    }

    public List<Unit> getSpeedUnitList() {
        return mSpeedUnitList;
    }

    public List<String> getSpeedLabelList() {
        return mSpeedLabelList;
    }

    public List<Unit> getVolumeFlowUnitList() {
        return mVolumeUnitList;
    }

    public List<String> getVolumeLabelList() {
        return mVolumeLabelList;
    }

    public DataContainer getDiameterDataContainer() {
        return mDiameterDataContainer;
    }

    public DataContainer getVolumeDataContainer() {
        return mVolumeDataContainer;
    }

    public DataContainer getSpeedDataContainer() {
        return mSpeedDataContainer;
    }

    public List<Units> getUnitsList() {
        return mUnitsList;
    }

    public Units getDiameterUnits() {
        return mDiameterUnits;
    }

    public Units getSpeedUnits() {
        return mSpeedUnits;
    }

    public Units getVolumeUnits() {
        return mVolumeUnits;
    }

    public Steps getSteps() {
        return mSteps;
    }
}
