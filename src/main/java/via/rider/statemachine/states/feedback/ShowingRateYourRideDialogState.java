/*
 * State of the ride-feedback flow in which the dialog is shown; it reports
 * RateYourRideDialogPayload instead of the base Object payload class.
 */
package via.rider.statemachine.states.feedback;

import via.rider.statemachine.payload.RateYourRideDialogPayload;

/**
 * Shows the rate-your-ride dialog.
 */
public class ShowingRateYourRideDialogState extends RideFeedbackState<RateYourRideDialogPayload> {
    @Override
    public Class getPayloadClassType() {
        return RateYourRideDialogPayload.class;
    }
}
