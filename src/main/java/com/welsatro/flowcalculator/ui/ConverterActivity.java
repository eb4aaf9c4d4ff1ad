/*
 * Converts a number typed in the left field from one unit to another within a unit group from
 * DataStore, and shows the result rounded to two decimals in the right field. onCreate picks the
 * first group with its units 0 and 1, fills both fields with 1.00 and runs doCalculate once. Three
 * single-choice dialogs change the group or either unit. Each holds the tapped choice in a
 * temporary field until OK, and every OK ends with doCalculate. Each edit of the left field also
 * runs doCalculate, which parses the text with the default locale and converts it through
 * UnitConverter.
 */
package com.welsatro.flowcalculator.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.domain.Unit;
import com.welsatro.flowcalculator.domain.Units;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.util.UnitConverter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class ConverterActivity extends Activity {

    private Button mSelectUnitsButton;
    private EditText mSetValue;
    private EditText mCalculatedValue;
    private Button mRightUnitsButton;
    private Button mLeftUnitsButton;
    private Units mTempUnits;
    private Unit mTempUnit;
    private TextView mRightTextView;
    private TextView mLeftTextView;
    /**
     * Current group; the left and right units are always picked from its unit list, both here and
     * in the three dialogs.
     */
    private Units mSelectedUnits;
    private Unit mRightSelectedUnit;
    private Unit mLeftSelectedUnit;
    private ImageButton mCancelButton;
    /**
     * True once the parse-error toast has been shown for the current bad input; only a successful
     * conversion clears it, so a run of bad edits shows one toast.
     */
    private boolean mDidShowToast;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Set default units.
        mSelectedUnits = DataStore.getInstance().getUnitsList().get(0);
        // Unit 1 goes right and unit 0 left, so the first group must hold at least two units.
        mRightSelectedUnit = mSelectedUnits.getUnitList().get(1);
        mLeftSelectedUnit  = mSelectedUnits.getUnitList().get(0);

        setContentView(R.layout.activity_converter);

        mSelectUnitsButton = findViewById(R.id.lable_section_selection);
        mSelectUnitsButton.setText(mSelectedUnits.getLocalizedName());
        mRightUnitsButton = findViewById(R.id.labelRight_right);
        mRightUnitsButton.setText(mRightSelectedUnit.getShortName());
        mLeftUnitsButton = findViewById(R.id.labelRight_left);
        mLeftUnitsButton.setText(mLeftSelectedUnit.getShortName());

        mRightTextView = findViewById(R.id.bottom_label_right);
        mRightTextView.setText(mRightSelectedUnit.getLocalizedName());
        mLeftTextView = findViewById(R.id.bottom_label_left);
        mLeftTextView.setText(mLeftSelectedUnit.getLocalizedName());

        mCalculatedValue = findViewById(R.id.editText_valueOne_right);

        // Starting text for the result field; the doCalculate call below replaces it with 1.00
        // converted from the left unit to the right one.
        mCalculatedValue.setText(String.format(Locale.getDefault(), "%.2f",1.0f));

        mSetValue = findViewById(R.id.editText_valueOne_left);
        mSetValue.setText(String.format(Locale.getDefault(), "%.2f",1.0f));

        // The watcher is added after the left field gets its starting text, so that setText runs
        // no conversion. Both onTextChanged and afterTextChanged call doCalculate, so each edit
        // converts twice with the same result.
        mSetValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                doCalculate();

            }

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                doCalculate();
            }
        });

        // On focus the cursor moves to the end of the text, so typing appends to the current
        // value.
        mSetValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                mSetValue.setSelection(mSetValue.getText().length());
            }

        });

        mDidShowToast = false;

        doCalculate();

        mCancelButton = findViewById(R.id.converterActivityCancelButton);
        mCancelButton.setOnClickListener(view -> finish());
    }

    /**
     * mTempUnits holds the group tapped in this dialog until OK; it is cleared on opening, so null
     * means nothing was tapped and OK keeps the current group. OK always resets left and right to
     * units 0 and 1 of the group, which must therefore hold at least two units.
     */
    public void selectUnits(View view){
        mTempUnits = null;
        new AlertDialog.Builder(this)
                .setTitle(R.string.unit_converter_title)
                .setSingleChoiceItems(DataStore.getInstance().getUnitsLabelList().toArray(new String[DataStore.getInstance().getUnitsLabelList().size()]),
                        DataStore.getInstance().getUnitsList().indexOf(mSelectedUnits),
                        (dialog, which) -> mTempUnits = DataStore.getInstance().getUnitsList().get(which))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    if (mTempUnits != null) {
                        mSelectedUnits = mTempUnits;
                    }

                    mTempUnits = null;

                    mSelectUnitsButton.setText(mSelectedUnits.getLocalizedName());
                    mRightSelectedUnit = mSelectedUnits.getUnitList().get(1);
                    mLeftSelectedUnit  = mSelectedUnits.getUnitList().get(0);
                    mRightUnitsButton.setText(mRightSelectedUnit.getShortName());
                    mLeftUnitsButton.setText(mLeftSelectedUnit.getShortName());
                    mRightTextView.setText(mRightSelectedUnit.getLocalizedName());
                    mLeftTextView.setText(mLeftSelectedUnit.getLocalizedName());

                    // Recomputes the right field for the new unit pair from the text still in the
                    // left field.
                    doCalculate();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> mTempUnits = null).show();

    }

    /**
     * mTempUnit is shared with selectLeftUnit; it is cleared on opening, OK and Cancel so a pick in
     * one dialog, even one left with Back, never carries into the other.
     */
    public void selectRightUnit(View view){
        mTempUnit = null;
        // Labels and units come from the same group, so row which maps to the same index in
        // unitList. indexOf gives -1 when the current unit is not in the group, and then no row is
        // preselected.
        final List<String> labelList = mSelectedUnits.getUnitLabelList();
        final List<Unit> unitList = mSelectedUnits.getUnitList();
        new AlertDialog.Builder(this)
                .setTitle(mSelectedUnits.getLocalizedName())
                .setSingleChoiceItems(labelList.toArray(new String[labelList.size()]),
                        unitList.indexOf(mRightSelectedUnit),
                        (dialog, which) -> mTempUnit = unitList.get(which))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    if (mTempUnit != null) {
                        mRightSelectedUnit = mTempUnit;
                    }

                    mTempUnit = null;

                    mRightUnitsButton.setText(mRightSelectedUnit.getShortName());

                    mRightTextView.setText(mRightSelectedUnit.getLocalizedName());

                    doCalculate();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> mTempUnit = null).show();
    }

    /**
     * Works like selectRightUnit for the left unit and shares mTempUnit with it. The right unit is
     * left as it is, so both sides may end up on the same unit.
     */
    public void selectLeftUnit(View view){
        mTempUnit = null;
        final List<String> labelList = mSelectedUnits.getUnitLabelList();
        final List<Unit> unitList = mSelectedUnits.getUnitList();
        new AlertDialog.Builder(this)
                .setTitle(mSelectedUnits.getLocalizedName())
                .setSingleChoiceItems(labelList.toArray(new String[labelList.size()]),
                        unitList.indexOf(mLeftSelectedUnit),
                        (dialog, which) -> mTempUnit = unitList.get(which))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    if (mTempUnit != null) {
                        mLeftSelectedUnit = mTempUnit;
                    }

                    mTempUnit = null;

                    mLeftUnitsButton.setText(mLeftSelectedUnit.getShortName());

                    mLeftTextView.setText(mLeftSelectedUnit.getLocalizedName());

                    doCalculate();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> mTempUnit = null).show();
    }

    /**
     * Reads the left field and rejects text with more than one '.' or ',' in total. Otherwise it
     * parses the text with the default locale's NumberFormat, converts it from the left unit to
     * the right unit and writes the result with two decimals. Empty text changes nothing, so the
     * right field keeps its last value.
     */
    public void doCalculate(){
        String value = mSetValue.getText().toString();

        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

        double parsedValue = 0.0;

        if (!value.isEmpty()) {

            char[] chars = value.toCharArray();

            int decimalSeparatorCounter = 0;

            for (char c : chars) {
                // Both characters count as separators in any locale, so "1.2.3" and "1,000.5" both
                // give 2 and are rejected.
                if(c == '.' || c == ',') {
                    decimalSeparatorCounter++;

                }
            }

            if (decimalSeparatorCounter > 1){
                // The toast and the 0.00 result appear only on the first bad edit in a row; later
                // bad edits leave both fields as they are.
                if (!mDidShowToast) {
                    Toast.makeText(this, getString(R.string.unit_converter_parse_error), Toast.LENGTH_LONG).show();
                    mCalculatedValue.setText(String.format(Locale.getDefault(), "%.2f", parsedValue));
                    mDidShowToast = true;
                }
            }
            else {
                try {
                    // parse reads the number at the start of the text and ignores what follows, so
                    // "12abc" gives 12. Text that starts with no number throws ParseException.
                    parsedValue = formatter.parse(value).doubleValue();

                    parsedValue = UnitConverter.convertValueFromUnitToUnit(parsedValue, mLeftSelectedUnit, mRightSelectedUnit);

                    // %.2f rounds half up to two places with the locale's decimal separator, e.g.
                    // 0.125 shows as 0.13 in an English locale and as 0,13 in a German one.
                    mCalculatedValue.setText(String.format(Locale.getDefault(), "%.2f", parsedValue));

                    // A good value re-arms the error toast for the next bad input.
                    mDidShowToast = false;

                } catch (ParseException e) {
                    // Text with no leading digits, such as "abc" or a lone ".", ends here, and the
                    // right field keeps its last value.
                    e.printStackTrace();
                }
            }

        }

    }
}
