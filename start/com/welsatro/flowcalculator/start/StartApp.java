/*
 * Drives the real MainActivity once, then hands the GL surface to the renderer by hand because the
 * shadowed holder never calls its callbacks. It then prints the three input fields and renders the
 * whole window to a PNG. Native graphics mode lets root.draw produce real pixels rather than an
 * empty bitmap.
 */
package com.welsatro.flowcalculator.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.device.DeviceGLThread;
import com.welsatro.flowcalculator.opengl.FlowCalculatorGLSurfaceView;
import com.welsatro.flowcalculator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as the launcher does, with the device's stand-ins of stubs/,
 * plays the GL thread's part once so that the model loads, prints the three fields and saves the
 * screen as target/main-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the activity is attached to
        // a window before its views are read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        FlowCalculatorGLSurfaceView glView = activity.findViewById(R.id.gl_surface_view);
        // Stands in for the surface callbacks with the view's current size, so the renderer's
        // surface-created and size-changed code runs.
        DeviceGLThread.surfaceReady(glView.getRenderer(), glView.getWidth(), glView.getHeight());

        // Runs every task waiting on the main looper, so work posted by the steps above is done
        // before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity, "Diameter", R.id.textInputDiameter, R.id.buttonDiameter);
        print(activity, "Volume flow", R.id.textInputVolume, R.id.buttonVolume);
        print(activity, "Speed", R.id.textInputSpeed, R.id.buttonSpeed);

        // The bitmap matches the decor view's laid-out size, so the whole window, including the
        // system decor, is captured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if
        // target does not exist.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
        // Tears the activity down in lifecycle order after the screen is saved.
        controller.pause().stop().destroy();
    }

    /**
     * Each line joins the field's text with the label of its unit button. A disabled field is the
     * one the app computes, so it is marked as calculated.
     */
    private static void print(MainActivity activity, String name, int field, int unit) {
        EditText text = activity.findViewById(field);
        System.out.println(name + ": " + text.getText() + " " + ((Button) activity.findViewById(unit)).getText()
                + (text.isEnabled() ? "" : " (calculated)"));
    }
}
