package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import via.rider.ViaRiderApplication;
import via.rider.model.ProposalDeeplink;

/**
 * Entry for deep links and push taps. The link's URI becomes a proposal deeplink and the push
 * extras (page, promo code, ride id, subscription id) are kept; both go on to the launcher
 * screen, which hands them to the map screen or, when signed out, to the login flow.
 */
public class DeeplinkingActivity extends ViaRiderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before forwarding, so that the screens opened next can tell the launch came from a
        // link.
        ViaRiderApplication.getInstance().setOpenedFromDeeplink(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, HomeActivity.class);
        // All incoming extras are copied; the URI is added as a proposal deeplink only when
        // present.
        intent.putExtras(getIntent());
        if (getIntent().getData() != null) {
            intent.putExtra("proposal_deeplink_extra", new ProposalDeeplink(getIntent().getData()));
        }
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack, so it forwards only once.
        finish();
    }
}
