/*
 * Shows the limits layout, and its cancel button closes the screen with finish.
 */
package com.welsatro.flowcalculator.ui;

import android.app.Activity;
import android.os.Bundle;

import com.welsatro.flowcalculator.R;

public class LimitsActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_limits);

        findViewById(R.id.activityLimitCancelButton).setOnClickListener(view -> finish());
    }

}
