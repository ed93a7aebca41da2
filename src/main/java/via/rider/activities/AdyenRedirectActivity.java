/*
 * Runs a payment redirect action handed over as a JSON string and returns its outcome as the
 * activity result. onCreate deserializes the extra into an Action and passes it to the
 * RedirectComponent, whose observers were registered first; the redirect comes back through
 * onNewIntent, whose data URI is fed to the component. A component result finishes with RESULT_OK
 * and the serialized details under payment_data, a failure finishes through finishWithError, and a
 * resume after any pause finishes with RESULT_CANCELED.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adyen.checkout.base.ActionComponentData;
import com.adyen.checkout.base.ComponentError;
import com.adyen.checkout.base.model.payments.response.Action;
import com.adyen.checkout.redirect.RedirectComponent;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class AdyenRedirectActivity extends AppCompatActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(AdyenRedirectActivity.class);

    private RedirectComponent redirectComponent;
    private String redirectData;
    /**
     * Set on the first onPause and never cleared, so every later onResume cancels.
     */
    private boolean paused;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectComponent = RedirectComponent.PROVIDER.get(this);

        redirectData = getIntent().getStringExtra(EXTRA_REDIRECT_DATA);

        // Returns before observers are registered and before any action is started; no result is
        // set on this path.
        if (redirectData == null || redirectComponent == null) {
            // nothing to handle without both the redirect component and its data
            logger.error("onCreate: and redirect component and data are not presented");
            return;
        }
        logger.info("onCreate: and redirect component and data are presented");

        // Observers are attached before handleAction so results and errors for this action reach
        // this activity, bound to its lifecycle.
        observeRedirectResults();

        // On malformed JSON this has already called finishWithError and returns null; parseAction
        // then receives that null, and its catch-all reports any exception the same way.
        JSONObject jsonObjectRedirect = buildRedirectJson();

        Action redirectAction = parseAction(jsonObjectRedirect);

        // A null action means deserialization failed and finishWithError has already run.
        if (redirectAction != null) {
            redirectComponent.handleAction(this, redirectAction);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.info(String.format("onNewIntent: intent = %1$s", intent));
        // The redirect URI arrives as the new intent's data; without a component it is only
        // logged.
        if (redirectComponent != null) {
            logger.info("onNewIntent: redirecting to adyen with url = " + intent.getData().toString());
            redirectComponent.handleRedirectResponse(intent.getData());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumed after having been paused: treat the redirect as canceled
        if (paused) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Action parseAction(JSONObject jsonObjectRedirect) {
        Action redirectAction = null;
        try {
            redirectAction = Action.SERIALIZER.deserialize(jsonObjectRedirect);
        } catch (Exception e) {
            finishWithError(e);
        }
        return redirectAction;
    }

    private JSONObject buildRedirectJson() {
        JSONObject jsonObjectRedirect = null;
        try {
            jsonObjectRedirect = new JSONObject(redirectData);
        } catch (JSONException e) {
            finishWithError(e);
        }
        return jsonObjectRedirect;
    }

    private void onRedirectResult(ActionComponentData details) {
        logger.info("Adyen Redirect component result: " + ObjectUtils.resolveOrNull(details::toString));
        Intent resultIntent = new Intent();
        // The details are serialized back to JSON text so they travel as a plain string extra.
        resultIntent.putExtra(EXTRA_PAYMENT_DATA, ActionComponentData.SERIALIZER.serialize(details).toString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onRedirectError(ComponentError componentError) {
        logger.error("Adyen Redirect component error: " + componentError.getErrorMessage(), componentError.getException());
        finishWithError(componentError.getException());
    }

    private void observeRedirectResults() {
        redirectComponent.observe(this, this::onRedirectResult);
        redirectComponent.observeErrors(this, this::onRedirectError);
    }

    private void finishWithError(Exception e) {
        // Errors finish with RESULT_OK, no payment data extra and the exception under "error_data",
        // which the caller reports as the failure.
        final Intent intent = new Intent();
        intent.putExtra("error_data", e);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Intent extra holding the redirect action as a JSON string.
     */
    private static final String EXTRA_REDIRECT_DATA = "extra_redirect_data";
    /**
     * Result extra holding the serialized ActionComponentData on success.
     */
    private static final String EXTRA_PAYMENT_DATA = "payment_data";
}
