/*
 * Detail screen for one persona. It shows the persona's icon, name and email, opens
 * EditPersonaInfoActivity under request code 26 to change the email, and offers deletion of a
 * non-personal profile when more than one persona exists. Deletion goes from removeProfile to
 * RemoveProfileDialog, then on confirmation to deletePersona and a DeletePersonaRequest, with
 * analytics events for the click, success and failure. A successful delete caches the returned
 * personas and finishes with RESULT_OK. profilesFlow, personaInfo, defaultPaymentMethodId and
 * progressLayout are inherited from BasePaymentMethodsActivity.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.dialog.RemoveProfileDialog;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.DialogUtils;

public class EditProfileActivity extends BasePaymentMethodsActivity {
	@Override
	public ProfileUtils.ProfilesFlow getProfilesFlowType() {
		return profilesFlow;
	}

	@Override
	protected int getHomeIndicatorResId() {
		return R.drawable.ic_back_arrow;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.profile_edit_layout;
	}

	@Override
	public int getToolbarResId() {
		return R.id.toolbar;
	}

	@Override
	public boolean isSelectionEnabled() {
		// Row selection is always enabled on this screen.
		return true;
	}

	private ImageView logoView;
	private CustomTextView nameView;
	private CustomTextView emailView;
	private CustomTextView paymentDescriptionView;
	private View removeButton;
	private View removeFakeButton;
	private RemoveProfileDialog removeDialog;

	private void onDeleteSuccess(DeletePersonaResponse response)
	{
		// The new persona list replaces the cached one before the screen finishes, so the caller
		// sees the deleted profile gone.
		ViaRiderApplication.getInstance().getAppSettings().setPersonas(response.getPersonas());
		AnalyticsLogger.logCustomProperty("delete_profile_success", MParticle.EventType.Other, new HashMap<String, String>() {
			{
				// Every delete event on this screen reports profile_type as the fixed value
				// "Business".
				put("profile_type", "Business");
			}
		});
		progressLayout.setVisibility(View.GONE);

		setResult(RESULT_OK);
		finish();
	}

	private void onDeleteError(final APIError e)
	{
		progressLayout.setVisibility(View.GONE);

		AnalyticsLogger.logCustomProperty("delete_profile_failure", MParticle.EventType.Other, new HashMap<String, String>() {
			{
				put("profile_type", "Business");
				if (e != null)
				{
					// The frontend error is preferred, then the exception message, then the
					// literal "null". With frontendError "" and message "Timeout", "Timeout" is
					// logged.
					put("error_message", TextUtils.isEmpty(e.getFrontendError()) ? (TextUtils.isEmpty(e
							.getMessage()) ? "null" : e.getMessage()) : e.getFrontendError());
				}
			}
		});

		try
		{
			// Rethrowing sorts the error by subtype, and the two specific catches must stay ahead
			// of APIError. InvalidPersona shows its own message, or the server-error text when the
			// message is empty.
			throw e;
		}
		catch (final AuthError ex)
		{
			LogoutHelper.logout(EditProfileActivity.this, ex);
		}
		catch (final InvalidPersona ex)
		{
			DialogUtils.showTitledAlert(EditProfileActivity.this, null, TextUtils.isEmpty(e.getMessage()) ? getString(R.string.error_server) : e.getMessage(), getString(R.string.got_it));
		}
		catch (final APIError ex)
		{
			showErrorDialog(e, null);
		}
	}

	private void onRemoveConfirmed()
	{
		deletePersona();
	}

	private void showRemoveButton()
	{
		findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
		findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
	}

	private boolean onKeyboardVisibilityChanged(boolean visible, int height)
	{
		// Remove buttons are managed only when they are offered, for a non-personal profile with
		// multiple personas.
		if (profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.hasMultiplePersonas())
		{
			// While the keyboard is up, the real remove button replaces the fake one. When the
			// keyboard hides, the fake one comes back 100 ms later on the main thread instead of
			// immediately.
			if (visible)
			{
				findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
				findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
			}
			else
			{
				ActivityUtil.scheduleOnMainThread(() -> showRemoveButton(), 100);
			}
		}

		return false;
	}

	private void onEmailClicked(final View view)
	{
		final Intent intent = new Intent(EditProfileActivity.this, EditPersonaInfoActivity.class);
		intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
		// Passing defaultPaymentMethodId, kept current by setDefaultCardId, means
		// EditPersonaInfoActivity sends this card instead of falling back to the persona's stored
		// default.
		intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", defaultPaymentMethodId);
		startActivityForResultSlide(intent, 26);
	}

	@Override
	public void setDefaultCardId(long defaultCardId){
		this.defaultPaymentMethodId = defaultCardId;
	}

	public void deletePersona()
	{
		// With no persona, nothing is sent and the spinner never appears.
		if (personaInfo != null)
		{
			progressLayout.setVisibility(View.VISIBLE);
			new DeletePersonaRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), personaInfo.getPersonaId(),
					response -> onDeleteSuccess(response), e -> onDeleteError(e)).send();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 26:
				if(resultCode == RESULT_OK && data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"))
				{
					// The returned email is shown at once, then personaInfo is reloaded from the
					// persona cache that EditPersonaInfoActivity updated, so a later edit or
					// delete starts from the saved record.
					emailView.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
					if(personaInfo != null)
					{
						personaInfo = ProfileUtils.getPersonaById(personaInfo.getPersonaId());
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		logoView = findViewById(R.id.ivProfileLogo);
		nameView = findViewById(R.id.tvProfileName);
		emailView = findViewById(R.id.tvEmail);
		paymentDescriptionView = findViewById(R.id.tvPaymentMethodsDescription);
		paymentDescriptionView.setText(getString(R.string.edit_cards_select_card));
		removeButton = findViewById(R.id.btnRemoveProfile);
		removeFakeButton = findViewById(R.id.btnRemoveProfileFake);
		paymentMethodsView.setNestedScrollingEnabled(false);

		// Without a flow, the icon, name and remove buttons keep their layout defaults.
		if(profilesFlow != null)
		{
			logoView.setImageResource(profilesFlow.getPersonalType().getPrimaryStatesIconId());
			nameView.setText(profilesFlow.getPersonalType().getTextId());
			ProfileUtils.tagProfileNameView(nameView);

			if (profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.hasMultiplePersonas())
			{
				// When removal is allowed, the fake button is shown and the real one is only made
				// invisible, so it keeps its space; otherwise both are removed from layout.
				removeFakeButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				removeFakeButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
			}
		}

		if(personaInfo != null)
		{
			emailView.setText(personaInfo.getEmail());
		}

		// The dialog cannot be cancelled by back or outside touch; its confirm action calls
		// deletePersona.
		removeDialog = new RemoveProfileDialog(this, this::onRemoveConfirmed);
		removeDialog.setCancelable(false);
		KeyboardVisibilityUtils.addKeyboardListener(this, this::onKeyboardVisibilityChanged);

		findViewById(R.id.llEmail).setOnClickListener(this::onEmailClicked);
	}

	public void removeProfile(final View view)
	{
		AnalyticsLogger.logCustomProperty("delete_profile_click", MParticle.EventType.Other, new HashMap<String, String>() {
			{
				put("profile_type", "Business");
			}
		});

		// Skips showing while the activity is finishing or while the dialog is already up, so
		// repeated taps do not stack dialogs.
		if(!isFinishing() && removeDialog != null && !removeDialog.isShowing())
		{
			removeDialog.show();
		}
	}

	@Override
	public void refreshCardsView()
	{
	}
}
