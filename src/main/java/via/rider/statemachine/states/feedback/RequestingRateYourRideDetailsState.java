package via.rider.statemachine.states.feedback;

import via.rider.statemachine.payload.RateYourRideDialogPayload;

/**
 * Requests the details shown in the rate-your-ride dialog.
 */
public class RequestingRateYourRideDetailsState extends RideFeedbackState<RateYourRideDialogPayload> {
    /**
     * Narrows the Object class reported by RideFeedbackState to the dialog payload.
     */
    @Override
    public Class getPayloadClassType() {
        return RateYourRideDialogPayload.class;
    }
}
