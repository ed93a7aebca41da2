/*
 * Lets the rider pick the payment method for one profile. onCreate takes the default card from the
 * persona and fills the list through refreshCardsView, which builds the adapter from the stored
 * account. Choosing a card either creates a business persona or updates the existing one, and the
 * callbacks store the returned personas, set RESULT_OK and finish. A failure resets the checked
 * card. Adding a card opens EditPaymentMethodsActivity with request code 14, and its RESULT_OK
 * triggers refreshAccount so the new card appears.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditCardsAdapter;
import via.rider.callbacks.PaymentMethodListener;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.ProfileUtils;

/**
 * Payment method choice of a profile, opened from the profile flows with the profile in its
 * extras; a new profile comes back with its announcement and persona id.
 */
public class ChangePaymentMethodActivity extends BasePaymentMethodsActivity implements PaymentMethodListener {
	/**
	 * Returns the flow read from the extras in the base onCreate, or null when there was none.
	 */
	@Override
	public ProfileUtils.ProfilesFlow getProfilesFlowType() {
		return profilesFlow;
	}

	@Override
	protected int getHomeIndicatorResId() {
		return R.drawable.ic_back_arrow;
	}

	/**
	 * Always true here, because a tap on a card is how this screen picks the profile's method.
	 */
	@Override
	public boolean isSelectionEnabled() {
		return true;
	}

	/**
	 * Only stores the id; a refreshCardsView call has to follow before the list shows it.
	 */
	@Override
	public void setDefaultCardId(long defaultCardId) {
		this.defaultPaymentMethodId = defaultCardId;
	}

	/**
	 * A new adapter is built on every call from the account response's payment methods, the flow,
	 * the default id and this screen as listener.
	 */
	@Override
	public void refreshCardsView() {
		((RecyclerView) paymentMethodsView).setAdapter(new CreditCardsAdapter(this, profilesFlow,
				ViaRiderApplication.getInstance().getAppSettings().getAccountResponse().getRiderAccount().getPaymentMethodDetails(),
				defaultPaymentMethodId, this));
	}

	/**
	 * The checked method becomes the profile's default; a new business profile is created with it.
	 */
	@Override
	public void onPaymentMethodAdded(PaymentMethodDetails paymentMethodDetails) {
		// The default is set before the request goes out. onRequestError puts the old default back
		// if the request fails.
		setDefaultCardId(paymentMethodDetails.getId());
		progressLayout.setVisibility(View.VISIBLE);
		// A new business profile has no persona id yet, so one is created from the email extra,
		// the chosen card and the flow's personal type. The two remaining values are left null.
		if (ProfileUtils.isNewBusinessFlow(profilesFlow)) {
			new AddPersonaRequest(getCredentialsOrNull(),
					new PersonaInfo(null, getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA"),
							paymentMethodDetails.getId(), profilesFlow.getPersonalType(), null, null),
					getCityId(), getClientInfo(), this::onProfileAdded, this::onRequestError).send();
		} else {
			// Requires personaInfo from the launch extras. Every field is copied as it is except
			// the payment method id, which becomes the chosen card.
			new UpdatePersonaRequest(getCredentialsOrNull(), getCityId(), getClientInfo(),
					new PersonaInfo(personaInfo.getPersonaId(), personaInfo.getEmail(), paymentMethodDetails.getId(),
							personaInfo.getPersonaType(), personaInfo.isAutorenew(), personaInfo.isAutorefill()),
					null, this::onPersonaUpdated, this::onRequestError).send();
		}
	}

	/**
	 * The announcement and new persona id extras are added only when not null, so the caller must
	 * handle either one being absent.
	 */
	private void onProfileAdded(AddPersonaResponse response) {
		progressLayout.setVisibility(View.GONE);
		ViaRiderApplication.getInstance().getAppSettings().setPersonas(response.getPersonas());
		Intent data = new Intent();
		if (response.getAnnouncement() != null) {
			data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
		}
		if (response.getNewPersonaId() != null) {
			data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Stores the updated personas and returns RESULT_OK with no data.
	 */
	private void onPersonaUpdated(UpdatePersonaResponse response) {
		progressLayout.setVisibility(View.GONE);
		ViaRiderApplication.getInstance().getAppSettings().setPersonas(response.getPersonas());
		setResult(RESULT_OK);
		finish();
	}

	private void onRequestError(APIError e) {
		progressLayout.setVisibility(View.GONE);
		// Reverts the checked card to the persona's saved default. When there is no persona, as
		// for a new business profile, it falls back to -1.
		setDefaultCardId(personaInfo != null ? ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId()) : -1);
		refreshCardsView();
		// An auth error logs the rider out; any other error shows a dialog.
		if (e instanceof AuthError) {
			LogoutHelper.logout(this, (AuthError) e);
		} else {
			showErrorDialog(e, null);
		}
	}

	@Override
	public void onAddPaymentMethodClicked() {
		Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
		intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance().getAppSettings().getAccountResponse());
		// The persona type is null when no flow came in, and the profile id extra is added only
		// when a persona exists.
		intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", profilesFlow != null ? profilesFlow.getPersonalType() : null);
		if (personaInfo != null) {
			intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaInfo.getPersonaId());
		}
		// Request code 14 is the one onActivityResult checks to reread the account.
		startActivityForResultSlide(intent, 14);
	}

	/**
	 * Deliberately empty; picking a card is handled by onPaymentMethodAdded.
	 */
	@Override
	public void onPaymentMethodSelected(PaymentMethodDetails paymentMethodDetails) {
	}

	@Override
	public void onLinkCardClicked() {
	}

	@Override
	public void onPaymentMethodRemoved(PaymentMethodDetails paymentMethodDetails) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A method added on the add screen is listed once the account is read again.
		if (requestCode == 14 && resultCode == RESULT_OK) {
			refreshAccount(new RequestFailureInvestigation(getClass(), "onActivityResult"));
		}
		// super runs for every request code, including 14.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((RecyclerView) paymentMethodsView).setLayoutManager(new LinearLayoutManager(this));
		// Without a persona, defaultPaymentMethodId keeps its long default of 0.
		if (personaInfo != null) {
			setDefaultCardId(ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId()));
		}
		refreshCardsView();
	}
}
