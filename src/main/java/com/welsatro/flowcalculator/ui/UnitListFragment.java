package com.welsatro.flowcalculator.ui;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welsatro.flowcalculator.domain.Unit;

import java.util.ArrayList;
import java.util.List;

public class UnitListFragment extends ListFragment{


    private List<Unit> mUnitList;
    private Unit mSelectedUnit;

    /**
     * The list is kept as passed; the adapter shows each Unit through its toString.
     */
    public UnitListFragment(List<Unit> units){
        mUnitList = units;
        // Kept over a configuration change such as a rotation, so the list stays.
        setRetainInstance(true);
    }

    /**
     * For the system, which recreates a fragment with this constructor after the process has gone;
     * the list then starts empty.
     */
    public UnitListFragment(){
        this(new ArrayList<>());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, mUnitList));
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        // An out-of-range position keeps the previous selection.
        if (position < mUnitList.size()){
            mSelectedUnit = mUnitList.get(position);
        }
        Toast.makeText(getActivity(), mSelectedUnit.getId() + " selected", Toast.LENGTH_LONG).show();
    }
}
