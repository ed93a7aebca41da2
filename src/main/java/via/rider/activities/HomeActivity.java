package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import hall.georgia.R;

import via.rider.callbacks.ConfigurationCallback;
import via.rider.fragments.WelcomeFragment;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.AppSettings;
import via.rider.util.GeoUtils;
import via.rider.util.LocationTracker;

/**
 * Launcher screen. A signed-in rider goes on to the map screen, taking the launch extras along;
 * anyone else sees the welcome screen.
 */
public class HomeActivity extends ViaRiderActivity {

    /**
     * True when the rider got here by logging out.
     */
    public boolean isLoggedOut() {
        return mainActionsRepository.isLogout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null && !credentialsRepository.getCredentials().isPresent()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment_container, new WelcomeFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here rather than in onCreate: ViaRiderActivity drops starts made before onStart.
        if (credentialsRepository.getCredentials().isPresent()) {
            // The rider configuration (saved by onConfigurationLoaded) tells which map screen this
            // rider gets; with no answer the stored choice stands.
            requestRiderConfiguration(new ConfigurationCallback() {
                @Override
                public void onConfigurationLoaded(GetRiderConfigurationResponse configurationResponse) {
                    startMap();
                }

                @Override
                public void onError2(APIError apiError) {
                    startMap();
                }
            }, true, null);
        }
    }

    private void startMap() {
        Intent intent = new Intent(this, AppSettings.getInstance(this).getActivityClass());
        intent.putExtras(getIntent());
        // As after sign-in, the map starts from the rider's current location.
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> {
            startActivity(GeoUtils.putLocationExtras(intent, location, getCurrentLocation()));
            finish();
        });
    }
}
