/*
 * Launches the Adyen redirect activity from a headless, retained fragment and hands its result
 * back as an RxJava Single. startRedirect adds the fragment synchronously with commitNow, which
 * attaches it and starts the activity with request code 9587. The emitter is stored only when the
 * returned Single is subscribed. onActivityResult removes the fragment and completes that emitter
 * with either the payment data or an error.
 */
package via.rider.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import via.rider.activities.AdyenRedirectActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.payments.NonceCreationException;

public class AdyenRedirectFragment extends Fragment {

	private final static ViaLogger logger = ViaLogger.getLogger(AdyenRedirectFragment.class);

	private final static String tag = AdyenRedirectFragment.class.getName();

	private io.reactivex.SingleEmitter<String> pendingResult;

	private String redirectData;

	/**
	 * Set on the first attach, so a retained instance that is reattached after a configuration
	 * change does not start the redirect activity again.
	 */
	private boolean redirectStarted;

	public static io.reactivex.Single<String> startRedirect(ViaRiderActivity activity, String redirectData) {
		AdyenRedirectFragment fragment = new AdyenRedirectFragment();

		Bundle args = new Bundle();
		args.putString("redirect_data_arg", redirectData);
		fragment.setArguments(args);

		activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitNow();

		// The result reaches the caller only if this Single is subscribed before the activity
		// returns; until then pendingResult is null and onActivityResult emits nothing.
		return io.reactivex.Single.create(emitter -> fragment.pendingResult = emitter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored. The fragment removes itself with state loss
		// allowed, because a result can come back after the host has saved its state.
		if (9587 == requestCode) {
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			// RESULT_OK with non-empty payment data succeeds. RESULT_OK without data fails with
			// the error that was sent, or with a generic exception if none was sent. Any other
			// result code fails with a NonceCreationException.
			if (Activity.RESULT_OK == resultCode) {
				String paymentData = data.getStringExtra("payment_data");
				Throwable error = (Throwable) data.getSerializableExtra("error_data");
				if (TextUtils.isEmpty(paymentData)) {
					logger.debug("onActivityResult: paymentData is empty");
					if(pendingResult != null) {
						if (error != null) {
							pendingResult.tryOnError(error);
						} else {
							logger.warning("No error was sent");
							pendingResult.tryOnError(new Exception("No error was sent"));
						}
					}
				} else {
					if(pendingResult != null) {
						pendingResult.onSuccess(paymentData);
					}
				}
			} else {
				if(pendingResult != null) {
					pendingResult.tryOnError(new NonceCreationException(null, 0));
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			redirectData = getArguments().getString("redirect_data_arg");
		}
		if (redirectStarted) {
			return;
		}
		redirectStarted = true;
		Intent adyenIntent = new Intent(getContext(), AdyenRedirectActivity.class);
		adyenIntent.putExtra("extra_redirect_data", redirectData);
		// Runs on the first attach only; the retained instance keeps the pending emitter across
		// configuration changes.
		startActivityForResult(adyenIntent, 9587);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Returns an empty layout, because the fragment is added without a container and shows no
		// UI of its own.
		return new LinearLayout(inflater.getContext());
	}
}
