/*
 * Carries an alert dialog, a payment view and a heartbeat response in its own fields, with no
 * CorePayload behind them. dispose empties the first two and keeps the heartbeat response.
 */
package via.rider.statemachine.payload;

import app.viewmodel.dialog.AlertDialogPayload;
import app.viewmodel.state.StatePayload;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.callbacks.PaymentViewPayloadProvider;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;

public class LegacyPayload implements StatePayload, IPayloadWithDisposableProperties, PaymentViewPayloadProvider {

    private AlertDialogPayload mAlertDialogPayload;
    private PaymentViewPayload mPaymentViewPayload;
    /**
     * Has a chainable setter and is untouched by dispose, so it remains after the dialog and
     * payment fields are cleared.
     */
    private HeartBeatResponse mHeartBeatResponse;

    @Override
    public void dispose() {
        // Reset legacy payload properties
        mAlertDialogPayload = null;
        mPaymentViewPayload = null;
    }

    @Override
    public AlertDialogPayload getAlertDialogPayload() {
        return mAlertDialogPayload;
    }

    @Override
    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload)
    {
        mAlertDialogPayload = alertDialogPayload;
    }

    public HeartBeatResponse getHeartBeatResponse() {
        return mHeartBeatResponse;
    }

    public LegacyPayload setHeartBeatResponse(HeartBeatResponse heartBeatResponse) {
        mHeartBeatResponse = heartBeatResponse;
        return this;
    }

    @Override
    public PaymentViewPayload getPaymentViewPayload() {
        return mPaymentViewPayload;
    }

    /**
     * Unlike IdleStatePayload, which reaches its payment view through CorePayload, this class
     * holds the value and sets it directly.
     */
    public void setPaymentViewPayload(PaymentViewPayload paymentViewPayload) {
        mPaymentViewPayload = paymentViewPayload;
    }
}
