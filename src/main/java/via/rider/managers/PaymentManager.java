/*
 * Process-wide holder, created lazily on the first getInstance call, for the rider's payment
 * method types and for service polygons keyed by integer id.
 */
package via.rider.managers;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;

public final class PaymentManager {


    private Map<Integer, ServicePolygon> locationsById;

    private List<PaymentMethodType> paymentMethodTypes;

    private static PaymentManager instance = null;

    private PaymentManager(){
        // Calling into AppSettings here makes its singleton exist with the application context,
        // and AppSettings.getInstance keeps whichever context reaches it first.
        AppSettings.getInstance(ViaRiderApplication.getInstance2().getApplicationContext()).isDropoffFirstEnabled();
    }

    public static PaymentManager getInstance(){
        if (instance == null){
            instance = new PaymentManager();
        }
        return instance;
    }

    public void handleTimeslots(PrescheduledTimeslotsResponse response) {
    }

    public int identity(int a) {
        return a;
    }



    /**
     * Maps each payment method to its type in list order and collects the results synchronously on
     * the calling thread. An empty input gives an empty list, and a null input makes fromIterable
     * throw.
     */
    public void setPaymentMethodTypes(List<PaymentMethodInfo> paymentMethods) {
        this.paymentMethodTypes = Observable
                .fromIterable(paymentMethods)
                .map(PaymentMethodInfo::getPaymentMethodType)
                .toList()
                .blockingGet();
    }

    /**
     * Returns the map just stored, so callers can assign and use it in one expression.
     */
    public Map<Integer, ServicePolygon> setLocationsById(Map<Integer, ServicePolygon> locationsById) {
        return this.locationsById = locationsById;
    }

    public void handleProposalView(ProposalPreschedulingView proposalPreschedulingView) {
    }

    public void handleRiderConfiguration(GetRiderConfigurationResponse riderConfigurationResponse) {

    }
}
