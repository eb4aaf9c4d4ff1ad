/*
 * Draws a small round label with one line of text on a transparent surface above the window, plus
 * a dashed line from it to a value label's position, redrawing on a background thread. The UI
 * thread must call setParams first and then onResume to start the thread. It queues containers
 * through setPosition and switchColor, and each frame takes one container from the head of the
 * queue. onPause stops the loop and waits for the thread to end. Events other than END draw a
 * black line and a white ring with black fill and white text; END swaps black and white.
 */
package com.welsatro.flowcalculator.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welsatro.flowcalculator.listener.LabelPositionsContainer;
import com.welsatro.flowcalculator.listener.ModelListener;
import com.welsatro.flowcalculator.singleton.Logic;

import java.util.ArrayList;

public class VAGSurfaceRoundLabel extends SurfaceView implements Runnable {
  private Thread mThread = null;
  /**
   * Volatile, so the render thread sees the stop from onPause at its next loop check.
   */
  private volatile boolean mRunning = false;
  private SurfaceHolder mSurfaceHolder;
  private Paint mPaintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint mPaintBlackLine = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint mPaintWhiteLine = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String mText;
  private Context mContext;
  /**
   * Queue shared by the UI thread and the render thread; it is read and changed only under its own
   * lock.
   */
  private ArrayList<LabelPositionsContainer> mPositionList = new ArrayList<LabelPositionsContainer>();
  private DisplayMetrics mDisplayMetrics;
  private PointF mValueLabelPosition;
  /**
   * Tail of the queue as seen at the last dequeue, reused by switchColor when the queue is empty.
   */
  private LabelPositionsContainer mLastContainer;
  /**
   * Pixel offsets added to each container's point, set by setParams.
   */
  private float offsetX;
  private float offsetY;
  
  public VAGSurfaceRoundLabel(Context context) {
    super(context);
    this.doInitialize(context);
  }
  
  public VAGSurfaceRoundLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.doInitialize(context);
  }
  
  public VAGSurfaceRoundLabel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.doInitialize(context);
  }
  
  private void doInitialize(Context context){
    this.mContext = context;
    mSurfaceHolder = getHolder();
    mPaintBlack.setColor(Color.BLACK);
    mPaintWhite.setColor(Color.WHITE);
    this.mDisplayMetrics = this.getContext().getResources().getDisplayMetrics();
    // Text size is 14 on phones and 28 on tablets, scaled by density, e.g. 42 px and 84 px at 480
    // dpi.
    if (!Logic.getInstance().isTablet()) {
      mPaintWhite.setTextSize(calculatePixelWithDisplayMetrics(14));
      mPaintBlack.setTextSize(calculatePixelWithDisplayMetrics(14));
    } else {
      mPaintWhite.setTextSize(calculatePixelWithDisplayMetrics(28));
      mPaintBlack.setTextSize(calculatePixelWithDisplayMetrics(28));
    }
    mPaintBlackLine.setColor(Color.BLACK);
    mPaintBlackLine.setStyle(Paint.Style.STROKE);
    mPaintBlackLine.setStrokeWidth(4);
    // Dash pattern of 12 drawn and 4 skipped, along a 4-wide stroke.
    mPaintBlackLine.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
    mPaintWhiteLine.setColor(Color.WHITE);
    mPaintWhiteLine.setStyle(Paint.Style.STROKE);
    mPaintWhiteLine.setStrokeWidth(4);
    mPaintWhiteLine.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
    // The surface sits above the window and is transparent, so only what run draws covers the
    // views below.
    setZOrderOnTop(true);
    mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    this.setZOrderMediaOverlay(true);
  }
  
  //Activity gets focus again
  public void onResume() {
    // The guard keeps a second onResume without onPause from starting a second thread.
    if (!mRunning) {
      mRunning = true;
      mThread = new Thread(this);
      mThread.start();
    }
  }
  
  //Activity lose focus
  public void onPause() {
    // The join is retried after an interrupt until the thread has ended, so no frame is drawn
    // after onPause returns. onResume must have run first, because mThread is read here.
    mRunning = false;
    boolean retry = true;
    while (retry) {
      try {
        mThread.join();
        retry = false;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public void run() {
    
    while (mRunning) {
      //checks if the canvas is available to draw
      if (!mSurfaceHolder.getSurface().isValid()) {
        continue;
      }
      
      LabelPositionsContainer container;
      // The UI thread queues positions through setPosition and switchColor, so the queue is only
      // touched under its own lock.
      synchronized (mPositionList) {
        if (mPositionList.size() < 1 || mPositionList.get(0) == null) continue;
        
        container = mPositionList.get(0);
        // The tail is saved before the head is removed, so switchColor can queue it again once the
        // queue has drained.
        mLastContainer = mPositionList.get(mPositionList.size() - 1);
        mPositionList.remove(0);
      }
      
      Canvas c = mSurfaceHolder.lockCanvas();
      // No canvas while the surface goes away: the frame is skipped and the thread lives on.
      if (c == null) continue;
      
      //clears the canvas
      c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      
      //pick the colours for the current event
      Paint lineColor = container.getEvent() != ModelListener.FlowEvent.END ? mPaintBlackLine : mPaintWhiteLine;
      Paint roundLabelIn = container.getEvent() != ModelListener.FlowEvent.END ? mPaintBlack : mPaintWhite;
      Paint roundLabelOut = container.getEvent() != ModelListener.FlowEvent.END ? mPaintWhite : mPaintBlack;
      
      // A new x changes the value label point itself, the same PointF object given to setParams,
      // so the change lasts for later frames.
      if (container.hasNewXpos()) {
        mValueLabelPosition.x = container.getNewXpos();
      }
      
      if (!Logic.getInstance().isTablet()) {
        //draw dashed line
        c.drawLine(offsetX + container.getRoundLabelPoint().x, offsetY + container.getRoundLabelPoint().y, mValueLabelPosition.x, mValueLabelPosition.y, lineColor);
        // A radius-10 circle with a radius-9 circle drawn over it leaves a ring one density unit
        // wide. The text is shifted 4.5 left and 5 down from the centre, and the tablet branch
        // below doubles every size.
        c.drawCircle(container.getRoundLabelPoint().x + offsetX, container.getRoundLabelPoint().y + offsetY,calculatePixelWithDisplayMetrics(10) ,roundLabelOut);
        c.drawCircle(container.getRoundLabelPoint().x + offsetX, container.getRoundLabelPoint().y + offsetY,calculatePixelWithDisplayMetrics(9) ,roundLabelIn);
        c.drawText(mText,container.getRoundLabelPoint().x + offsetX - calculatePixelWithDisplayMetrics(4.5f), container.getRoundLabelPoint().y  + offsetY + calculatePixelWithDisplayMetrics(5), roundLabelOut);
      } else {
        //draw dashed line
        c.drawLine(offsetX + container.getRoundLabelPoint().x, offsetY + container.getRoundLabelPoint().y, mValueLabelPosition.x, mValueLabelPosition.y, lineColor);
        c.drawCircle(container.getRoundLabelPoint().x + offsetX, container.getRoundLabelPoint().y + offsetY,calculatePixelWithDisplayMetrics(20) ,roundLabelOut);
        c.drawCircle(container.getRoundLabelPoint().x + offsetX, container.getRoundLabelPoint().y + offsetY,calculatePixelWithDisplayMetrics(19) ,roundLabelIn);
        c.drawText(mText,container.getRoundLabelPoint().x + offsetX - calculatePixelWithDisplayMetrics(9f), container.getRoundLabelPoint().y + offsetY + calculatePixelWithDisplayMetrics(10) ,roundLabelOut);
      }
      
      //post the canvas to the surface
      mSurfaceHolder.unlockCanvasAndPost(c);
      
    }
    
  }
  
  public void setParams(String text, float xOffset, float yOffset, PointF labelPosition) {
    mText = text;
    // Offsets are cut to whole numbers and then scaled. For example, yOffset 10 at 480 dpi gives
    // 30 plus 40 times 3, so offsetY is 150 on a phone; tablets add 80 units instead of 40.
    offsetX = this.calculatePixelWithDisplayMetrics((int) xOffset);
    if (!Logic.getInstance().isTablet()) {
      offsetY = calculatePixelWithDisplayMetrics((int) yOffset) + Math.round((getResources().getDisplayMetrics().densityDpi /  160f) * 40);
    } else {
      offsetY = calculatePixelWithDisplayMetrics((int) yOffset) + Math.round((getResources().getDisplayMetrics().densityDpi /  160f) * 80);
    }
    mValueLabelPosition = labelPosition;
  }
  
  /**
   * When two or more entries are waiting, index 1 is dropped before the append. The head still to
   * be drawn is kept, and the older pending position gives way to the newest; through this method
   * alone the queue never passes two entries.
   */
  public void setPosition(LabelPositionsContainer pos) {
    synchronized (mPositionList) {
      if (mPositionList.size() >= 2) {
        mPositionList.remove(1);
      }
      mPositionList.add(pos);
    }
  }
  
  /**
   * densityDpi / 160f is the density factor: 14 gives 28 at 320 dpi and 21 at 240 dpi.
   */
  private int calculatePixelWithDisplayMetrics(float pixel){
    return Math.round(pixel * (mDisplayMetrics.densityDpi / 160f));
  }
  
  public void switchColor(ModelListener.FlowEvent event) {
    // add the current event to the queue so that it is processed
    // in the next draw-cycle
    synchronized (mPositionList) {
      // Uses the newest queued container, or the saved tail when the queue is empty, so a
      // container must have been queued and drawn before this runs. The same object may then sit
      // twice in the queue, and both entries show the new event.
      LabelPositionsContainer positionContainer = mPositionList.size() > 0
          ? mPositionList.get(mPositionList.size() - 1)
          : mLastContainer;
      positionContainer.setEvent(event);
      mPositionList.add(positionContainer);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returns false, so this view never consumes a touch.
    return false;
  }
}
