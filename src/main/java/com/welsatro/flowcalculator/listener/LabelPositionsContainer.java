/*
 * Carries to a ModelListener the points for a label's value text and its round marker, and the
 * flow event that caused the change. It can also carry a new x position, which is meaningful only
 * when the flag says so.
 */
package com.welsatro.flowcalculator.listener;

import android.graphics.PointF;

public class LabelPositionsContainer {
    private PointF mRoundLabelPoint;
    private PointF mValueLabelPoint;
    private ModelListener.FlowEvent mEvent;
    /**
     * This is false until it is set, and it tells whether newXpos holds a real value or still its
     * default of 0.
     */
    private boolean mHasNewXpos;
    private float newXpos;

    /**
     * The value point comes first here, although the round point is declared first.
     */
    public LabelPositionsContainer(PointF valueLabelPoint, PointF roundLabelPoint, ModelListener.FlowEvent event) {
        this.mValueLabelPoint = valueLabelPoint;
        this.mRoundLabelPoint = roundLabelPoint;
        this.mEvent = event;
    }

    public PointF getValueLabelPoint() {
        return mValueLabelPoint;
    }

    public PointF getRoundLabelPoint() {
        return mRoundLabelPoint;
    }

    public ModelListener.FlowEvent getEvent() {
        return mEvent;
    }

    public float getNewXpos() {
        return newXpos;
    }

    public void setNewXpos(float newXpos) {
        this.newXpos = newXpos;
    }

    public boolean hasNewXpos() {
        return mHasNewXpos;
    }

    public void setHasNewXpos(boolean hasNewXpos) {
        this.mHasNewXpos = hasNewXpos;
    }

    public void setEvent(ModelListener.FlowEvent event) {
        this.mEvent = event;
    }
}
