package com.welsatro.flowcalculator.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.device.DeviceGLThread;
import com.welsatro.flowcalculator.opengl.FlowCalculatorGLSurfaceView;
import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;
import com.welsatro.flowcalculator.singleton.Logic;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MainActivity as the launcher starts it, closed after each test so that its round-label threads
 * end. Logic is a process-wide singleton, so its lock starts off for every test.
 */
public class LaunchedMain extends ExternalResource {

    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Override
    protected void before() {
        Logic.getInstance().setIsLocked(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Override
    protected void after() {
        controller.pause().stop().destroy();
    }

    public FlowCalculatorRenderer renderer() {
        return ((FlowCalculatorGLSurfaceView) activity.findViewById(R.id.gl_surface_view)).getRenderer();
    }

    /** Plays the GL thread's part, so that the model loads. */
    public FlowCalculatorRenderer loadModel() {
        DeviceGLThread.surfaceReady(renderer(), 320, 400);
        DeviceGLThread.drawFrame(renderer());
        shadowOf(Looper.getMainLooper()).idle();
        return renderer();
    }

    public void type(int field, String text) {
        EditText editText = activity.findViewById(field);
        editText.requestFocus();
        editText.setText(text);
    }

    public String shown(int field, int unitButton) {
        return ((EditText) activity.findViewById(field)).getText() + " " + ((Button) activity.findViewById(unitButton)).getText();
    }

    public void click(int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the dialog that is showing, then presses OK or Cancel. */
    public void choose(int item, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
