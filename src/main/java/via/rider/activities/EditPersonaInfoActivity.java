/*
 * Screen that edits a persona's email. onCreate reads the persona and an optional selected card id
 * from the intent and fills the email field. A text watcher keeps the action button disabled until
 * the text is non-blank and differs from the original. Tapping the button checks connectivity,
 * then submitUpdate sends an UpdatePersonaRequest with the new email and a card id. On success the
 * returned personas replace the cached ones and the email goes back to the caller with RESULT_OK.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;

public class EditPersonaInfoActivity extends ToolbarActivity
{
	private static final ViaLogger LOGGER = ViaLogger.getLogger(EditPersonaInfoActivity.class);

	protected CustomButton actionButton;
	private CustomEditText emailEditText;
	private View progressLayout;
	private CustomTextView titleView;
	private String originalEmail;
	private PersonaInfo personaInfo;
	/**
	 * -1 means no card id came in the intent; submitUpdate then falls back to the persona's
	 * default payment method.
	 */
	private long selectedCardId = -1;

	@Override
	protected int getHomeIndicatorResId() {
		return R.drawable.ic_back_arrow;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.edit_account_activity;
	}

	@Override
	public int getToolbarResId()
	{
		return R.id.toolbar_edit_account;
	}

	private void onConnectivityDialogClosed(final DialogInterface dialogInterface, final int buttonId)
	{
		// Runs as the connection-error dialog's listener; whichever button is pressed, the action
		// button ends up enabled.
		actionButton.setEnabled(true);
	}

	private void onActionClicked(final View view)
	{
		// When offline no request is sent; only the connection dialog appears.
		if(ConnectivityUtils.isConnected(EditPersonaInfoActivity.this))
		{
			submitUpdate();
		}
		else
		{
			DialogUtils.showConnectionErrorWithListener(EditPersonaInfoActivity.this, (dialogInterface, buttonId) -> onConnectivityDialogClosed(dialogInterface, buttonId));
		}
	}

	private void onUpdateSuccess(final UpdatePersonaResponse response)
	{
		// Personas are cached before finishing, so a caller that reloads through
		// ProfileUtils.getPersonaById, as EditProfileActivity does, gets the saved email.
		ViaRiderApplication.getInstance().getAppSettings().setPersonas(response.getPersonas());
		progressLayout.setVisibility(View.GONE);

		Intent intent = new Intent();
		// The field text is returned as typed, untrimmed, under the EXTRA_EMAIL key that
		// EditProfileActivity reads.
		intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailEditText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onUpdateError(final APIError e)
	{
		progressLayout.setVisibility(View.GONE);
		try
		{
			// Rethrowing sorts the error by subtype, AuthError before the broader APIError: an
			// auth failure logs out, anything else shows a dialog.
			throw e;
		}
		catch (final AuthError ex2)
		{
			LogoutHelper.logout(EditPersonaInfoActivity.this, ex2);
		}
		catch (final APIError ex3)
		{
			showErrorDialog(e, null);
		}
	}

	private ExtendedTextWatcher emailWatcher = new ExtendedTextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			final boolean enableUpdate = emailEditText.getText().toString().trim().length() > 0 && !emailEditText.getText()
					.toString().equals(originalEmail);

			actionButton.setEnabled(enableUpdate);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO"))
		{
			personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
		}
		if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID"))
		{
			selectedCardId = getIntent().getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
		}

		emailEditText = findViewById(R.id.etEmail);
		// The watcher is attached before setText, so filling in the original email fires it; the
		// explicit setEnabled(false) afterwards leaves the button disabled in any case.
		emailEditText.addTextChangedListener(emailWatcher);
		progressLayout = findViewById(R.id.progress_layout);
		actionButton = findViewById(R.id.btnAction);
		titleView = findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.profile_edit_email));

		Button button = actionButton;
		if (button != null)
		{
			button.setOnClickListener(v -> onActionClicked(v));
		}


		// Without a persona the field stays empty, the email container is not made visible here,
		// and submitUpdate does nothing.
		if (personaInfo != null)
		{
			originalEmail = personaInfo.getEmail();

			emailEditText.setText(originalEmail);
			actionButton.setEnabled(false);

			findViewById(R.id.email).setVisibility(View.VISIBLE);
			// Puts the cursor after the prefilled email.
			emailEditText.setSelection(emailEditText.getText().length());
		}
	}

	public void submitUpdate()
	{
		if (personaInfo != null)
		{
			progressLayout.setVisibility(View.VISIBLE);
			// With selectedCardId -1 the persona's default payment method id is sent; with 42
			// passed in, 42 is sent.
			final long selectedCardIdTemp = selectedCardId == -1 ? ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId()) : selectedCardId;
			// Only the email and card id can change; persona id, type and the autorenew and
			// autorefill flags are copied unchanged.
			final PersonaInfo updatedPersonaInfo = new PersonaInfo(personaInfo.getPersonaId(), emailEditText.getText().toString(),
					selectedCardIdTemp, personaInfo.getPersonaType(), personaInfo.isAutorenew(), personaInfo.isAutorefill());
			new UpdatePersonaRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), updatedPersonaInfo, null, response -> onUpdateSuccess(response), e -> onUpdateError(e)).send();
		}
	}
}
