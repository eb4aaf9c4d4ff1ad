package com.welsatro.flowcalculator.listener;

/**
 * The label-position callbacks receive a LabelPositionsContainer. The value callbacks receive the
 * new value together with its FlowEvent phase, so receivers can tell a finished gesture from
 * intermediate updates.
 */
public interface ModelListener {

    /**
     * Called from OpenGL backend when speed label has to be redrawn with specific altered values.
     *
     * @param labelPositionsContainer container with all necessary values when speed label has to be altered
     */
    public void modelDidChangeSpeedLabelPositions(LabelPositionsContainer labelPositionsContainer);

    /**
     * Called from OpenGL backend when diameter label has to be redrawn with specific altered values.
     *
     * @param labelPositionsContainer container with all necessary values when diameter label has to be altered
     */
    public void modelDidChangeDiameterLabelPositions(LabelPositionsContainer labelPositionsContainer);

    /**
     * Called from OpenGL backend when volume label has to be redrawn with specific altered values.
     *
     * @param labelPositionsContainer container with all necessary values when volume label has to be altered
     */
    public void modelDidChangeVolumeLabelPositions(LabelPositionsContainer labelPositionsContainer);

    /**
     * Called from OpenGL backend when speed within model has changed.
     *
     * @param speed     that has been calculated
     * @param flowEvent type of event that has been happening
     */
    public void modelDidChangeSpeed(double speed, FlowEvent flowEvent);

    /**
     * Called from OpenGL backend when diameter within model has changed.
     *
     * @param diameter  that has been calculated
     * @param flowEvent type of event that has been happening
     */
    public void modelDidChangeDiameter(double diameter, FlowEvent flowEvent);

    /**
     * Called from OpenGL backend when movement on a circle-like object is stopping.
     */
    public void modelDidStopChangingObject();

    /**
     * Enum describing event types that cause a model to change.
     */
    public enum FlowEvent {

        /**
         * Movement/rotation is starting.
         */
        START,

        /**
         * Movement/rotation is still in progress.
         */
        PROGRESS,

        /**
         * Movement/rotation has stopped.
         */
        END
    }
}
