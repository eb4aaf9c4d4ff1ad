/*
 * Singleton holding app-wide state: a lock flag and the current Activity, which the resource
 * lookups in DataStore, Unit and Units go through. It also holds a screen size check based on that
 * activity. The activity must be set before any of these lookups run.
 */
package com.welsatro.flowcalculator.singleton;

import android.app.Activity;
import android.content.res.Configuration;

public class Logic {

    private static Logic sInstance = new Logic();
    /**
     * The lock flag is only stored and returned here.
     */
    private boolean mIsLocked = false;
    private Activity mCurrentActivity = null;

    private Logic() {
    }

    public static Logic getInstance() {
        return sInstance;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setIsLocked(boolean mIsLocked) {
        this.mIsLocked = mIsLocked;
    }

    public void setCurrentActivity(Activity target) {
        this.mCurrentActivity = target;
    }

    /**
     * Get the current activity
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean isTablet() {
        int screenLayout = mCurrentActivity.getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout. Only the xlarge size returns true,
        // while large and every other size return false.
        int size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return false;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
            default:
                return false;
        }
    }
}
