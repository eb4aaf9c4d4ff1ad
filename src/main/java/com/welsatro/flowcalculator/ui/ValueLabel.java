/*
 * Builds a label from a one-line text view with a background and an arrow image button to its
 * right; setOnClick sends taps on either one to the same listener. setText fills the text from a
 * format string with a value and a unit, and setPosition moves the whole label and recolours it.
 * START shows white text, a white arrow and the selected state. END shows black text and a black
 * arrow and clears the selection, and any other event leaves the look unchanged.
 */
package com.welsatro.flowcalculator.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.listener.ModelListener;
import com.welsatro.flowcalculator.singleton.Logic;

public class ValueLabel extends RelativeLayout {
  private TextView mTextView;
  private ImageButton mImageButton;
  private Context mContext;
  private Drawable mWhiteImage;
  private Drawable mBlackImage;
  
  public ValueLabel(Context context) {
    super(context);
    this.doInitialise(context);
  }

  public ValueLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.doInitialise(context);
  }

  public ValueLabel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.doInitialise(context);
  }

  public void doInitialise(Context context){
    this.mContext = context;
    mTextView = new TextView(mContext);
    mTextView.setClickable(true);
    mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.main_label));
    // An id is needed so the image button's RIGHT_OF rule can refer to this view.
    mTextView.setId(1);

    RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    mTextView.setLines(1);
    textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

    mTextView.setLayoutParams(textViewLayoutParams);
    mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
    // Horizontal padding is 5 times the density factor, e.g. 15 px at 480 dpi; the top
    // padding of -13 px pulls the text up.
    mTextView.setPadding(Math.round((displayMetrics.densityDpi / 160f) * 5),-13,Math.round((displayMetrics.densityDpi / 160f) * 5),0);

    if (Logic.getInstance().isTablet()){
      // On tablets the size passed is 24 times the density factor, e.g. 48 at 320 dpi.
      mTextView.setTextSize(Math.round((displayMetrics.densityDpi / 160f) * 24));
    }

    super.addView(mTextView);

    mImageButton = new ImageButton(mContext);
    mImageButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.main_label_arrow));
    mBlackImage = ContextCompat.getDrawable(mContext,R.drawable.drop_down_arrow);
    // mutate gives this drawable its own state, so the black filter does not reach other drawables
    // loaded from the same resource, such as mWhiteImage.
    mBlackImage.mutate();
    // MULTIPLY with opaque black turns every drawn pixel black and keeps its alpha.
    mBlackImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, android.R.color.black), PorterDuff.Mode.MULTIPLY));
    mWhiteImage = ContextCompat.getDrawable(mContext, R.drawable.drop_down_arrow);
    // Mutated but left untinted, so the START arrow keeps the resource's own colours.
    mWhiteImage.mutate();
    mImageButton.setImageDrawable(mBlackImage);

    RelativeLayout.LayoutParams imageButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    imageButtonParams.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());
    mImageButton.setLayoutParams(imageButtonParams);
    super.addView(mImageButton);
  }
  
  public void setOnClick(View.OnClickListener clickListener){
    mImageButton.setOnClickListener(clickListener);
    mTextView.setOnClickListener(clickListener);
  }

  public void setText(String value, String unit) {
    mTextView.setText(String.format(getResources().getString(R.string.value_label_set_value_text), value,unit));
  }
  
  public void setPosition(float x, float y, ModelListener.FlowEvent event) {
    setX(x);
    setY(y);
      // The colour follows the event passed with each move.
      switchColor(event);

  }
  
  public void switchColor(ModelListener.FlowEvent event) {
    switch(event) {
      case START:
        mTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mTextView.setSelected(true);
        mImageButton.setSelected(true);
        mImageButton.setImageDrawable(mWhiteImage);

        break;
      case END:
        mTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mTextView.setSelected(false);
        mImageButton.setSelected(false);
        mImageButton.setImageDrawable(mBlackImage);

        break;
    }
  }
}
