package via.rider.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.InRideLocationButton;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.managers.BatteryEfficientModeManager;

/**
 * Map screen used while the trip state machine is off. While it is showing, the rider's account is
 * reloaded on every heartbeat.
 */
public class MapActivity extends CommonBaseMapActivity {

    static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * Called once a map animation or dialog step is done.
     */
    public interface SimpleCallback {
        void method();
    }

    /**
     * Errors of book-flow requests: an auth error logs out, any other goes to the common handling.
     */
    public class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            onError2(apiError);
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    long heartBeatDelayMillis = BatteryEfficientModeManager.EfficientHeartbeatDelayType.NO_RIDE.getHeartbeatDelayInMillis();
    private final HeartBeatRunnable heartBeat = new HeartBeatRunnable(this);
    private TextView addressTextView;
    private View progressView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getMapContainerId() {
        return R.id.rlMapContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressTextView = findViewById(R.id.map_address_text);
        progressView = findViewById(R.id.map_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(heartBeat);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(heartBeat);
        super.onPause();
    }

    void reloadUserInfo() {
        requestAccount(response -> ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(response),
                this::onError2, new RequestFailureInvestigation(MapActivity.class, "reloadUserInfo"));
    }

    void disableViewsWhileSettingPickupDropoff() {
        setMapInteractionEnabled(false);
    }

    void hideProgressLayout2() {
        progressView.setVisibility(View.GONE);
    }

    void centerMapOnLocation(LatLng latLng, @Nullable SimpleCallback callback) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
        if (callback != null) {
            callback.method();
        }
    }

    @Override
    public void initMapContent() {
        requestServiceBounds(null, false, new RequestFailureInvestigation(MapActivity.class, "initMapContent"));
    }

    @Override
    public void loadMapData() {
        refreshMapMarkers();
    }

    @Override
    protected String getAddressText() {
        return addressTextView.getText().toString();
    }

    @Override
    public void setAddressText(String addressText) {
        addressTextView.setText(addressText);
    }

    @Override
    protected void setAddressByLatLng(LatLng latLng) {
        setAddressText(latLng.latitude + ", " + latLng.longitude);
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return findViewById(R.id.ivInRideLocation);
    }

    @Override
    public void showServiceArea(ServiceAreaResponse serviceAreas) {
        refreshMapMarkers();
    }
}
