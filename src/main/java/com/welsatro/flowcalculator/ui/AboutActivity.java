package com.welsatro.flowcalculator.ui;

import android.app.Activity;
import android.os.Bundle;

import com.welsatro.flowcalculator.R;

/**
 * Shows the about layout; the cancel button only closes the activity.
 */
public class AboutActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        findViewById(R.id.activityAboutCancelButton).setOnClickListener(view -> finish());
    }

}
