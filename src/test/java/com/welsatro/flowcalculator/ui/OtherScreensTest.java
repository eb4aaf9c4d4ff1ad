/*
 * Covers the screens that MainActivity opens, together with its help overlay and UnitListFragment.
 * open() taps a main-screen button, checks that the intent MainActivity fires names the expected
 * class, and builds that activity from the intent itself. The converter's unit picks go through
 * AlertDialogs answered with LaunchedMain.choose, and the overlay's animations are stepped by
 * advancing the main looper's clock while Choreographer frames are paused.
 */
package com.welsatro.flowcalculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.singleton.DataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Rule
    public final LaunchedMain main = new LaunchedMain();

    /** Taps a button of the main screen and starts the screen that it asks for. */
    private Activity open(int button, Class<? extends Activity> screen) {
        main.click(button);
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        // The intent is only recorded here; the target activity is then set up from it by hand.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theConverterConvertsBetweenTheChosenUnits() {
        Activity converter = open(R.id.tagUnits, ConverterActivity.class);
        // The converter opens on the length group, with mm on the left and centimetres on the
        // right.
        assertEquals("Length", text(converter, R.id.lable_section_selection));
        assertEquals("mm", text(converter, R.id.labelRight_left));
        assertEquals("Centimetre", text(converter, R.id.bottom_label_right));

        ((EditText) converter.findViewById(R.id.editText_valueOne_left)).setText("25");
        // 25 mm is shown as 2.50 cm.
        assertEquals("2.50", text(converter, R.id.editText_valueOne_right));

        converter.findViewById(R.id.lable_section_selection).performClick();
        // Choosing the speed group keeps the typed 25; with km/h on the right it shows 25 · 3.6 =
        // 90.00, the same factor that turns 2 m/s into 7.20 km/h on the main screen.
        main.choose(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Speed", text(converter, R.id.lable_section_selection));
        assertEquals("km/h", text(converter, R.id.labelRight_right));
        assertEquals("90.00", text(converter, R.id.editText_valueOne_right));

        converter.findViewById(R.id.labelRight_left).performClick();
        main.choose(1, AlertDialog.BUTTON_POSITIVE);
        converter.findViewById(R.id.labelRight_right).performClick();
        main.choose(0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("km/h", text(converter, R.id.labelRight_left));
        // With km/h on the left and m/s on the right, 25 / 3.6 = 6.944 is shown as 6.94.
        assertEquals("6.94", text(converter, R.id.editText_valueOne_right));

        converter.findViewById(R.id.labelRight_right).performClick();
        // Cancel on the unit dialog and on the group dialog leaves the group and the right-hand
        // unit unchanged.
        main.choose(3, AlertDialog.BUTTON_NEGATIVE);
        converter.findViewById(R.id.lable_section_selection).performClick();
        main.choose(0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Speed", text(converter, R.id.lable_section_selection));
        assertEquals("m/s", text(converter, R.id.labelRight_right));

        // A pick in a dialog left with Back is not applied by the next dialog's OK.
        converter.findViewById(R.id.labelRight_right).performClick();
        AlertDialog abandoned = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 3 is picked in a dialog that is then cancelled, as Back would.
        shadowOf(abandoned).clickOnItem(3);
        abandoned.cancel();
        converter.findViewById(R.id.labelRight_left).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the next dialog, without a pick of its own, keeps km/h on the left.
        assertEquals("km/h", text(converter, R.id.labelRight_left));

        converter.findViewById(R.id.converterActivityCancelButton).performClick();
        // The cancel button finishes the converter.
        assertTrue(converter.isFinishing());
    }

    @Test
    public void theConverterToastsOnceForMoreThanOneSeparator() {
        Activity converter = open(R.id.tagUnits, ConverterActivity.class);
        EditText value = converter.findViewById(R.id.editText_valueOne_left);

        value.setText("1.2.3");
        // Two decimal points give 0.00 and a parse-error toast.
        assertEquals("0.00", text(converter, R.id.editText_valueOne_right));
        assertEquals(converter.getString(R.string.unit_converter_parse_error), ShadowToast.getTextOfLatestToast());
        value.setText("1,000.5");
        // "1,000.5" still has two separators but adds no second toast.
        assertEquals(1, ShadowToast.shownToastCount());

        value.setText("");
        // Empty text shows 0.00.
        assertEquals("0.00", text(converter, R.id.editText_valueOne_right));
        value.setText("3");
        assertEquals("0.30", text(converter, R.id.editText_valueOne_right));
        value.setText("1..");
        // After the valid entries "" and "3", "1.." brings a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static void showsAndCloses(Activity screen, int text, int cancelButton) {
        // The screen's text is the second child of its layout, the first view under the content
        // frame.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(text), ((TextView) layout.getChildAt(1)).getText().toString());
        screen.findViewById(cancelButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLimitsScreenShowsTheModelsLimitsAndCloses() {
        showsAndCloses(open(R.id.tagLimits, LimitsActivity.class), R.string.limits_text, R.id.activityLimitCancelButton);
    }

    @Test
    public void theAboutScreenShowsAndCloses() {
        showsAndCloses(open(R.id.buttonInfo, AboutActivity.class), R.string.about_text, R.id.activityAboutCancelButton);
    }

    /**
     * Idles the main looper in 100 ms slices, so that each frame of the animations runs; a count
     * that is not a multiple of 100 is rounded up.
     */
    private static void advance(int millis) {
        for (int step = 0; step < millis; step += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theHelpOverlayRunsThePinchThenThePanOnce() {
        View pinch = main.activity.findViewById(R.id.imagePinch);
        View pan = main.activity.findViewById(R.id.imagePan);
        // Frames come with the clock, so that the animations can be watched on their way.
        ShadowChoreographer.setPaused(true);

        main.click(R.id.tagVag);
        // The tap shows the overlay; after one second the pinch image has grown and the pan image
        // has not yet moved.
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.animationLayout).getVisibility());
        advance(1000);
        assertTrue(pinch.getScaleX() > 1);
        assertEquals(0, pan.getTranslationX(), 0);

        // A second tap while they run starts nothing: the pan ends about 6.1 s after the first tap.
        main.click(R.id.tagVag);
        // At 4.4 s after the first tap the pan is moving; at 6.4 s both images are back to rest,
        // with scale 1 and translation 0.
        advance(3400);
        assertTrue(pan.getTranslationX() > 0);
        advance(2000);
        assertEquals(0, pan.getTranslationX(), 0);
        assertEquals(1, pinch.getScaleX(), 0);
    }

    @Test
    public void theUnitListFragmentListsUnitsAndToastsTheTappedOne() {
        // The fragment is given the speed unit list; its item 1 prints as km_h and a tap toasts
        // "km_h selected".
        UnitListFragment fragment = new UnitListFragment(DataStore.getInstance().getSpeedUnitList());
        main.activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("km_h", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        assertEquals("km_h selected", ShadowToast.getTextOfLatestToast());

        // A rotation keeps the list; after the process has gone, the system recreates it empty.
        main.controller.recreate();
        // After recreate the fragment still lists the 4 units.
        assertEquals(4, listOf(main.controller.get()).getCount());
        Bundle saved = new Bundle();
        main.controller.saveInstanceState(saved).pause().stop().destroy();
        // The controller is replaced so that LaunchedMain.after destroys the new activity;
        // restored from the saved bundle alone, the fragment lists nothing.
        main.controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertEquals(0, listOf(main.controller.get()).getCount());
    }

    private static ListView listOf(Activity activity) {
        // The fragment is looked up in the content frame it was added to.
        return ((UnitListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }
}
