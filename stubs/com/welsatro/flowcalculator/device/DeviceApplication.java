package com.welsatro.flowcalculator.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * Stand-in for the device under Robolectric: the application that robolectric.properties names.
 * It makes ActivityManager report the device's OpenGL ES version, 2.0, as a phone's driver does;
 * Robolectric alone reports 0. The app's own code is unchanged.
 */
public class DeviceApplication extends Application {

    public static final int GLES_VERSION = 0x20000;

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        configurationInfo.reqGlEsVersion = GLES_VERSION;
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(configurationInfo);
    }
}
