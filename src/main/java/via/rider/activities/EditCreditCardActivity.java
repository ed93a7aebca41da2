/*
 * Billing screen that lists the rider's profiles as payment-method rows and sends each tap either
 * to the profile editor or into adding a first personal card. A tap reaches onProfileItemClick,
 * and when a card must be added, addNewPaymentMethod picks between a web verification flow and the
 * native EditPaymentMethodsActivity. In the web flow, WebVerificationRequest returns a URL, a
 * ButtonActionListener is parked in SessionManager, and a web payments screen is opened. Both add
 * screens return under request code 14, which refreshes the account and shows the returned
 * message. Request code 23 shows an announcement and then switches the active persona through
 * ChoosePersonaRequest, with progressLayout shown for the request and hidden in each callback.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.PaymentMethodAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ButtonActionListener;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.webpayments.WebPaymentsIntentBuilder;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.SessionManager;
import via.rider.model.ProfileItem;
import via.rider.model.viewModel.AddEditCreditCardViewModel;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;

public class EditCreditCardActivity extends BasePaymentMethodsActivity
{
	private static final ViaLogger LOGGER = ViaLogger.getLogger(EditCreditCardActivity.class);

	private RecyclerView recyclerView;
	/**
	 * Bound once to onProfileItemClick and handed to every adapter that refreshCardsView builds,
	 * so rows in a rebuilt list still route taps through the same method.
	 */
	private PaymentMethodAdapter.ProfileItemClickListener itemClickListener = this::onProfileItemClick;

	@Override
	public ProfileUtils.ProfilesFlow getProfilesFlowType()
	{
		return null;
	}

	@Override
	protected String getToolbarTitleKey()
	{
		return "via.rider.repository.BILLING_TOOLBAR_TITLE";
	}

	@Override
	public void refreshCardsView()
	{
		// A null or empty list leaves whatever adapter recyclerView already holds in place, so old
		// rows stay visible instead of being cleared.
		final ArrayList<ProfileItem> profileItems = ProfileUtils.getProfileItems(false);

		if (profileItems != null && !profileItems.isEmpty())
		{
			final PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, profileItems, false, itemClickListener);
			setPaymentMethodsAdapter(adapter);
		}
	}

	public void loadProfile(final Long profileId)
	{
		progressLayout.setVisibility(View.VISIBLE);
		// The switch is logged from the currently active persona to the target before the request
		// is sent, so the log entry exists even if the request later fails.
		ProfileUtils.logSwitchProfile(ProfileUtils.getActivePersona(), ProfileUtils.getPersonaById(profileId), AccessFromScreenEnum.Billing, HeartBeatManager.getInstance().getRideStatus());

		// progressLayout stays visible until onPersonaChosen or onPersonaChooseError hides it.
		new ChoosePersonaRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), profileId, personaResponse -> onPersonaChosen(personaResponse), this::onPersonaChooseError).send();
	}

	public void setPaymentMethodsAdapter(final PaymentMethodAdapter adapter)
	{
		// recyclerView is assigned in onCreate, so this only works once onCreate has run.
		recyclerView.setAdapter(adapter);
	}

	public void openAddPaymentMethodScreen(ProfileItem item)
	{
		AldabexTracker.logAldabexEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");

		final Intent intent = new Intent(EditCreditCardActivity.this, EditPaymentMethodsActivity.class);
		// The add screen gets the cached account response, a persona type fixed to PERSONAL
		// whatever the item's own type, and the tapped item's persona id.
		intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance().getAppSettings().getAccountResponse());
		intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.PERSONAL);
		intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", item.getPersonaInfo().getPersonaId());

		// Request code 14 is also used for the web payments screen, so both add flows end in the
		// same onActivityResult branch.
		startActivityForResultSlide(intent, 14);
	}

	@Override
	public boolean isSelectionEnabled()
	{
		// Row selection is enabled only while ProfileUtils.canAddPersona() returns false.
		return !ProfileUtils.canAddPersona();
	}

	@Override
	public void setDefaultCardId(long defaultCardId) {
		//NOOP
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 23:
				if (resultCode == RESULT_OK)
				{
					// Both extras are required; with only one present nothing happens for this
					// result.
					if (data != null && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA") && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA"))
					{
						final long newPersonaId = data.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
						final Announcement announcement = (Announcement) data.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");
						// The persona switch runs only from the announcement's callback, so the
						// rider sees the announcement before loadProfile starts.
						ProfileUtils.showAnnouncement(this, announcement, () -> onProfileIdSelected(newPersonaId));
					}
				}
				break;
			case 14:
				if (resultCode == RESULT_OK)
				{
					// The account is refreshed on every successful add, whether or not a card
					// response came back; the RequestFailureInvestigation tags failures with this
					// class and method name.
					refreshAccount(new RequestFailureInvestigation(getClass(), "onActivityResult"));
					if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
					{
						final AddEditCreditCardResponse response = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
						final String message = response.getMessage();
						// The message from the card response is shown as it arrives, with no
						// fallback text.
						DialogUtils.showAlert(this, message);
					}
				}
				break;
		}

		// super runs after the switch for every request code, so the base class also sees results
		// 14 and 23.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recyclerView = findViewById(R.id.rvPaymentDefaults);
		// Nested scrolling is turned off on both lists, so neither list takes nested-scroll
		// events.
		recyclerView.setNestedScrollingEnabled(false);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The divider follows the layout manager's orientation and uses the payment_items_divider
		// drawable instead of the default one.
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
				linearLayoutManager.getOrientation());
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
		recyclerView.addItemDecoration(dividerItemDecoration);
		paymentMethodsView.setNestedScrollingEnabled(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each time the screen comes back to the front, the account is redrawn from the cached app
		// settings, for example after returning from an add screen.
		displayAccount(ViaRiderApplication.getInstance().getAppSettings().getAccountResponse());
	}


	private Boolean isWebPaymentProcessor()
	{
		// Boxed Boolean; addNewPaymentMethod reads it through ObjectUtils.resolveOrElse with
		// Boolean.FALSE as the fallback, which leads to the native add screen.
		return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
	}

	private void onAddPaymentMethodError(APIError e)
	{
		progressLayout.setVisibility(View.GONE);
		showErrorDialog(e, null);
		LOGGER.error(EditPaymentMethodsActivity.class.getSimpleName() + ".addPaymentMethod" + "addPaymentMethod.onError", e);
	}

	private void onWebVerificationResponse(ProfileItem item, WebVerificationResponse response)
	{
		progressLayout.setVisibility(View.GONE);
		// TextUtils.isEmpty treats both null and "" as empty, and either case shows the generic
		// server-error alert without opening the web screen.
		if (!TextUtils.isEmpty(response.getUrl()))
		{
			// This listener is stored in SessionManager before the web screen starts; when
			// onActionTriggered is called, it turns the received values into an
			// AddEditCreditCardRequest for the tapped item's persona.
			ButtonActionListener actionListener = new ButtonActionListener()
			{
				@Override
				public void onActionTriggered(ViaRiderActivity activity, String searchID, String iso3DSetting, boolean isCorporate,
											  View view, String sourceName)
				{
					// The iso3DSetting string is mapped to a PaymentMethodType, and searchID is
					// passed along as the second value.
					final PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(PaymentMethodType.forValue(iso3DSetting),
							searchID);
					// The view model is scoped to the activity passed into the callback, not
					// necessarily to this screen.
					final AddEditCreditCardViewModel viewModel = new ViewModelProvider(activity).get(
							AddEditCreditCardViewModel.class);
					// The card is attached to item's persona, the profile passed to the web screen.
					new AddEditCreditCardRequest(activity.getCredentialsOrNull(), activity.getCityId(), activity.getClientInfo(),
							paymentMethodForInit, item.getPersonaInfo().getPersonaId(),
							response -> onCardAdded(viewModel, activity, sourceName, response),
							e -> onCardAddError(viewModel, activity, paymentMethodForInit, view, sourceName,e)
					).send();
				}

				@Override
				public void onDismiss()
				{

				}

				private void onCardAdded(AddEditCreditCardViewModel viewModel, ViaRiderActivity activity, String sourceName, AddEditCreditCardResponse response)
				{
					viewModel.onAddCardSuccess(activity, response, false, null, sourceName, true, getAccessFromScreen(activity));
				}

				private void onCardAddError(AddEditCreditCardViewModel viewModel, ViaRiderActivity activity,
											PaymentMethodForInit paymentMethodForInit, View anchoredView, String sourceName, APIError e)
				{
					viewModel.onAddCardError(activity, e, paymentMethodForInit, null, anchoredView,
							sourceName, getAccessFromScreen(activity));
				}
			};
			// The session must hold the listener before the web screen is launched so that it is
			// already there when the web flow calls back.
			SessionManager.getInstance().setSession(actionListener);
			final WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
			intentBuilder.setHost(this);
			intentBuilder.setVerificationResponse(response);
			intentBuilder.setPaymentProfileId(item.getPersonaInfo().getPersonaId());
			intentBuilder.setAccessFromScreen(getAccessFromScreen(this));
			startActivityForResultSlide(intentBuilder.build(), 14);
		}
		else
		{
			DialogUtils.showAlert(this, getString(R.string.error_server));
		}
	}

	private void onPersonaChosen(ChoosePersonaResponse response)
	{
		// Cached personas are updated from the response before the spinner is hidden.
		ProfileUtils.updatePersonas(response);
		progressLayout.setVisibility(View.GONE);
	}

	private void onPersonaChooseError(APIError e)
	{
		progressLayout.setVisibility(View.GONE);
		try
		{
			// Rethrowing sorts the error by subtype: AuthError logs the rider out and any other
			// APIError shows a dialog. AuthError has to stay ahead of the broader APIError catch.
			throw e;
		}
		catch (AuthError error)
		{
			LogoutHelper.logout(EditCreditCardActivity.this, error);
		}
		catch (APIError error)
		{
			showErrorDialog(e, null);
		}
	}

	private void onProfileIdSelected(final long newPersonaId)
	{
		loadProfile(newPersonaId);
	}

	private void addNewPaymentMethod(ProfileItem item)
	{
		if (ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor(), Boolean.FALSE))
		{
			progressLayout.setVisibility(View.VISIBLE);
			// This constructor takes the error callback before the success callback, the reverse
			// of the ChoosePersonaRequest order above.
			new WebVerificationRequest(getClientInfo(), null, getCityId(),
					"add_payment_method", LocaleUtils.getLocale(this), null,
					e -> onAddPaymentMethodError(e), response -> onWebVerificationResponse(item, response)
			).send();
		}
		else
		{
			openAddPaymentMethodScreen(item);
		}
	}

	private AccessFromScreenEnum getAccessFromScreen(ViaRiderActivity activity)
	{
		// Without the extra in the given activity's intent, the screen is reported as Billing.
		return activity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
				? (AccessFromScreenEnum) activity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
				: AccessFromScreenEnum.Billing;
	}

	private void onProfileItemClick(final ProfileItem profileItem)
	{
		// Card counting happens only for a PERSONAL profile when no personal default payment
		// method exists; every other tap opens the editor.
		if(ProfileUtils.hasPersonalDefaultPaymentMethod() == false && PersonaType.PERSONAL.equals(profileItem.getPersonaInfo().getPersonaType()))
		{
			//add first personal payment method
			int validCardsNum = 0;
			// Cards count unless they are flagged corporate-only. With two corporate-only cards
			// the count is 0 and the add flow starts. With one card whose viewable details are
			// null the count is 1 and the editor opens.
			for (final PaymentMethodDetails pm : ViaRiderApplication.getInstance().getAppSettings().getAccountResponse().getRiderAccount().getPaymentMethodDetails())
			{
				if (pm.getViewableCardDetails() == null || !pm.getViewableCardDetails().isCorporateOnly())
					validCardsNum++;
			}

			if (validCardsNum == 0)
				addNewPaymentMethod(profileItem);
			else
				ProfileUtils.openProfileEditor(this, profileItem, false);
		}
		else
		{
			ProfileUtils.openProfileEditor(this, profileItem, false);
		}
	}

}
