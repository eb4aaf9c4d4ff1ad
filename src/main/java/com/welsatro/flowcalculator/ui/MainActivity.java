/*
 * Runs the main calculator screen, where diameter, volume and speed are linked so that the
 * quantity whose radio button is checked is computed from the other two. Typing in an enabled
 * field parses the text in the device locale and normalizes it with UnitConverter. It then stores
 * the value in DataStore and asks FlowCalculator for the checked quantity; the result comes back
 * through the FlowListener callbacks, which rewrite the fields. Gestures on the OpenGL model
 * arrive as ModelListener callbacks that store the new diameter or speed and recompute another
 * quantity, chosen by the lock flag in Logic. Label-position callbacks move the round labels next
 * to the model. The labels and the lock stay hidden, and a panel dialog stays on screen, until the
 * renderer reports that loading has finished.
 */
package com.welsatro.flowcalculator.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.domain.Unit;
import com.welsatro.flowcalculator.listener.FlowCalculatorRendererListener;
import com.welsatro.flowcalculator.listener.FlowListener;
import com.welsatro.flowcalculator.listener.LabelPositionsContainer;
import com.welsatro.flowcalculator.listener.ModelListener;
import com.welsatro.flowcalculator.opengl.FlowCalculatorGLSurfaceView;
import com.welsatro.flowcalculator.opengl.FlowCalculatorRenderer;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.singleton.Logic;
import com.welsatro.flowcalculator.util.FlowCalculator;
import com.welsatro.flowcalculator.util.UnitConverter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Listens to three sources: FlowCalculator results through FlowListener, model gestures through
 * ModelListener, and the renderer's loading progress through FlowCalculatorRendererListener.
 */
public class MainActivity extends Activity implements FlowListener, ModelListener, FlowCalculatorRendererListener {

    /**
     * Animation timings are in milliseconds. In animateTags the bounce starts at OFFSET_ANIMATION
     * + DURATION_ANIMATION = 1200 ms, once the main move ends, and it lasts DURATION_BOUNCE = 100
     * ms.
     */
    public final static int DURATION_BOUNCE = 100;
    public final static int OFFSET_ANIMATION = 500;
    public final static int DELAY_ANIMATION = 500;
    public final static int DURATION_ANIMATION = 700;
    public final static int OFFSET_ANIMATION_BOUNCE = 5;

    private FlowCalculatorGLSurfaceView mGLSurfaceView;
    private DataStore mDataStore = DataStore.getInstance();
    private EditText mEditDiameter;
    private EditText mEditSpeed;
    private EditText mEditVolume;
    private FlowCalculator mFlowCalculator;
    private ImageButton mLock;
    /**
     * Never read or written in the code shown; the lock state is kept in Logic and in mLock's
     * selected state.
     */
    private boolean mVolumeIsLocked;
    private View mLockTouchArea;
    private ImageView mUnitsButton;
    private ImageView mAboutButton;
    private ImageView mLimitsButton;
    /**
     * Holds the unit chosen in an open unit dialog. It is written to DataStore only when OK is
     * pressed, so Cancel leaves the stored unit unchanged.
     */
    private Unit mSelectedSpeedUnit;
    private Unit mSelectedDiameterUnit;
    private Unit mSelectedVolumeUnit;
    /**
     * Set to true by updateVolume, updateSpeed and updateDiameter just before they call setText.
     * The matching watcher then skips its work and resets the flag, so a computed value is never
     * read back as user input and never sets off another calculation.
     */
    private boolean mIsVolumeCalculated;
    private boolean mIsSpeedCalculated;
    private boolean mIsDiameterCalculated;
    /**
     * Set to the checked button whenever the choice changes; no other code shown reads it.
     */
    private RadioButton mLastRadioButton;
    /**
     * Re-entry guards for modelDidChangeDiameter and modelDidChangeSpeed. A nested call for the
     * same quantity, made while one is still running, is dropped.
     */
    private boolean mChangingDiameter = false;
    private boolean mChangingSpeed = false;
    private VAGSurfaceRoundLabel mDiameterRoundLabel;
    private VAGSurfaceRoundLabel mVolumeRoundLabel;
    private VAGSurfaceRoundLabel mSpeedRoundLabel;
    private ValueLabel mDiameterValueLabel;
    private ValueLabel mVolumeValueLabel;
    private ValueLabel mSpeedValueLabel;
    /**
     * Re-entry guards for the three label-position callbacks. They work like mChangingDiameter,
     * one flag per label.
     */
    private boolean mChangingDiameterLabelPositions = false;
    private boolean mChangingVolumeLabelPositions = false;
    private boolean mChangingSpeedLabelPositions = false;
    /**
     * True while the help overlay's pan animation is pending or running, so repeated taps on the
     * help tag do not start it again.
     */
    private boolean mIsAnimating;
    /**
     * Flipped on every call to isKeyboardShown; nothing shown reads it.
     */
    private boolean mKeyboardShown;

    private ImageView mButtonInfo;

    private ImageView mImagePan;
    private ImageView mImagePinch;
    /**
     * A full-screen panel dialog shown in onCreate. It covers the activity until
     * openGlFinishedLoading or onDestroy dismisses it.
     */
    private Dialog mStopInteraction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKeyboardShown = false;

        mIsAnimating = false;

        final boolean supportsEs2;

        // Shown before the content view is set, so the panel covers the screen from the start
        // while the model loads.
        mStopInteraction = new Dialog(this, android.R.style.Theme_Panel);
        mStopInteraction.show();



        Logic.getInstance().setCurrentActivity(this);

        DataStore.getInstance().doInitialize();

        setContentView(R.layout.activity_main);

        mGLSurfaceView = findViewById(R.id.gl_surface_view);

        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16, so 0x20000 means 2.0 or newer.
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            // ES 2.0 is supported
            supportsEs2 = true;
        }
        else {
            // ES 2.0 is not supported
            supportsEs2 = false;
        }

        // Without ES 2.0 no renderer is created or attached to the surface view.
        if (supportsEs2) {
            mGLSurfaceView.setEGLContextClientVersion(2);

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            FlowCalculatorRenderer renderer = new FlowCalculatorRenderer(this);

            // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil. This matches the RGBA_8888 surface format set two lines below.
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            mGLSurfaceView.setRenderer(renderer, displayMetrics.density);
            mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        }

        // The layout listener uses mUnitsButton and the other tag buttons. These are assigned in
        // initializeViews, which runs before any global layout pass can call the listener.
        addChangeMarginOnKeyboardShownListener();

        initializeViews();

        // The calculator and renderer listeners are connected only after initializeViews. Their
        // callbacks write to the edit fields and labels, which must already exist.
        mFlowCalculator = new FlowCalculator();
        mFlowCalculator.setFlowListener(this);
        mGLSurfaceView.getRenderer().setModelListener(this);

        mGLSurfaceView.getRenderer().setRendererListener(this);
    }

    /**
     * Connects every control and places the value labels, round labels and lock icon using the
     * window size and the screen density. The density factor is densityDpi / 160, so 320 dpi gives
     * 2. All labels are hidden at the end and shown only by openGlFinishedLoading.
     */
    private void initializeViews() {

        mUnitsButton = findViewById(R.id.tagUnits);
        // The three tag buttons open the converter screen, open the limits screen, or start the
        // gesture help overlay.
        mUnitsButton.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ConverterActivity.class);
            startActivity(intent);
        });

        mLimitsButton = findViewById(R.id.tagLimits);
        mLimitsButton.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), LimitsActivity.class);
            startActivity(intent);
        });

        mAboutButton = findViewById(R.id.tagVag);
        mAboutButton.setOnClickListener(view -> {
            showHelpOverlay();
        });

        mButtonInfo = findViewById(R.id.buttonInfo);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        // check, if user enters string
        TextWatcher diameterWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // When the flag is true, the change came from updateDiameter; only the flag reset
                // below takes place.
                if (!mIsDiameterCalculated) {
                    // only perform work, if triggered manually (mIsDiameterCalculated == false)

                    // get current value as double
                    double normalizedValue = parseDoubleValueFromString(mEditDiameter.getText().toString(), mDataStore.getDiameterDataContainer().getSelectedUnit());

                    //save value to datastore
                    mDataStore.getDiameterDataContainer().setNormalizedValue(normalizedValue);

                    //Emit flowCheck
                    calculateTargetValue();

                    mDiameterValueLabel.setText(mEditDiameter.getText().toString(), mDataStore.getDiameterDataContainer().getSelectedUnit().getShortName());

                    mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    // The third argument tells the renderer whether volume is the computed
                    // quantity, which is the case when the volume field is disabled.
                    mGLSurfaceView.getRenderer().setModelDiameter((float) normalizedValue, true, !mEditVolume.isEnabled());
                    mGLSurfaceView.setDeactivateRender(true);
                }
                // Cleared on every pass, so only the one setText that follows updateDiameter is
                // skipped.
                mIsDiameterCalculated = false;

            }
        };

        TextWatcher volumeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Volume has no model call of its own; a typed volume only updates DataStore and
                // the label, then calculates the target.
                if (!mIsVolumeCalculated) {
                    // only perform work, if triggered manually (mIsVolumeCalculated == false)

                    // get current value as double
                    double normalizedValue = parseDoubleValueFromString(mEditVolume.getText().toString(), mDataStore.getVolumeDataContainer().getSelectedUnit());

                    //save value to datastore
                    mDataStore.getVolumeDataContainer().setNormalizedValue(normalizedValue);

                    // Unlike the diameter watcher, this one refreshes the label before the
                    // calculation.
                    mVolumeValueLabel.setText(mEditVolume.getText().toString(), mDataStore.getVolumeDataContainer().getSelectedUnit().getShortName());

                    //Emit flowCheck
                    calculateTargetValue();
                }
                mIsVolumeCalculated = false;
            }
        };

        TextWatcher speedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Besides storing the speed, this watcher moves the speed label so it stays near
                // the right edge as its text gets wider, then updates the model and calculates the
                // target.
                if (!mIsSpeedCalculated) {
                    // only perform work, if triggered manually (mIsSpeedCalculated == false)

                    // get current value as double
                    double normalizedValue = parseDoubleValueFromString(mEditSpeed.getText().toString(), mDataStore.getSpeedDataContainer().getSelectedUnit());

                    //save value to datastore
                    mDataStore.getSpeedDataContainer().setNormalizedValue(normalizedValue);

                    mSpeedValueLabel.setText(mEditSpeed.getText().toString(), mDataStore.getSpeedDataContainer().getSelectedUnit().getShortName());

                    // Usable window size, worked out the same way as in initializeViews.
                    Point windowSize = new Point();

                    if (Build.VERSION.SDK_INT >= 30) {
                        WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
                        Rect bounds = metrics.getBounds();
                        WindowInsets windowInsets = metrics.getWindowInsets();
                        // On API 30 and later, navigation bar and display cutout insets are
                        // subtracted from the window bounds. For example, bounds 1080 × 2400 with
                        // a 126 px bottom navigation bar give 1080 × 2274. Older versions use the
                        // default display size instead.
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

                        int insetsWidth = insets.right + insets.left;
                        int insetsHeight = insets.top + insets.bottom;
                        windowSize.x = bounds.width() - insetsWidth;
                        windowSize.y = bounds.height() - insetsHeight;
                    } else {
                        Display display = getWindowManager().getDefaultDisplay();
                        display.getSize(windowSize);
                    }

                    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    if(!Logic.getInstance().isTablet()){
                        // densityDpi / 160f is the density factor: 480 dpi gives 3, so the offset is
                        // 450 px, and 420 dpi gives 2.625, so it is 394 px. With width 1080 and a
                        // 300 px label at 480 dpi, x = 1080 - 200 - 450 = 430.
                        mSpeedValueLabel.setX(windowSize.x - mSpeedValueLabel.getWidth() * 2.0F / 3.0F - Math.round(displayMetrics.densityDpi / 160f * 150));
                    } else {
                        mSpeedValueLabel.setX(windowSize.x - mSpeedValueLabel.getWidth() * 2.0F / 3.0F - Math.round(displayMetrics.densityDpi / 160f * 300));
                    }

                    mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    // The true argument is passed in the same way as in the diameter watcher's
                    // setModelDiameter call.
                    mGLSurfaceView.getRenderer().setModelSpeed((float) normalizedValue, true);
                    mGLSurfaceView.setDeactivateRender(true);

                    //Emit flowCheck
                    calculateTargetValue();
                }
                // Reset on every pass, as in the diameter watcher.
                mIsSpeedCalculated = false;
            }
        };

        mEditDiameter = findViewById(R.id.textInputDiameter);

        // DataStore keeps normalized values, so each field shows its value converted into the
        // selected unit and formatted with two decimals.
        double normalizedValue = mDataStore.getDiameterDataContainer().getNormalizedValue();
        double value = UnitConverter.convertSiValueToUnit(normalizedValue, mDataStore.getDiameterDataContainer().getSelectedUnit());
        mEditDiameter.setText(formatValue(value));
        // The watcher is added only after the first setText, so filling the field at startup does
        // not count as user input.
        mEditDiameter.addTextChangedListener(diameterWatcher);

        mEditDiameter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. It rewrites the field from the stored
                // value with isCalculated false, which cleans up partial input without touching
                // DataStore; the flag set in updateDiameter keeps the watcher from running.
                updateDiameter(mDataStore.getDiameterDataContainer().getNormalizedValue(), false);
                if (hasFocus) {
                    // Moves the cursor to the end of the text on focus, so typing continues after
                    // the existing digits.
                    mEditDiameter.setSelection(mEditDiameter.getText().length());
                }
            }
        });

        mEditVolume = findViewById(R.id.textInputVolume);

        normalizedValue = mDataStore.getVolumeDataContainer().getNormalizedValue();
        value = UnitConverter.convertSiValueToUnit(normalizedValue, mDataStore.getVolumeDataContainer().getSelectedUnit());
        mEditVolume.setText(formatValue(value));
        mEditVolume.addTextChangedListener(volumeWatcher);


        mEditVolume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateVolume(mDataStore.getVolumeDataContainer().getNormalizedValue(), false);
                if (hasFocus) {
                    mEditVolume.setSelection(mEditVolume.getText().length());
                }
            }
        });

        mLock = findViewById(R.id.imageButton_lock);

        // The icon and the larger touch area both flip the icon's selected state and the lock flag
        // in Logic. While locked, model gestures keep volume fixed and recompute speed or diameter
        // instead.
        mLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLock.setSelected(!mLock.isSelected());
                Logic.getInstance().setIsLocked(!Logic.getInstance().isLocked());
            }
        });
        // The icon starts selected; clicks flip it from there.
        mLock.setSelected(true);

        mLockTouchArea = findViewById(R.id.lock_touch_area);
        mLockTouchArea.setClickable(true);
        // The touch area gets a background from the invisibleBackground colour resource and widens
        // the clickable region around the small lock icon.
        mLockTouchArea.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.invisibleBackground));

        mLockTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLock.setSelected(!mLock.isSelected());
                Logic.getInstance().setIsLocked(!Logic.getInstance().isLocked());
            }
        });

        mEditSpeed = findViewById(R.id.textInputSpeed);

        normalizedValue = mDataStore.getSpeedDataContainer().getNormalizedValue();
        value = UnitConverter.convertSiValueToUnit(normalizedValue, mDataStore.getSpeedDataContainer().getSelectedUnit());
        mEditSpeed.setText(formatValue(value));
        mEditSpeed.addTextChangedListener(speedWatcher);

        mEditSpeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSpeed(mDataStore.getSpeedDataContainer().getNormalizedValue(), false);
                if (hasFocus) {
                    mEditSpeed.setSelection(mEditSpeed.getText().length());
                }
            }
        });

        // Volume starts as the computed quantity: its radio button is checked and its field
        // disabled, so calculateTargetValue calls calculateQ until the user picks another button.
        mLastRadioButton = findViewById(R.id.radioVolume);
        mLastRadioButton.setChecked(true);
        mEditVolume.setEnabled(false);

        //set buttons
        View.OnClickListener diameterUnitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiameterDialog();
            }
        };

        View diameterUnits;
        diameterUnits = findViewById(R.id.buttonDiameter);
        diameterUnits.setOnClickListener(diameterUnitListener);

        View.OnClickListener volumeUnitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeDialog();
            }
        };

        View volumeUnits;
        volumeUnits = findViewById(R.id.buttonVolume);
        volumeUnits.setOnClickListener(volumeUnitListener);

        View.OnClickListener speedUnitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedDialog();
            }
        };

        View speedUnits;
        speedUnits = findViewById(R.id.buttonSpeed);
        speedUnits.setOnClickListener(speedUnitListener);

        // The arrow buttons next to each unit button open the same unit dialog.
        findViewById(R.id.buttonArrowDiameter).setOnClickListener(diameterUnitListener);
        findViewById(R.id.buttonArrowVolume).setOnClickListener(volumeUnitListener);
        findViewById(R.id.buttonArrowSpeed).setOnClickListener(speedUnitListener);
        /*
         * detect screen dimensions
         */
        Point windowSize = new Point();

        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            windowSize.x = bounds.width() - insetsWidth;
            windowSize.y = bounds.height() - insetsHeight;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(windowSize);
        }

        // w and h are the usable window size in pixels, used to place the value labels.
        int w = windowSize.x;
        int h = windowSize.y;

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        mDiameterValueLabel = findViewById(R.id.diameterValueLabel);
        mDiameterValueLabel.setOnClick(diameterUnitListener);
        mDiameterValueLabel.setText(mEditDiameter.getText().toString(), mDataStore.getDiameterDataContainer().getSelectedUnit().getShortName());
        // Diameter label sits a third of the way down the window, for example y = 640 for h =
        // 1920. The x offset uses the same density factor.
        mDiameterValueLabel.setPosition(Math.round(displayMetrics.densityDpi / 160f * 15), (float) h / 3, FlowEvent.PROGRESS);

        // The round label is anchored to a point offset from the value label, which the existing
        // comment works through. Tablets use roughly double the phone offsets: 212 and 30 instead
        // of 106.5 and 14.
        mDiameterValueLabel.bringToFront();
        PointF diameterLabel;
        if (!Logic.getInstance().isTablet()) {
            // 480 dpi gives factor 3: 3 * 106.5 = 319.5, rounded to 320 px.
            diameterLabel = new PointF(mDiameterValueLabel.getX() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 106.5), mDiameterValueLabel.getY() + Math.round((double)(getResources().getDisplayMetrics().densityDpi / 160f) * 14));
        } else {
            diameterLabel = new PointF(mDiameterValueLabel.getX() + Math.round((double) (getResources().getDisplayMetrics().densityDpi / 160f) * 212), mDiameterValueLabel.getY() + Math.round((double) (getResources().getDisplayMetrics().densityDpi / 160f) * 30));
        }
        mDiameterRoundLabel = findViewById(R.id.diameterRoundLabel);
        if(!Logic.getInstance().isTablet()){
            // The numeric arguments of setParams have different values on phones and tablets, -35
            // and -70 for this label.
            mDiameterRoundLabel.setParams(getString(R.string.label_diameter), -35, 0, diameterLabel);
        } else {
            mDiameterRoundLabel.setParams(getString(R.string.label_diameter), -70f, 0f, diameterLabel);
        }

        mVolumeValueLabel = findViewById(R.id.volumeValueLabel);
        mVolumeValueLabel.setOnClick(volumeUnitListener);
        mVolumeValueLabel.setText(mEditVolume.getText().toString(), mDataStore.getVolumeDataContainer().getSelectedUnit().getShortName());

        // The volume label's x is w / d. For w = 1080 on a phone that is 540; for w = 1600 on a
        // tablet it is about 571. Its y is 15 density units, which is 45 px at 480 dpi.
        float d = 2;
        if(Logic.getInstance().isTablet()){
            d = 2.8f;
        }
        mVolumeValueLabel.setPosition((float) w / d, Math.round(displayMetrics.densityDpi / 160f * 15), FlowEvent.PROGRESS);

        // The lock icon and its touch area sit inside the volume label. On phones both move 15 ×
        // factor right and 3 × factor down, which is 45 px and 9 px at 480 dpi. On tablets the
        // touch area is shifted further right than the icon.
        if(!Logic.getInstance().isTablet()){
            mLock.setX(mVolumeValueLabel.getX() + Math.round(displayMetrics.densityDpi / 160f * 15));
            mLock.setY(mVolumeValueLabel.getY() + Math.round(displayMetrics.densityDpi / 160f * 3));

            mLockTouchArea.setX(mVolumeValueLabel.getX() + Math.round(displayMetrics.densityDpi / 160f * 15));
            mLockTouchArea.setY(mVolumeValueLabel.getY() + Math.round(displayMetrics.densityDpi / 160f * 3));
        }else {
            mLock.setX(mVolumeValueLabel.getX() + Math.round(displayMetrics.densityDpi / 160f * 6));
            mLock.setY(mVolumeValueLabel.getY() + Math.round(displayMetrics.densityDpi / 160f * 6));

            mLockTouchArea.setX(mVolumeValueLabel.getX() + Math.round(displayMetrics.densityDpi / 160f * 30));
            mLockTouchArea.setY(mVolumeValueLabel.getY() + Math.round(displayMetrics.densityDpi / 160f * 6));
        }

        // The volume round label is anchored 48 density units to the right of the value label; the
        // y offset is 25 on phones and 54 on tablets.
        PointF volumeLabel;
        if (!Logic.getInstance().isTablet()) {
            volumeLabel = new PointF(mVolumeValueLabel.getX() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 48), mVolumeValueLabel.getY() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 25));
        } else {
            volumeLabel = new PointF(mVolumeValueLabel.getX() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 48), mVolumeValueLabel.getY() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 54));
        }

        mVolumeRoundLabel = findViewById(R.id.volumeRoundLabel);
        if(!Logic.getInstance().isTablet()){
            mVolumeRoundLabel.setParams(getString(R.string.label_volume), -46f, 0f, volumeLabel);
        } else {
            mVolumeRoundLabel.setParams(getString(R.string.label_volume), -90f, 0f, volumeLabel);
        }

        mSpeedValueLabel = findViewById(R.id.speedValueLabel);
        mSpeedValueLabel.setOnClick(speedUnitListener);

        mSpeedValueLabel.setText(mEditSpeed.getText().toString(), mDataStore.getSpeedDataContainer().getSelectedUnit().getShortName());

        // The speed label sits two thirds of the way down the window, for example y = 1280 for h =
        // 1920. Its x is 150 density units from the right edge on phones and 300 on tablets.
        if(!Logic.getInstance().isTablet()){
            mSpeedValueLabel.setPosition((float) w - Math.round(displayMetrics.densityDpi / 160f * 150), (float) h * 2 / 3, FlowEvent.PROGRESS);
        } else {
            mSpeedValueLabel.setPosition((float) w - Math.round(displayMetrics.densityDpi / 160f * 300), (float) h * 2 / 3, FlowEvent.PROGRESS);
        }

        // The speed round label is anchored at the value label's own position, with no added
        // offset.
        PointF speedLabel = new PointF(mSpeedValueLabel.getX(), mSpeedValueLabel.getY());

        mSpeedRoundLabel = findViewById(R.id.speedRoundLabel);
        if(!Logic.getInstance().isTablet()){
            mSpeedRoundLabel.setParams(getString(R.string.label_speed), 20f, 0f, speedLabel);
        } else {
            mSpeedRoundLabel.setParams(getString(R.string.label_speed), 40f, 0f, speedLabel);
        }

        // Everything stays hidden until the model has loaded and openGlFinishedLoading has placed
        // the round labels.
        mDiameterRoundLabel.setVisibility(View.GONE);
        mSpeedRoundLabel.setVisibility(View.GONE);
        mVolumeRoundLabel.setVisibility(View.GONE);

        mDiameterValueLabel.setVisibility(View.GONE);
        mSpeedValueLabel.setVisibility(View.GONE);
        mVolumeValueLabel.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity with Logic again each time it returns to the foreground, not
        // only in onCreate.
        Logic.getInstance().setCurrentActivity(this);
        // GLSurfaceView has to be told about the activity's onResume and onPause so it can resume
        // and pause its rendering thread. The round labels are forwarded the same lifecycle calls.
        mGLSurfaceView.onResume();
        mSpeedRoundLabel.onResume();
        mDiameterRoundLabel.onResume();
        mVolumeRoundLabel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        mSpeedRoundLabel.onPause();
        mDiameterRoundLabel.onPause();
        mVolumeRoundLabel.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed or rotated before the model loaded takes its blocking panel along.
        mStopInteraction.dismiss();
    }

    /**
     * Applies one shared animation set to the three tag buttons. Both translations use zero
     * distances, and the fill-after flags keep each button where the set leaves it.
     */
    protected void animateTags() {

        Animation animation;

        AnimationSet fourDown = new AnimationSet(true);
        fourDown.setFillAfter(true);

        animation = new TranslateAnimation(0, 0, 0, 0);
        animation.setDuration(DURATION_ANIMATION);
        animation.setStartOffset(OFFSET_ANIMATION);
        animation.setFillAfter(true);

        Animation bounce = new TranslateAnimation(0, 0, 0, 0);
        bounce.setDuration(DURATION_BOUNCE);
        bounce.setStartOffset(OFFSET_ANIMATION + DURATION_ANIMATION);
        bounce.setFillAfter(true);

        // The bounce is added before the main move, but its start offset makes it run after the
        // main move ends.
        fourDown.addAnimation(bounce);
        fourDown.addAnimation(animation);
        mUnitsButton.startAnimation(fourDown);
        mLimitsButton.startAnimation(fourDown);
        mAboutButton.startAnimation(fourDown);
    }

    /**
     * Shows the gesture help layer. The pinch animation starts at once and the pan animation after
     * 3000 ms. Only the pan animation's end or cancel clears mIsAnimating, so a new tap is ignored
     * until the pan has finished.
     */
    private void showHelpOverlay() {

        if (!mIsAnimating) {
            mIsAnimating = true;

            RelativeLayout animationLayout = findViewById(R.id.animationLayout);

            animationLayout.setVisibility(View.VISIBLE);

            mImagePinch = findViewById(R.id.imagePinch);
            mImagePan = findViewById(R.id.imagePan);

            mImagePan.bringToFront();
            mImagePinch.bringToFront();


            // Each animator is loaded from its resource and then pointed at its image view.
            AnimatorSet scale = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.pinch);

            scale.setTarget(mImagePinch);
            scale.start();

            AnimatorSet followAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.pan);
            followAnimatorSet.setTarget(mImagePan);
            followAnimatorSet.setStartDelay(3000);

            followAnimatorSet.start();

            // The listener only handles end and cancel. The other callbacks are empty because
            // nothing needs to happen when the animation starts or repeats.
            followAnimatorSet.addListener(new Animator.AnimatorListener() {


                @Override
                public void onAnimationEnd(Animator animation) {

                    mIsAnimating = false;

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsAnimating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Opens a single-choice list of diameter units with the current unit checked. The list
     * position comes from Unit.getPosition, and a tapped row index is looked up in
     * getDiameterUnitList, so the label list and the unit list must keep the same order.
     */
    private void showDiameterDialog() {

        mSelectedDiameterUnit = mDataStore.getDiameterDataContainer().getSelectedUnit();

        //create Dialog
        new AlertDialog.Builder(this).setTitle(R.string.units_length).setSingleChoiceItems(DataStore.getInstance().getDiameterLabelList().toArray(new String[DataStore.getInstance().getDiameterLabelList().size()]), mSelectedDiameterUnit.getPosition(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedDiameterUnit = mDataStore.getDiameterUnitList().get(which);
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK stores the new unit, then shows the unchanged stored value in that
                // unit with isCalculated false. This also sets the unit button's caption.
                mDataStore.getDiameterDataContainer().setSelectedUnit(mSelectedDiameterUnit);

                updateDiameter(mDataStore.getDiameterDataContainer().getNormalizedValue(), false);
            }
        })

        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Same flow as showDiameterDialog, using the volume label and unit lists.
     */
    private void showVolumeDialog() {

        mSelectedVolumeUnit = mDataStore.getVolumeDataContainer().getSelectedUnit();

        new AlertDialog.Builder(this).setTitle(R.string.units_flow).setSingleChoiceItems(DataStore.getInstance().getVolumeLabelList().toArray(new String[DataStore.getInstance().getVolumeLabelList().size()]), mSelectedVolumeUnit.getPosition(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedVolumeUnit = mDataStore.getVolumeFlowUnitList().get(which);
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDataStore.getVolumeDataContainer().setSelectedUnit(mSelectedVolumeUnit);

                updateVolume(mDataStore.getVolumeDataContainer().getNormalizedValue(), false);
            }
        })

        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Measures how far rootView sits below the content view inside the window. A gap of 40 px or
     * more returns true; for example, 300 - 63 = 237 gives true. rootView.getRootView() must
     * contain a view with id android.R.id.content.
     */
    public boolean isKeyboardShown(View rootView) {

        mKeyboardShown = !mKeyboardShown;

        final View decorView = rootView.getRootView().findViewById(android.R.id.content);

        final int[] location = new int[2];
        rootView.getLocationInWindow(location);

        int[] decorViewLocation = new int[2];
        decorView.getLocationInWindow(decorViewLocation);

        return location[1] - decorViewLocation[1] >= 40;

    }


    /**
     * Runs on every global layout pass of relativeLayout. Whenever the surface container is 40 px
     * or more below the content view, the four tag and info buttons are brought in front of their
     * siblings so they stay visible after a layout change.
     */
    protected void addChangeMarginOnKeyboardShownListener() {
        final View relativeLayout = findViewById(R.id.relativeLayout);
        final View surfaceView = findViewById(R.id.glSurfaceContainer);
        final View parentLayout = findViewById(R.id.parentLayout);

        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (isKeyboardShown(surfaceView)) {

                    mUnitsButton.bringToFront();
                    mAboutButton.bringToFront();
                    mLimitsButton.bringToFront();
                    mButtonInfo.bringToFront();
                }
            }
        });

    }

    /**
     * Same flow as showDiameterDialog, using the speed label and unit lists.
     */
    private void showSpeedDialog() {

        mSelectedSpeedUnit = mDataStore.getSpeedDataContainer().getSelectedUnit();

        new AlertDialog.Builder(this).setTitle(R.string.units_speed).setSingleChoiceItems(DataStore.getInstance().getSpeedLabelList().toArray(new String[DataStore.getInstance().getSpeedLabelList().size()]), mSelectedSpeedUnit.getPosition(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedSpeedUnit = mDataStore.getSpeedUnitList().get(which);
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDataStore.getSpeedDataContainer().setSelectedUnit(mSelectedSpeedUnit);
                updateSpeed(mDataStore.getSpeedDataContainer().getNormalizedValue(), false);
            }
        })

        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Parses with the default locale's NumberFormat, so "1,5" gives 1.5 under a German locale. The
     * parse reads a leading number and ignores anything after it, so "12abc" gives 12. Empty or
     * non-numeric text throws ParseException, which leaves the value at 0. The result is then
     * normalized with UnitConverter for the selected unit.
     */
    private double parseDoubleValueFromString(String string, Unit selectedUnit){

        double value = 0;
        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        try {
            value = numberFormat.parse(string).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return UnitConverter.normalizeValueToSi(value, selectedUnit);
    }

    /**
     * Rounds to two decimals with the default locale's decimal separator, for example 3.14159
     * becomes "3.14", or "3,14" under a German locale. This matches what
     * parseDoubleValueFromString reads back. If formatting throws, "0.00" is returned.
     */
    private String formatValue(double value){

        try {
            return String.format(Locale.getDefault(), "%.2f", value);
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * Keeps exactly one of the three quantities computed. The field for the clicked button is
     * disabled and the other two are enabled. The other two buttons are unchecked here, so the
     * three buttons act as one group. Any click that is not diameter or speed selects volume.
     */
    public void onRadioButtonClicked(View view) {

        RadioButton activatedRadioButton = (RadioButton) view;
        if (activatedRadioButton != null) {
            RadioButton diameterButton = findViewById(R.id.radioDiameter);
            RadioButton speedButton = findViewById(R.id.radioSpeed);
            RadioButton volumeButton = findViewById(R.id.radioVolume);

            if (activatedRadioButton == diameterButton) {
                mEditDiameter.setEnabled(false);
                mEditVolume.setEnabled(true);
                mEditSpeed.setEnabled(true);
                speedButton.setChecked(false);
                volumeButton.setChecked(false);
            } else if (activatedRadioButton == speedButton) {
                mEditDiameter.setEnabled(true);
                mEditVolume.setEnabled(true);
                mEditSpeed.setEnabled(false);
                diameterButton.setChecked(false);
                volumeButton.setChecked(false);
            } else {
                mEditDiameter.setEnabled(true);
                mEditVolume.setEnabled(false);
                mEditSpeed.setEnabled(true);
                diameterButton.setChecked(false);
                speedButton.setChecked(false);
            }
            mLastRadioButton = activatedRadioButton;
        }
    }

    /**
     * Shared by the calculator callbacks (isCalculated true, which stores the value) and by the
     * unit and focus handlers (false, which only redisplays it). The value is always converted
     * from the normalized form to the selected unit before display.
     */
    private void updateDiameter(double diameter, boolean isCalculated) {

        //Set value to datastore
        if (isCalculated) mDataStore.getDiameterDataContainer().setNormalizedValue(diameter);

        //flag to prevent calling watcher callback
        mIsDiameterCalculated = true;
        // The flag must be set before setText, because the diameter watcher runs as part of that
        // call and checks it.
        double value = UnitConverter.convertSiValueToUnit(diameter, mDataStore.getDiameterDataContainer().getSelectedUnit());
        mEditDiameter.setText(formatValue(value));
        mDiameterValueLabel.setText(mEditDiameter.getText().toString(), mDataStore.getDiameterDataContainer().getSelectedUnit().getShortName());

        ((Button) findViewById(R.id.buttonDiameter)).setText(mDataStore.getDiameterDataContainer().getSelectedUnit().getShortName());
    }

    /**
     * Same steps as updateDiameter, for volume and its watcher flag.
     */
    private void updateVolume(double volume, boolean isCalculated) {

        //Set value to datastore
        if (isCalculated) mDataStore.getVolumeDataContainer().setNormalizedValue(volume);

        //flag to prevent calling watcher callback
        mIsVolumeCalculated = true;
        double value = UnitConverter.convertSiValueToUnit(volume, mDataStore.getVolumeDataContainer().getSelectedUnit());
        mEditVolume.setText(formatValue(value));
        mVolumeValueLabel.setText(mEditVolume.getText().toString(), mDataStore.getVolumeDataContainer().getSelectedUnit().getShortName());

        ((Button) findViewById(R.id.buttonVolume)).setText(mDataStore.getVolumeDataContainer().getSelectedUnit().getShortName());
    }

    /**
     * Same steps as updateDiameter, for speed and its watcher flag.
     */
    private void updateSpeed(double speed, boolean isCalculated) {

        //Set value to datastore
        if (isCalculated) mDataStore.getSpeedDataContainer().setNormalizedValue(speed);

        //flag to prevent calling watcher callback
        mIsSpeedCalculated = true;
        double value = UnitConverter.convertSiValueToUnit(speed, mDataStore.getSpeedDataContainer().getSelectedUnit());
        mEditSpeed.setText(formatValue(value));
        mSpeedValueLabel.setText(mEditSpeed.getText().toString(), mDataStore.getSpeedDataContainer().getSelectedUnit().getShortName());

        ((Button) findViewById(R.id.buttonSpeed)).setText(mDataStore.getSpeedDataContainer().getSelectedUnit().getShortName());
    }

    /**
     * Read values stored in the datastore, calculate the missing one and update the view
     */
    private void calculateTargetValue() {
        // The disabled field is the target. Checks run in order speed, volume, diameter, and only
        // one field is disabled at a time, so one calculation runs. With the default setup (volume
        // disabled) calculateQ is called.
        if (!mEditSpeed.isEnabled()) {

            mFlowCalculator.calculateV();

        } else if (!mEditVolume.isEnabled()) {

            mFlowCalculator.calculateQ();

        } else if (!mEditDiameter.isEnabled()) {

            mFlowCalculator.calculateD();
        }
    }

    /**
     * Before the value label has been measured, its width is 0 and the round label falls back to
     * the density-based offset also used in initializeViews. After that, the round label starts 1
     * px right of the value label's right edge; for example, x = 45 and width = 300 give 346.
     */
    public void moveDiameterRoundLabelTo(LabelPositionsContainer labelPositionsContainer) {

        if (mDiameterValueLabel.getWidth() != 0) {
            labelPositionsContainer.setHasNewXpos(true);
            labelPositionsContainer.setNewXpos(mDiameterValueLabel.getWidth() + mDiameterValueLabel.getX() + 1);
        } else {
            if (!Logic.getInstance().isTablet()) {
                labelPositionsContainer.setHasNewXpos(true);
                labelPositionsContainer.setNewXpos(mDiameterValueLabel.getX() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 106.5));
            } else {
                labelPositionsContainer.setHasNewXpos(true);
                labelPositionsContainer.setNewXpos(mDiameterValueLabel.getX() + Math.round(getResources().getDisplayMetrics().densityDpi / 160f * 212));
            }
        }
        // The value label's colour follows the event carried in the container.
        mDiameterRoundLabel.setPosition(labelPositionsContainer);
        mDiameterValueLabel.switchColor(labelPositionsContainer.getEvent());
    }

    public void moveVolumeRoundLabelTo(LabelPositionsContainer labelPositionsContainer) {
        mVolumeRoundLabel.setPosition(labelPositionsContainer);
        mVolumeValueLabel.switchColor(labelPositionsContainer.getEvent());
    }

    public void moveSpeedRoundLabelTo(LabelPositionsContainer labelPositionsContainer) {
        mSpeedRoundLabel.setPosition(labelPositionsContainer);
        mSpeedValueLabel.switchColor(labelPositionsContainer.getEvent());
    }

    //region FlowListener

    @Override
    public void flowCalculatorDidChangeDiameter(double diameter) {
        // Results from FlowCalculator are stored in DataStore and shown without waking the
        // watchers.
        updateDiameter(diameter, true);
    }

    @Override
    public void flowCalculatorDidChangeVolume(double volume) {
        updateVolume(volume, true);
    }

    @Override
    public void flowCalculatorDidChangeSpeed(double speed) {
        updateSpeed(speed, true);
    }

    //endregion

    //region ModelListener

    @Override
    public void modelDidChangeDiameter(double diameter, FlowEvent event) {

        // The gesture's value is stored first, then a second quantity is computed. While locked,
        // volume stays fixed and speed (calculateV) absorbs the change; while unlocked, volume
        // (calculateQ) is recomputed.
        if (!mChangingDiameter) {
            mChangingDiameter = true;

            updateDiameter(diameter, true);

            if (Logic.getInstance().isLocked()) mFlowCalculator.calculateV();
            else mFlowCalculator.calculateQ();

            mChangingDiameter = false;
        }
    }

    @Override
    public void modelDidChangeSpeed(double speed, FlowEvent event) {

        if (!mChangingSpeed) {
            mChangingSpeed = true;

            // Negative speeds from the model are dropped, so neither DataStore nor the fields
            // change.
            if (speed >= 0) {
                updateSpeed(speed, true);

                // While locked, a speed change keeps volume and changes diameter; while unlocked,
                // volume is recomputed.
                if (Logic.getInstance().isLocked()) mFlowCalculator.calculateD();
                else mFlowCalculator.calculateQ();
            }
            mChangingSpeed = false;
        }
    }

    @Override
    public void modelDidChangeDiameterLabelPositions(LabelPositionsContainer labelPositionsContainer) {
        if (!mChangingDiameterLabelPositions) {
            mChangingDiameterLabelPositions = true;
            moveDiameterRoundLabelTo(labelPositionsContainer);
            mChangingDiameterLabelPositions = false;
        }
    }

    @Override
    public void modelDidChangeVolumeLabelPositions(LabelPositionsContainer labelPositionsContainer) {
        if (!mChangingVolumeLabelPositions) {
            mChangingVolumeLabelPositions = true;

            moveVolumeRoundLabelTo(labelPositionsContainer);

            mChangingVolumeLabelPositions = false;
        }
    }

    @Override
    public void modelDidChangeSpeedLabelPositions(LabelPositionsContainer labelPositionsContainer) {
        if (!mChangingSpeedLabelPositions) {
            mChangingSpeedLabelPositions = true;

            moveSpeedRoundLabelTo(labelPositionsContainer);

            mChangingSpeedLabelPositions = false;
        }
    }

    @Override
    public void modelDidStopChangingObject() {

        // When a gesture ends, all six labels switch to the END colour state together.
        mDiameterValueLabel.switchColor(FlowEvent.END);
        mVolumeValueLabel.switchColor(FlowEvent.END);
        mSpeedValueLabel.switchColor(FlowEvent.END);

        mDiameterRoundLabel.switchColor(FlowEvent.END);
        mVolumeRoundLabel.switchColor(FlowEvent.END);
        mSpeedRoundLabel.switchColor(FlowEvent.END);
    }

    //endregion

    @Override
    public void openGlStartedLoading(FlowCalculatorRenderer renderer) {}

    /**
     * Views may only be changed on the UI thread, so the work is posted there. The first label
     * positions come from the renderer as arrays of two values, read as x at index 0 and y at
     * index 1, and are turned into END events.
     */
    @Override
    public void openGlFinishedLoading(FlowCalculatorRenderer renderer, PointF arrowHeadPoint, PointF speedLabelPoint, double[] volumeLabelPosition, double[] diameterLabelPosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each position is sent through the guarded callback, so the diameter round label
                // gets the same width fallback as during gestures.
                modelDidChangeSpeedLabelPositions(new LabelPositionsContainer(null, speedLabelPoint, FlowEvent.END));

                modelDidChangeDiameterLabelPositions(new LabelPositionsContainer(null, new PointF((float) diameterLabelPosition[0], (float) diameterLabelPosition[1]), FlowEvent.END));

                modelDidChangeVolumeLabelPositions(new LabelPositionsContainer(null, new PointF((float) volumeLabelPosition[0], (float) volumeLabelPosition[1]), FlowEvent.END));

                mDiameterValueLabel.setVisibility(View.VISIBLE);
                mSpeedValueLabel.setVisibility(View.VISIBLE);
                mVolumeValueLabel.setVisibility(View.VISIBLE);

                mVolumeRoundLabel.setVisibility(View.VISIBLE);
                mDiameterRoundLabel.setVisibility(View.VISIBLE);
                mSpeedRoundLabel.setVisibility(View.VISIBLE);
                mLock.setVisibility(View.VISIBLE);
                mLockTouchArea.setVisibility(View.VISIBLE);

                // The touch area is brought in front of the value labels so it receives taps above
                // the lock icon.
                mLockTouchArea.bringToFront();

                // Dismissing the panel lets the user touch the screen. The tag and info buttons
                // are then brought in front of the newly visible labels.
                mStopInteraction.dismiss();
                mUnitsButton.bringToFront();
                mAboutButton.bringToFront();
                mLimitsButton.bringToFront();
                mButtonInfo.bringToFront();
            }
        });
    }
}
