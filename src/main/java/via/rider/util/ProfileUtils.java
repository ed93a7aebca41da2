/*
 * Reads and displays a rider's personas (personal, self-business and corporate-business profiles)
 * and the payment methods tied to them, and opens the screens that edit them. Most queries read
 * the account response held in the application settings at call time, so they always reflect the
 * latest stored account and nothing is cached here. The binding methods find the active persona,
 * resolve its default payment method by id, and fill one of three view kinds: a profile payment
 * view, a toolbar view or a proposal view. The navigation methods pick a ProfilesFlow constant and
 * pass its ordinal as an int extra, which the receiving screen maps back with
 * ProfilesFlow.getType. Adding a payment method goes either through a web verification request or
 * straight to a native screen, depending on a configuration flag.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.AddProfileActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.profileupdate.ProfileUpdateListener;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.VoidCallback;
import via.rider.components.BaseProfilePaymentView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodIcons;
import via.rider.dialog.AddProfileDialog;
import via.rider.eventbus.event.ToggleEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfilePhoneRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PlatformConfigManager;
import via.rider.managers.SessionManager;
import via.rider.model.ProfileItem;
import via.rider.webpayments.WebPaymentsIntentBuilder;

/**
 * Holds only static helpers; the logger is its only field, so calls share no state other than the
 * application settings they read.
 */
public class ProfileUtils {
    /**
     * Used for debug traces in the binding paths and for the error raised while requesting web
     * payment verification.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(ProfileUtils.class);

    /**
     * Names the screen flow a profile or payment-method editor runs in, pairing it with a persona
     * type and a string resource. Callers put ordinal() into intents and receivers decode it with
     * getType, so the declaration order is part of that contract: inserting or reordering
     * constants changes what an already-built intent means.
     */
    public enum ProfilesFlow implements Serializable {
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PAYMENT_METHODS(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card);

        /**
         * Both fields are set once in the constructor and never reassigned.
         */
        private PersonaType personaType;
        private int paymentDescriptionId;

        ProfilesFlow(PersonaType personaType, int paymentDescriptionId) {
            this.personaType = personaType;
            this.paymentDescriptionId = paymentDescriptionId;
        }

        public PersonaType getPersonalType() {
            return personaType;
        }

        /**
         * Every constant is declared with edit_cards_select_card, so this currently returns the
         * same resource id for all flows.
         */
        public int getDescriptionId() {
            return this.paymentDescriptionId;
        }

        /**
         * Reverses ordinal() for values carried in intent extras. With eight constants, 5 gives
         * EDIT_PERSONAL_PAYMENT_METHODS, while 8 or more gives null, so callers must handle a null
         * result.
         */
        public static ProfilesFlow getType(int ordinal) {
            if (ordinal < values().length) {
                return values()[ordinal];
            } else {
                return null;
            }
        }

    }

    /**
     * True only for the three EDIT_*_PROFILE constants; payment-method flows, new-business flows
     * and null all give false.
     */
    public static boolean isEditProfileFlow(ProfilesFlow type) {
        return type == ProfilesFlow.EDIT_CORPORATE_BUSINESS_PROFILE
                || type == ProfilesFlow.EDIT_PERSONAL_PROFILE
                || type == ProfilesFlow.EDIT_SELF_BUSINESS_PROFILE;
    }

    /**
     * Scans the account's payment methods in order and stops at the first whose type matches. It
     * returns false when the account, the rider account or its list is missing. Calling equals on
     * the non-null argument lets an entry with a null type simply not match.
     */
    public static boolean hasPaymentMethodOfType(@NonNull PaymentMethodType type) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
        if (userProfile != null && userProfile.getRiderAccount() != null && userProfile.getRiderAccount().getPaymentMethodDetails() != null) {
            List<PaymentMethodDetails> list = userProfile.getRiderAccount().getPaymentMethodDetails();
            for (PaymentMethodDetails details: list) {
                if (type.equals(details.getPaymentMethod())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only that the personal persona carries a default payment method id, not that the id
     * resolves to a method in the account's list.
     */
    public static boolean hasPersonalDefaultPaymentMethod() {
        PersonaInfo personalPersona = getPersonaByType(PersonaType.PERSONAL);
        return personalPersona != null && personalPersona.getDefaultPaymentMethodId() != null;
    }

    /**
     * Logs nothing unless both personas are present. Any persona type other than PERSONAL is
     * reported as "Business", and a missing default payment method id is reported as "N/A".
     * accessFromScreen is dereferenced, so it must not be null.
     */
    public static void logSwitchProfile(PersonaInfo activePersona, PersonaInfo nextPersona, AccessFromScreenEnum accessFromScreen, RideStatus rideStatus) {
        if (nextPersona == null || activePersona == null) {
            return;
        }

        AnalyticsLogger.logCustomProperty("switch_selected_profile", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("from_profile", activePersona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business");
            put("to_profile", nextPersona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business");
            put("from_payment_method_id", activePersona.getDefaultPaymentMethodId() == null ? "N/A" : String.valueOf(activePersona.getDefaultPaymentMethodId()));
            put("to_payment_method_id", nextPersona.getDefaultPaymentMethodId() == null ? "N/A" : String.valueOf(nextPersona.getDefaultPaymentMethodId()));
            put("access_from_screen", accessFromScreen.getValue());
            // The ride_status key is left out when there is no ride; when there is one, its enum
            // ordinal is sent as a string.
            if (rideStatus != null) {
                put("ride_status", String.valueOf(rideStatus.ordinal()));
            }
        }});
    }

    /**
     * Missing account data at any level counts as having at most one persona.
     */
    public static boolean hasMultiplePersonas() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        return userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null && userProfile.getPersonas().getPersonas().size() > 1;
    }

    /**
     * Returns false for the two NEW_* flows, and also when no flow is given but the account has
     * more than one persona. For example, null with two personas gives false, while
     * EDIT_PERSONAL_PROFILE with two personas gives true, because the persona count is consulted
     * only for a null flow.
     */
    public static boolean isNotNewBusinessFlow(ProfilesFlow profilesFlow) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
        boolean isNewBusinessFlow = profilesFlow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || profilesFlow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
        boolean hasMultiplePersonas = profilesFlow == null && userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null && userProfile.getPersonas().getPersonas().size() > 1;

        return !isNewBusinessFlow && !hasMultiplePersonas;
    }

    /**
     * Stores the new personas before posting, so subscribers that read the settings when the event
     * arrives already see the updated list.
     */
    public static void updatePersonas(@NonNull ChoosePersonaResponse response) {
        ViaRiderApplication.getInstance2().getAppSettings().setPersonas(response.getPersonas());
        // always send persona changed event
        ViaRiderApplication.getInstance2().getEventBus().post(new ToggleEvent(true));
    }

    /**
     * A business persona that has no payment method yet goes to the add-profile screen. Every
     * other persona gets a flow chosen from its type and entry point. SELF_BUSINESS gives the
     * profile or the payment-methods flow, CORPORATE_BUSINESS always gives
     * EDIT_CORPORATE_BUSINESS_PROFILE, and PERSONAL gives the profile or the payment-methods flow.
     * The account entry opens EditProfileActivity and the billing entry opens
     * ChangePaymentMethodActivity, each with its own request code so the caller's result handling
     * can tell them apart.
     */
    public static void openProfileEditor(ViaRiderActivity activity, ProfileItem activeProfile, boolean entryFromAccount) {
        // After this guard, activeProfile.getPersonaInfo() is dereferenced without a check, so a
        // ProfileItem without persona info would fail below.
        if (activity == null || activity.isFinishing() || activeProfile == null) {
            return;
        }

        // Applies only to the two business types; a personal persona without a payment method
        // still takes the editor path.
        if (activeProfile.getPaymentMethodDetails() == null && (activeProfile.getPersonaInfo().getPersonaType() == PersonaType.CORPORATE_BUSINESS || activeProfile.getPersonaInfo().getPersonaType() == PersonaType.SELF_BUSINESS)) {
            AnalyticsLogger.logCustomProperty("add_profile_click", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("profile_type", "Business");
                put("access_from_screen", entryFromAccount ? "Account" : "Billing");
            }});

            // When adding a business profile, launch AddProfile immediately
            Intent newProfileIntent = new Intent(activity, AddProfileActivity.class);
            // The extra key strings must match exactly what the receiving activities read.
            newProfileIntent.putExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", entryFromAccount);
            activity.startActivityForResultSlide(newProfileIntent, 23);
        } else {
            // Starting from EDIT_PERSONAL_PROFILE also covers persona types the switch does not
            // list.
            ProfilesFlow profileType = ProfilesFlow.EDIT_PERSONAL_PROFILE;
            switch (activeProfile.getPersonaInfo().getPersonaType()) {
                case SELF_BUSINESS:
                    profileType = entryFromAccount ? ProfilesFlow.EDIT_SELF_BUSINESS_PROFILE : ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                    break;
                case CORPORATE_BUSINESS:
                    profileType = ProfilesFlow.EDIT_CORPORATE_BUSINESS_PROFILE;
                    break;
                case PERSONAL:
                    if (!entryFromAccount) {
                        profileType = ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS;
                    }
                    break;
            }
            Intent intent = new Intent(activity, entryFromAccount ? EditProfileActivity.class : ChangePaymentMethodActivity.class);
            // Only the ordinal travels in the intent; the receiver turns it back into a constant
            // through ProfilesFlow.getType.
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profileType.ordinal());
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", activeProfile.getPersonaInfo());
            // Uses the same Account versus Billing choice that the add-profile analytics event
            // reports as a string.
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", entryFromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
            activity.startActivityForResultSlide(intent, entryFromAccount ? 24 : 22);
        }
    }

    /**
     * Has three outcomes. With nothing to show, it starts adding a payment method. If personas are
     * supported, it opens the payment chooser for the active persona, or for the personal one when
     * forcePersonalFlow is set. Otherwise it opens the single-card editor. With exactly one
     * payment method and a corporate persona, hasPaymentMethodsToShow is false, so the add flow
     * runs.
     */
    public static void openPaymentMethods(ViaRiderActivity activity, AccessFromScreenEnum accessFromScreenEnum, boolean forcePersonalFlow, View progressView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!hasPaymentMethodsToShow()) {
            addPaymentMethod(activity, accessFromScreenEnum, progressView);
            return;
        }
        if (canAddPersona()) {
            PersonaInfo personaInfo = forcePersonalFlow ? getPersonaByType(PersonaType.PERSONAL) : getActivePersona();

            Intent intent = new Intent(activity, ChangePaymentMethodActivity.class);
            // When no persona is found, the intent carries only the screen extra and no flow or
            // persona extras.
            if (personaInfo != null && personaInfo.getPersonaType() != null) {
                ProfilesFlow profileType = ProfilesFlow.EDIT_PERSONAL_PROFILE;
                switch (personaInfo.getPersonaType()) {
                    case SELF_BUSINESS:
                        profileType = ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                        break;
                    case CORPORATE_BUSINESS:
                        profileType = ProfilesFlow.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS;
                        break;
                    case PERSONAL:
                        profileType = ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS;
                        break;
                }
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profileType.ordinal());
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", personaInfo);
            }
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", accessFromScreenEnum);
            activity.startActivityForResultSlide(intent, 22);
        } else {
            // Uses the same request code as the chooser above, so the caller handles both results
            // the same way.
            activity.startActivityForResultSlide(new Intent(activity, EditCreditCardActivity.class), 22);
        }
    }

    /**
     * Sets the persona name and icon, then fills the payment part from the persona's default
     * method. ProfilePaymentView gets the primary-state icon and any other view gets the toolbar
     * icon. Text fields are set only on ProfilePaymentView. The payment icon is loaded for every
     * view except a toolbar view showing a corporate persona. When the default method id does not
     * resolve, the payment part is left unchanged.
     */
    private static void bindProfileView(Context context, BaseProfilePaymentView profilePaymentView, PersonaInfo personaInfo, boolean isSinglePersona, boolean hidePrefixText, boolean forcePersonalFlow){
        if(profilePaymentView == null || personaInfo == null || context == null){
            return;
        }
        // The persona type must be non-null here, because its text resource id is used directly.
        String profileName = context.getResources().getString(personaInfo.getPersonaType().getTextId());
        profilePaymentView.setProfileName(profileName, true);
        if (profilePaymentView instanceof ProfilePaymentView) {
            profilePaymentView.setProfileIcon(personaInfo.getPersonaType().getPrimaryStatesIconId());
        } else {
            profilePaymentView.setProfileIcon(personaInfo.getPersonaType().getToolbarIconId());
        }

        PaymentMethodDetails paymentMethodInfo = getPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
        if (paymentMethodInfo != null) {
            switch (paymentMethodInfo.getPaymentMethod()) {
                case CREDIT_CARD: {
                    // A card without viewable details leaves the switch before the icon load, so
                    // only the name and the profile icon are bound.
                    if (paymentMethodInfo.getViewableCardDetails() == null) {
                        break;
                    }

                    ViewableCardDetails cardDetails = paymentMethodInfo.getViewableCardDetails();
                    if (profilePaymentView instanceof ProfilePaymentView) {
                        ProfilePaymentView profileView = (ProfilePaymentView) profilePaymentView;
                        if (!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                            // With a single persona the text is just the digits, for example
                            // "1234"; otherwise the profile_cc_star string is put before them.
                            profileView.setCreditCardInfo((isSinglePersona ? "" : context.getResources().getString(R.string.profile_cc_star)) + cardDetails.getLastFourDigits());
                        }
                        if (cardDetails.getCreditCardType() != null) {
                            profileView.setCreditCardName(context.getString(cardDetails.getCreditCardType().getCardNameId()));
                            profileView.setCreditCardNameVisible(true);
                        } else {
                            profileView.setCreditCardNameVisible(false);
                        }

                        if (!TextUtils.isEmpty(cardDetails.getCCName())) {
                            profileView.setCorporateCCName(cardDetails.getCCName());
                        }

                        // Visibility depends on whether the card is corporate-only and on the
                        // single-persona case.
                        profileView.setPaymentVisibility(cardDetails.isCorporateOnly(), isSinglePersona);
                    }

                    // A toolbar view showing a corporate persona skips the icon load; every other
                    // combination loads it.
                    if (!(profilePaymentView instanceof ToolbarProfilePaymentView) || !PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType())) {
                        profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, true, profilePaymentView instanceof ToolbarProfilePaymentView), ObjectUtils.resolveOrNull(paymentMethodInfo::getSmallIconUrl));
                    }
                    break;
                }
                case WALLET: {
                    // A non-generic wallet is shown like a named method: its display name becomes
                    // the card name, and the info text is empty for a single persona.
                    if (PaymentProviderType.GENERIC_WALLET != paymentMethodInfo.getPaymentProviderType()) {
                        if (profilePaymentView instanceof ProfilePaymentView) {
                            ProfilePaymentView view = (ProfilePaymentView)profilePaymentView;

                            view.setCreditCardName(getPaymentMethodDisplayName(paymentMethodInfo));

                            view.setCreditCardNameVisible(true);

                            view.setPaymentVisibility(false, isSinglePersona);

                            view.setCreditCardInfo(isSinglePersona ? "" : getPaymentMethodDisplayName(paymentMethodInfo));
                        }

                        if (!(profilePaymentView instanceof ToolbarProfilePaymentView) || !PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType())) {
                            profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, true, profilePaymentView instanceof ToolbarProfilePaymentView), ObjectUtils.resolveOrNull(paymentMethodInfo::getSmallIconUrl));
                        }
                    } else {
                        // A generic wallet is shown like a card. Without viewable details it
                        // leaves before any payment binding or icon load.
                        if (paymentMethodInfo.getViewableCardDetails() == null) {
                            break;
                        }

                        ViewableCardDetails viewableCardDetails = paymentMethodInfo.getViewableCardDetails();
                        if (profilePaymentView instanceof ProfilePaymentView) {
                            ProfilePaymentView view = (ProfilePaymentView)profilePaymentView;

                            if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                                // A single persona gets the display name, a space and the digits,
                                // for example "Name 1234"; with several personas the
                                // profile_cc_star string goes before the digits instead.
                                String digits = (isSinglePersona ? getPaymentMethodDisplayName(paymentMethodInfo) + " " : context.getResources().getString(R.string.profile_cc_star)) + viewableCardDetails.getLastFourDigits();

                                view.setCreditCardInfo(digits);
                            }

                            view.setCreditCardNameVisible(false);

                            view.setPaymentVisibility(viewableCardDetails.isCorporateOnly(), isSinglePersona);
                        }

                        if (!(profilePaymentView instanceof ToolbarProfilePaymentView) || !PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType())) {
                            profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, true, profilePaymentView instanceof ToolbarProfilePaymentView), ObjectUtils.resolveOrNull(paymentMethodInfo::getSmallIconUrl));
                        }
                    }
                    break;
                }
                // Every other method type shows its display name as the card name and is never
                // treated as corporate-only.
                default: {
                    if (profilePaymentView instanceof ProfilePaymentView) {
                        ProfilePaymentView view = (ProfilePaymentView)profilePaymentView;

                        view.setCreditCardName(getPaymentMethodDisplayName(paymentMethodInfo));

                        view.setCreditCardNameVisible(true);

                        view.setPaymentVisibility(false, isSinglePersona);

                        view.setCreditCardInfo(isSinglePersona ? "" : getPaymentMethodDisplayName(paymentMethodInfo));
                    }

                    if (!(profilePaymentView instanceof ToolbarProfilePaymentView) || !PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType())) {
                        profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, true, profilePaymentView instanceof ToolbarProfilePaymentView), ObjectUtils.resolveOrNull(paymentMethodInfo::getSmallIconUrl));
                    }
                    break;
                }
            }
        }
    }

    /**
     * The toolbar shows a payment label in place of the persona name. A credit card with details
     * uses its last four digits, or else its card-type name. A generic wallet with details uses
     * its digits, or else its display name. Anything else, including a card without details, uses
     * the display name. A label that stays empty, such as a card with neither digits nor type,
     * hides the profile selection. A missing default method shows the "none" string.
     */
    private static void bindToolbarProfileView(Context context, ToolbarProfilePaymentView profilePaymentView, PersonaInfo personaInfo){
        if(profilePaymentView == null || personaInfo == null || context == null){
            return;
        }

        String paymentName = null;
        PaymentMethodDetails paymentMethodInfo = getPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
        if (paymentMethodInfo != null) {
            ViewableCardDetails cardDetails = paymentMethodInfo.getViewableCardDetails();
            if (paymentMethodInfo.getPaymentMethod() == PaymentMethodType.CREDIT_CARD && cardDetails != null) {
                if (!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                    paymentName = cardDetails.getLastFourDigits();
                } else if (cardDetails.getCreditCardType() != null) {
                    paymentName = context.getString(cardDetails.getCreditCardType().getCardNameId());
                }
            } else if (paymentMethodInfo.getPaymentMethod() == PaymentMethodType.WALLET && PaymentProviderType.GENERIC_WALLET.equals(paymentMethodInfo.getPaymentProviderType()) && cardDetails != null) {
                if(!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                    paymentName = cardDetails.getLastFourDigits();
                } else {
                    paymentName = getPaymentMethodDisplayName(paymentMethodInfo);
                }
            } else {
                paymentName = getPaymentMethodDisplayName(paymentMethodInfo);
            }

            if (TextUtils.isEmpty(paymentName)) {
                profilePaymentView.setProfileSelectionVisible(false);
            } else{
                profilePaymentView.setProfileName(paymentName, false);
            }
        } else {
            profilePaymentView.setProfileName(context.getResources().getString(R.string.none), true);
        }

        // These steps run whether or not a payment method was found, so the layout, editability
        // and icon are reset on every bind.
        profilePaymentView.applyDefaultLayout();
        profilePaymentView.setCardEditable(true);
        // paymentMethodInfo may be null here; getPaymentIconResId then returns the add-card
        // drawable.
        profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, true, true), ObjectUtils.resolveOrNull(() -> paymentMethodInfo.getSmallIconUrl()));
    }

    /**
     * Tags the view by comparing its shown text with three strings from the current locale. Text
     * that is empty, or that matches none of them (for example a custom corporate card name), sets
     * the tag to null, which clears any tag left from an earlier bind of the same view.
     */
    public static void tagProfileNameView(@NonNull TextView profileName) {
        String profileClickElementName = ObjectUtils.resolveOrNull(() -> profileName.getText().toString());
        if (!TextUtils.isEmpty(profileClickElementName)) {
            if (profileClickElementName.equals(profileName.getContext().getString(R.string.default_corporate_profile_name))) {
                profileName.setTag("profile_name_corporate");
            } else if (profileClickElementName.equals(profileName.getContext().getString(R.string.profile_business_title))) {
                profileName.setTag("profile_name_business");
            } else if (profileClickElementName.equals(profileName.getContext().getString(R.string.profile_personal_title))) {
                profileName.setTag("profile_name_personal");
            } else {
                profileName.setTag(null);
            }
        } else {
            profileName.setTag(null);
        }
    }

    /**
     * A corporate persona is named after its default card's CCName, or
     * default_corporate_profile_name when that is empty; every other persona uses its type's text.
     * The paid-by line shows only for corporate personas. The payment section then branches on
     * type: Google Pay shows a logo only when there are several personas; cash shows a logo and
     * its display name; the listed named methods load a possibly remote logo; cards show masked
     * digits and the card name; and a missing method shows the "none" drawable and text.
     */
    private static void bindProposalProfileView(Context context, ProposalProfilePaymentView proposalProfileView, PersonaInfo personaInfo, boolean isSinglePersona) {
        if (proposalProfileView != null && personaInfo != null && context != null) {
            boolean isCorporate = (personaInfo.getPersonaType() == PersonaType.CORPORATE_BUSINESS);

            String profileName;

            if (isCorporate) {
                PaymentMethodDetails paymentMethodDetails = getPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
                profileName = paymentMethodDetails != null && paymentMethodDetails.getViewableCardDetails() != null ? paymentMethodDetails.getViewableCardDetails().getCCName() : null;

                if (TextUtils.isEmpty(profileName)) {
                    profileName = context.getResources().getString(R.string.default_corporate_profile_name);
                }
            } else {
                profileName = context.getResources().getString(personaInfo.getPersonaType().getTextId());
            }

            proposalProfileView.setPaidByVisible(isCorporate);

            proposalProfileView.setProfileName(profileName);
            proposalProfileView.setProfileIcon(PersonaType.PERSONAL.equals(personaInfo.getPersonaType()) ? R.drawable.ic_profile_personal_enabled : R.drawable.ic_profile_business_enabled);
            PaymentMethodDetails paymentMethodInfo = getPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
            if (paymentMethodInfo != null) {
                // The paying-with state receives the method type, so it is set before the
                // type-specific views below.
                proposalProfileView.setPayingWithState(isSinglePersona, paymentMethodInfo.getPaymentMethod());

                if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethodInfo.getPaymentMethod())) {
                    proposalProfileView.setPrimaryPaymentMethodLogo(getPaymentIconResId(paymentMethodInfo, true, false));
                    proposalProfileView.setPrimaryPaymentLogoVisible(!isSinglePersona);
                    proposalProfileView.setPaymentMethodInfoVisible(false);
                    proposalProfileView.setPaymentMethodNameVisible(false);
                } else if (PaymentMethodType.CASH.equals(paymentMethodInfo.getPaymentMethod())) {
                    proposalProfileView.setPrimaryPaymentMethodLogo(getPaymentIconResId(paymentMethodInfo, true, false));
                    proposalProfileView.setPrimaryPaymentLogoVisible(true);
                    proposalProfileView.setPaymentMethodInfoVisible(true);
                    proposalProfileView.setPaymentMethodInfo(getPaymentMethodDisplayName(paymentMethodInfo));
                    proposalProfileView.setPaymentMethodNameVisible(false);
                } else if (PaymentMethodType.PAYPAL.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.OPAL_PAY.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.VOUCHER.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.APPLE_PAY.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.WALLET.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.SEPA.equals(paymentMethodInfo.getPaymentMethod()) ||
                        PaymentMethodType.NRCC.equals(paymentMethodInfo.getPaymentMethod())) {
                    proposalProfileView.loadPrimaryLogo(getPaymentIconResId(paymentMethodInfo, true, false), paymentMethodInfo.getSmallIconUrl());
                    proposalProfileView.setPrimaryPaymentLogoVisible(true);
                    proposalProfileView.setPaymentMethodNameVisible(false);

                    // Only a wallet or generic method with card details shows masked digits. For
                    // example, a wallet ending "4321" shows the profile_cc_star string and "4321",
                    // while PayPal, even with details, shows its display name.
                    if (paymentMethodInfo.getViewableCardDetails() == null || (!PaymentMethodType.WALLET.equals(paymentMethodInfo.getPaymentMethod()) && !PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodInfo.getPaymentMethod()))) {
                        proposalProfileView.setPaymentMethodInfoVisible(true);
                        proposalProfileView.setPaymentMethodInfo(getPaymentMethodDisplayName(paymentMethodInfo));
                    } else {
                        ViewableCardDetails cardDetails = paymentMethodInfo.getViewableCardDetails();

                        if (!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                            proposalProfileView.setPaymentMethodInfo(context.getResources().getString(R.string.profile_cc_star) + cardDetails.getLastFourDigits());
                            proposalProfileView.setPaymentMethodInfoVisible(true);
                        } else {
                            proposalProfileView.setPaymentMethodInfoVisible(false);
                        }
                    }


                } else {
                    // A card-type method without viewable details sets only the paying-with state,
                    // so the logo and text views keep whatever they showed before.
                    if (paymentMethodInfo.getViewableCardDetails() != null) {
                        ViewableCardDetails cardDetails = paymentMethodInfo.getViewableCardDetails();

                        if (!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                            proposalProfileView.setPaymentMethodInfo(context.getResources().getString(R.string.profile_cc_star) + cardDetails.getLastFourDigits());
                            proposalProfileView.setPaymentMethodInfoVisible(true);
                        } else {
                            proposalProfileView.setPaymentMethodInfoVisible(false);
                        }

                        proposalProfileView.setPaymentMethodNameVisible(false);

                        proposalProfileView.loadPrimaryLogo(getPaymentIconResId(paymentMethodInfo, true, false), paymentMethodInfo.getSmallIconUrl());

                        // The CCName is set only when present; the name view was hidden just above
                        // either way.
                        if (!TextUtils.isEmpty(cardDetails.getCCName())) {
                            proposalProfileView.setPaymentMethodName(cardDetails.getCCName());
                        }
                    }
                }
            } else {
                proposalProfileView.setPayingWithState(isSinglePersona, null);
                proposalProfileView.setPrimaryPaymentMethodLogo(R.drawable.ic_card_none);
                proposalProfileView.setPaymentMethodInfoVisible(false);
                proposalProfileView.setPrimaryPaymentLogoVisible(true);
                proposalProfileView.setPaymentMethodNameVisible(true);
                proposalProfileView.setPaymentMethodName(context.getString(R.string.none));
            }
        }
    }

    /**
     * True when profiles can be switched or the account holds more than one payment method. For
     * example, one persona with two cards gives true.
     */
    public static boolean hasMultipleProfiles() {
        return canSwitchProfiles() || getPaymentMethodCount() > 1;
    }

    /**
     * True when the server allows adding a persona or a business persona already exists; missing
     * account or persona data gives false.
     */
    public static boolean canAddPersona() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        return userProfile != null && userProfile.getPersonas() != null && (userProfile.getPersonas().canAddNewPersona() || hasBusinessPersona());
    }

    /**
     * Returns whether anything was bound. A business persona takes the full persona binding.
     * Without one, only a toolbar view with billing enabled is bound, and only to the active
     * persona's payment label; every other case returns false and leaves the view untouched.
     */
    public static boolean bindProfileViewIfAvailable(Context context, BaseProfilePaymentView profilePaymentView, boolean editable, boolean forceShow) {
        if(hasBusinessPersona()){
            // The editable argument is passed on as cardEditable.
            return bindPersonaView(context, profilePaymentView, false, forceShow, false, editable);
        }
        else if(profilePaymentView instanceof ToolbarProfilePaymentView && PlatformConfigManager.BillingHelper.hasBilling()){
            GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
            if (userProfile == null){
                return false;
            }

            Personas personas = userProfile.getPersonas();

            if(personas == null || personas.getPersonas() == null || personas.getPersonas().isEmpty()){
                return false;
            }
            logger.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
            PersonaInfo activePersonaInfo = getActivePersona();

            if(activePersonaInfo == null){
                logger.debug("RIDER_PROFILE, active persona is NULL");
                return false;
            }

            bindToolbarProfileView(context, (ToolbarProfilePaymentView)profilePaymentView, activePersonaInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boolean.TRUE.equals makes a null configuration flag count as false, which selects the native
     * add screen.
     */
    private static void addPaymentMethod(ViaRiderActivity activity, AccessFromScreenEnum accessFromScreenEnum, View progressView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Boolean.TRUE.equals(ObjectUtils.resolveOrElse(
                () -> activity.getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), Boolean.FALSE))) {

            // The progress view is shown before the request and hidden in both the error and the
            // success callbacks, so it never stays up after a reply.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            // Sends the activity's client info, city id, the "add_payment_method" action and the
            // current locale. A reply with a URL starts the web flow; an empty URL shows a generic
            // server error instead.
            new WebVerificationRequest(activity.getClientInfo(),
                    null,
                    activity.getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(activity),
                    null,
                    error -> {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        activity.showErrorDialog(error, null);
                        logger.error(ProfileUtils.class.getSimpleName() + ".addPaymentMethod.onError", error);
                    },
                    response -> {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);

                        }

                        if (!TextUtils.isEmpty(response.getUrl())) {
                            startWebPaymentVerification(activity, response, accessFromScreenEnum);
                        } else {
                            DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
                        }
                    }).send();
        } else {
            startAddPaymentMethodActivity(activity, accessFromScreenEnum);
        }
    }

    /**
     * Returns false without touching the view when it is null, or when there is nothing to switch
     * between and forceShow is off. It also returns false when the account, the persona list or
     * the chosen persona is missing. isSinglePersona is true for a list of zero or one persona.
     * The card counts as editable when cardEditable is set or the persona is personal.
     */
    public static boolean bindPersonaView(Context context, BaseProfilePaymentView profilePaymentView, boolean hideText,
                                          boolean forceShow, boolean forcePersonalFlow, boolean cardEditable){
        if(profilePaymentView == null || (!hasMultipleProfiles() && !forceShow)){
            return false;
        }

        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile == null) return false;

        Personas personas = userProfile.getPersonas();

        if(personas == null || personas.getPersonas() == null || personas.getPersonas().isEmpty()){
            return false;
        }
        logger.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
        // forcePersonalFlow binds the personal persona even when another one is active.
        PersonaInfo activePersonaInfo = forcePersonalFlow ? getPersonaByType(PersonaType.PERSONAL) : getActivePersona();

        if(activePersonaInfo == null){
            logger.debug("RIDER_PROFILE, active persona is NULL");
            return false;
        }
        PaymentMethodDetails paymentMethodInfo = getPaymentMethodById(activePersonaInfo.getDefaultPaymentMethodId());
        boolean isSinglePersona = personas.getPersonas().size() <= 1;
        // Generic bind SubProfile and loading credit card icon
        bindProfileView(context, profilePaymentView, activePersonaInfo, isSinglePersona, hideText, forcePersonalFlow);
        profilePaymentView.setCardEditable(cardEditable || activePersonaInfo.getPersonaType().equals(PersonaType.PERSONAL));

        // The icon load is issued again after bindProfileView because that method can leave before
        // loading, for example for a card without viewable details or for an id that does not
        // resolve, where this call then shows the add-card drawable.
        if (!(profilePaymentView instanceof ToolbarProfilePaymentView) || !PersonaType.CORPORATE_BUSINESS.equals(activePersonaInfo.getPersonaType())) {
            profilePaymentView.loadCreditCardIcon(getPaymentIconResId(paymentMethodInfo, cardEditable || activePersonaInfo.getPersonaType().equals(PersonaType.PERSONAL), profilePaymentView instanceof ToolbarProfilePaymentView), ObjectUtils.resolveOrNull(() -> paymentMethodInfo.getSmallIconUrl()));
        }

        // A single persona switches the view to guest mode and, for a toolbar view, to the
        // single-profile layout; otherwise the default layout is restored.
        profilePaymentView.setGuestMode(isSinglePersona);
        if ((profilePaymentView instanceof ToolbarProfilePaymentView)) {
            if (isSinglePersona) ((ToolbarProfilePaymentView)profilePaymentView).applySingleProfileLayout(); else ((ToolbarProfilePaymentView)profilePaymentView).applyDefaultLayout();
        }
        return true;
    }

    /**
     * getPersonaCount falls back to 1 when data is missing, which keeps this false.
     */
    public static boolean canSwitchProfiles() {
        return canAddPersona() && getPersonaCount() > 1;
    }

    /**
     * Does nothing unless the announcement has content and the activity is alive. When the
     * announcement supplies buttons, the first label fills the cancel slot and the confirm label
     * becomes null. The callback runs only on confirm, and dismissal does nothing.
     * setCancelable(false) means back or outside taps do not close the dialog.
     */
    public static void showAnnouncement(Activity activity, Announcement announcement, VoidCallback callback) {
        if (AnnouncementHandler.hasContent(announcement) && activity != null && !activity.isFinishing()) {
            String title = announcement.getTitle();

            String body = announcement.getBody();

            String cancelButton = activity.getString(R.string.yes);

            String confirmButton = activity.getString(R.string.no);

            if (announcement.getButtons() != null && announcement.getButtons().size() > 0) {
                cancelButton = announcement.getButtons().get(0).getLabel();

                confirmButton = null;
            }

            AddProfileDialog dialog = new AddProfileDialog(activity, title, body, confirmButton, cancelButton, new AddProfileDialog.ProfileConfirmCallback() {
                @Override
                public void onConfirmed() {
                    if (callback != null) {
                        callback.execute();
                    }
                }

                @Override
                public void onDismiss() {
                }
            });

            dialog.setCancelable(false);

            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Walks the account down to the persona list, recording a message through the exception
     * handler at each missing level and returning null. It then returns the persona whose id
     * equals the active persona id, or null when none matches. Each persona id must be non-null,
     * because equals is called on it.
     */
    @Nullable
    public static PersonaInfo getActivePersona() {
        ExceptionHandlerWrapper crashlytics = ViaRiderApplication.getInstance2().getExceptionHandler();
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile == null) {
            crashlytics.logMessage(1, "Profile Utils", "getActivePersona() GetAccountResponse is null");
            return null;
        }

        if (userProfile.getPersonas() == null) {
            crashlytics.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas() == null");
            return null;
        }

        if (userProfile.getPersonas().getPersonas() == null){
            crashlytics.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas().getPersonas() == null");
            return null;
        }

        Long activePersonaId = userProfile.getPersonas().getActivePersonaId();
        for (PersonaInfo personaInfo : userProfile.getPersonas().getPersonas()) {
            if (personaInfo.getPersonaId().equals(activePersonaId)) {
                return personaInfo;
            }

            crashlytics.logMessage(1, "Profile Utils", "getActivePersona() active persona not found");
        }
        return null;
    }

    /**
     * Without a persona list, it binds only when the account holds more than one payment method,
     * and then it uses the method flagged as default on the account. An empty list passes true as
     * the single-persona flag, while a null list passes false. With personas present, it binds the
     * active persona, and the layout mode is true only when there are several personas.
     */
    public static void bindProposalPaymentView(@NonNull Context context, @NonNull ProposalProfilePaymentView paymentView) {
        if (paymentView == null) {
            return;
        }

        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile == null) return;

        Personas personas = userProfile.getPersonas();

        if(personas == null || personas.getPersonas() == null || personas.getPersonas().isEmpty()){
            // With exactly one payment method on the account, nothing is bound on this path.
            if (userProfile.getRiderAccount().getPaymentMethodDetails() != null && userProfile.getRiderAccount().getPaymentMethodDetails().size() > 1) {
                PaymentMethodDetails activePaymentMethodInfo = getDefaultPaymentMethodOf(userProfile.getRiderAccount());

                if (activePaymentMethodInfo != null) {
                    paymentView.setPayingWithState(personas != null && personas.getPersonas() != null && personas.getPersonas().size() <= 1, activePaymentMethodInfo.getPaymentMethod());
                    paymentView.setPrimaryPaymentLogoVisible(true);

                    if (PaymentMethodType.GOOGLE_PAY.equals(activePaymentMethodInfo.getPaymentMethod())) {
                        paymentView.setPrimaryPaymentMethodLogo(getPaymentIconResId(activePaymentMethodInfo, true, false));
                        paymentView.setPaymentMethodInfoVisible(false);
                        paymentView.setPaymentMethodNameVisible(false);
                    } else if (PaymentMethodType.CASH.equals(activePaymentMethodInfo.getPaymentMethod())) {
                        paymentView.setPrimaryPaymentMethodLogo(getPaymentIconResId(activePaymentMethodInfo, true, false));
                        paymentView.setPaymentMethodInfoVisible(false);
                        paymentView.setPaymentMethodNameVisible(false);
                    } else if (PaymentMethodType.PAYPAL.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.OPAL_PAY.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.VOUCHER.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.APPLE_PAY.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.WALLET.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.SEPA.equals(activePaymentMethodInfo.getPaymentMethod()) ||
                            PaymentMethodType.NRCC.equals(activePaymentMethodInfo.getPaymentMethod())) {
                        paymentView.loadPrimaryLogo(getPaymentIconResId(activePaymentMethodInfo, true, false), activePaymentMethodInfo.getSmallIconUrl());
                        paymentView.setPaymentMethodInfoVisible(false);
                        paymentView.setPaymentMethodNameVisible(false);
                    } else {
                        if (activePaymentMethodInfo.getViewableCardDetails() != null) {
                            ViewableCardDetails cardDetails = activePaymentMethodInfo.getViewableCardDetails();

                            if (!TextUtils.isEmpty(cardDetails.getLastFourDigits())) {
                                // Unlike the persona path, the digits are shown without the
                                // profile_cc_star prefix.
                                paymentView.setPaymentMethodInfo(cardDetails.getLastFourDigits());
                                paymentView.setPaymentMethodInfoVisible(true);
                            } else {
                                paymentView.setPaymentMethodInfoVisible(false);
                            }

                            if (cardDetails.getCreditCardType() != null) {
                                paymentView.setPaymentMethodName(context.getString(cardDetails.getCreditCardType().getCardNameId()));
                                paymentView.setPaymentMethodNameVisible(true);
                            } else {
                                paymentView.setPaymentMethodNameVisible(false);
                            }

                            paymentView.loadPrimaryLogo(getPaymentIconResId(activePaymentMethodInfo, true, false), activePaymentMethodInfo.getSmallIconUrl());

                            // This runs after the card-type name is set, so a non-empty CCName
                            // replaces it, for example a corporate card name over the card-type
                            // name.
                            if (!TextUtils.isEmpty(cardDetails.getCCName())) {
                                paymentView.setPaymentMethodName(cardDetails.getCCName());
                            }
                        }
                    }
                }
            }

            return;
        }

        logger.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
        PersonaInfo activePersonaInfo = getActivePersona();

        if(activePersonaInfo == null){
            logger.debug("RIDER_PROFILE, active persona is NULL");
            // With personas present but no active one, only the layout mode is reset and no
            // payment data is bound.
            paymentView.applyLayoutMode(false);
            return;
        }

        boolean isSinglePersona = personas.getPersonas().size() <= 1;
        bindProposalProfileView(context, paymentView, activePersonaInfo, isSinglePersona);
        paymentView.applyLayoutMode(!isSinglePersona);
    }

    /**
     * Missing account or persona data counts as one persona, not zero.
     */
    public static int getPersonaCount() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        return userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null ? userProfile.getPersonas().getPersonas().size() : 1;
    }

    /**
     * getActivePersona() can return null, and the profile id extra is then null.
     */
    private static void startAddPaymentMethodActivity(ViaRiderActivity activity, AccessFromScreenEnum accessFromScreenEnum) {
        // Logs a tap event through the tracker before the screen opens.
        AldabexTracker.logAldabexEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(activity, EditPaymentMethodsActivity.class);

        // Passes the whole stored account response. The request code matches the one used by the
        // web verification path, so both add flows return to the same result handling.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", ObjectUtils.resolveOrNull(() -> getActivePersona().getPersonaId()));
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreenEnum);
        activity.startActivityForResultSlide(intent, 14);
    }

    /**
     * Picks the icon from paymentMethodDetails alone; the two boolean arguments do not change the
     * result. A generic payment method wins first. The listed non-card types use the dark icon for
     * their type and provider. A card with details then checks corporate-only, then commuter
     * benefit, then card type, then a default, so a card that is both corporate-only and
     * commuter-benefit gets the corporate icon. Null details, or a card without details, gives the
     * small add-card drawable.
     */
    public static int getPaymentIconResId(PaymentMethodDetails paymentMethodDetails, boolean pickLogo, boolean isHeaderLogo) {
        if (paymentMethodDetails != null) {
            if (paymentMethodDetails.isGenericPaymentMethod()) {
                return R.drawable.ic_card_generic_payment_dark;
            }

            switch (paymentMethodDetails.getPaymentMethod()) {
                case NRCC:
                case SEPA:
                case WALLET:
                case VOUCHER:
                case APPLE_PAY:
                case PAYPAL:
                case CASH:
                case OPAL_PAY:
                case GOOGLE_PAY:
                case GENERIC_PAYMENT_METHOD:
                    return PaymentMethodIcons.getDarkIcon(paymentMethodDetails.getPaymentMethod(), paymentMethodDetails.getPaymentProviderType());
                default:
                    if (paymentMethodDetails.getViewableCardDetails() != null) {
                        ViewableCardDetails cardDetails = paymentMethodDetails.getViewableCardDetails();
                        if (cardDetails.isCorporateOnly()) {
                            return R.drawable.ic_card_corporate_dark;
                        } else if (cardDetails.isCommuterBenefit()) {
                            return R.drawable.ic_card_cb_dark;
                        } else if (cardDetails.getCreditCardType() != null) {
                            return PaymentMethodIcons.getCardIcon(cardDetails.getCreditCardType());
                        } else {
                            return R.drawable.ic_card_default_dark;
                        }
                    }
                    break;
            }
        }

        return R.drawable.ic_add_card_small;
    }

    private static void startWebPaymentVerification(ViaRiderActivity activity, WebVerificationResponse verificationResponse, AccessFromScreenEnum accessFromScreenEnum) {
        // The WebPaymentSession that carries the access screen is stored in the SessionManager
        // singleton before the web screen is launched.
        SessionManager.getInstance().setSession(new WebPaymentSession(accessFromScreenEnum));
        WebPaymentsIntentBuilder builder = new WebPaymentsIntentBuilder();
        builder.setHost(activity);
        builder.setVerificationResponse(verificationResponse);
        // This requires an active persona. A null persona
        // throws here.
        builder.setPaymentProfileId(getActivePersona().getPersonaId());
        builder.setAccessFromScreen(accessFromScreenEnum);
        activity.startActivityForResultSlide(builder.build(), 14);
    }

    /**
     * Returns 0 when the account or its list is missing, which hasMultipleProfiles treats as no
     * extra payment methods.
     */
    public static int getPaymentMethodCount() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        return userProfile != null && userProfile.getRiderAccount() != null && userProfile.getRiderAccount().getPaymentMethodDetails() != null ? userProfile.getRiderAccount().getPaymentMethodDetails().size() : 0;
    }

    public static void sendProfileRequest(ViaRiderActivity activity, RiderProfile profile, ProfileUpdateListener listener) {
        // The activity's city id is passed as the second argument of sendProfileRequestWithClient.
        sendProfileRequestWithClient(activity.getCredentialsOrNull(), activity.getCityId(), activity.getClientInfo(), profile, listener);
    }

    /**
     * Uses the isDefault flag on the account's methods, while getActivePaymentMethod follows the
     * active persona's default method id; the two can differ.
     */
    public static PaymentMethodDetails getDefaultPaymentMethod() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        return userProfile != null ? getDefaultPaymentMethodOf(userProfile.getRiderAccount()) : null;
    }

    public static void sendProfileRequestWithClient(WhoAmI whoAmI, Long profileId, ClientInfo clientInfo, RiderProfile profile, ProfileUpdateListener listener) {
        // Success and failure are routed to the listener's onUpdateSuccess and onError.
        new UpdateProfilePhoneRequest(whoAmI, profileId, profile, clientInfo, listener::onUpdateSuccess, listener::onError).send();
    }

    /**
     * Returns the first method flagged default in list order, or null when the account, the list
     * or any flagged entry is missing.
     */
    @Nullable
    public static PaymentMethodDetails getDefaultPaymentMethodOf(RiderAccount account) {
        if (account != null && account.getPaymentMethodDetails() != null && !account.getPaymentMethodDetails().isEmpty()) {
            List<PaymentMethodDetails> paymentMethods = account.getPaymentMethodDetails();

            for (PaymentMethodDetails details : paymentMethods) {
                if (details.isDefault()) {
                    return details;
                }
            }
        }

        return null;
    }

    /**
     * Returns -1 when no persona matches or the match has no default method. profileId must be
     * non-null, because equals is called on it.
     */
    public static long getDefaultPaymentMethodId(Long profileId) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null) {
            List<PersonaInfo> personas = userProfile.getPersonas().getPersonas();

            for (PersonaInfo persona : personas) {
                if (profileId.equals(persona.getPersonaId())) {
                    if (persona.getDefaultPaymentMethodId() != null) {
                        return persona.getDefaultPaymentMethodId();
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Cycles through personas in list order. For [A, B, C], an active B gives C, while an active
     * C, or an active id that is not in the list, wraps to A. Fewer than two personas gives null.
     */
    public static PersonaInfo getNextPersona() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile == null || userProfile.getPersonas() == null) {
            return null;
        }

        Personas personas = userProfile.getPersonas();

        if (personas.getPersonas() != null && personas.getPersonas().size() > 1) {
            boolean getNextPersona = false;

            Long activeId = personas.getActivePersonaId();

            for (PersonaInfo persona : personas.getPersonas()) {
                if (getNextPersona) {
                    return persona;
                }

                if (persona.getPersonaId().equals(activeId)) {
                    getNextPersona = true;
                }
            }

            return personas.getPersonas().get(0);
        }

        return null;
    }

    /**
     * Matches by equals on each entry's id, so a null paymentMethodId finds nothing and returns
     * null; every entry must have a non-null id.
     */
    public static PaymentMethodDetails getPaymentMethodById(Long paymentMethodId) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getRiderAccount() != null && userProfile.getRiderAccount().getPaymentMethodDetails() != null) {
            List<PaymentMethodDetails> paymentMethods = userProfile.getRiderAccount().getPaymentMethodDetails();

            for (PaymentMethodDetails details : paymentMethods) {
                if (details.getId().equals(paymentMethodId)) {
                    return details;
                }
            }
        }

        return null;
    }

    /**
     * Falls back to the localized name of the method's type when the method has no name of its
     * own.
     */
    public static String getPaymentMethodDisplayName(PaymentMethodDetails paymentMethodDetails) {
        String displayName = paymentMethodDetails.getName();
        return TextUtils.isEmpty(displayName) ? ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodDetails.getPaymentMethod().getPaymentMethodName()) : displayName;
    }

    public static String getPaymentMethodInfoName(PaymentMethodInfo paymentMethodInfo) {
        return TextUtils.isEmpty(paymentMethodInfo.getName()) ? ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodInfo.getPaymentMethodType().getPaymentMethodName()) : paymentMethodInfo.getName();
    }

    /**
     * Returns the first non-empty name among the account's methods of this type, and otherwise the
     * localized type name. For example, with two wallets, the first unnamed and the second named
     * "Work", it returns "Work".
     */
    public static String getPaymentMethodTypeName(PaymentMethodType paymentMethodType) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getRiderAccount() != null) {
            List<PaymentMethodDetails> paymentMethods = userProfile.getRiderAccount().getPaymentMethodDetails();

            for (PaymentMethodDetails details : paymentMethods) {
                if (paymentMethodType.equals(details.getPaymentMethod())) {
                    if (!TextUtils.isEmpty(details.getName())) {
                        return details.getName();
                    }
                }
            }
        }

        return ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodType.getPaymentMethodName());
    }

    /**
     * Returns the first persona of the type in list order; each persona must have a non-null type.
     */
    public static PersonaInfo getPersonaByType(PersonaType personalType) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null) {
            List<PersonaInfo> personas = userProfile.getPersonas().getPersonas();

            for (PersonaInfo persona : personas) {
                if (persona.getPersonaType().equals(personalType)) {
                    return persona;
                }
            }
        }

        return null;
    }

    public static PersonaInfo getPersonaById(Long personalId) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null) {
            List<PersonaInfo> personas = userProfile.getPersonas().getPersonas();

            for (PersonaInfo persona : personas) {
                if (persona.getPersonaId().equals(personalId)) {
                    return persona;
                }
            }
        }

        return null;
    }

    @Nullable
    public static PaymentMethodDetails getActivePaymentMethod() {
        // Returns null when there is no active persona or its default method id does not resolve.
        return getPersonaPaymentMethod(getActivePersona());
    }

    public static PaymentMethodDetails getPersonaPaymentMethod(PersonaInfo personaInfo) {
        return personaInfo != null ? getPaymentMethodById(personaInfo.getDefaultPaymentMethodId()) : null;
    }

    /**
     * Builds at most two items: personal first, then business. Placeholders with null ids stand in
     * for missing personas, and the last self or corporate persona in the list fills the business
     * slot. For example, with isNoneAllowed set and a business persona without a payment method,
     * the personal item is left out and only the business item can appear.
     */
    public static ArrayList<ProfileItem> getProfileItems(boolean isNoneAllowed) {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        ArrayList<ProfileItem> profileItems = new ArrayList<>();

        if (null != userProfile) {
            ProfileItem personalProfile = new ProfileItem(null, new PersonaInfo(null, null, null, PersonaType.PERSONAL, null, null));
            ProfileItem selfBusinessProfile = new ProfileItem(null, new PersonaInfo(null, null, null, PersonaType.SELF_BUSINESS, null, null));

            Personas personas = userProfile.getPersonas();

            if (null != personas
                    && null != personas.getPersonas()) {
                for (PersonaInfo personaInfo : personas.getPersonas()) {
                    PaymentMethodDetails paymentMethodDetails = getPersonaPaymentMethod(personaInfo);

                    if(personaInfo.getPersonaType() == PersonaType.PERSONAL) {
                        personalProfile = new ProfileItem(paymentMethodDetails, personaInfo);
                    } else if(personaInfo.getPersonaType() == PersonaType.SELF_BUSINESS || personaInfo.getPersonaType() == PersonaType.CORPORATE_BUSINESS){
                        selfBusinessProfile = new ProfileItem(paymentMethodDetails, personaInfo);
                    }
                }
            }

            // The personal item is rebuilt here with the same persona id and a null default method
            // id; the contact email is added only when isNoneAllowed is set.
            if (personalProfile.getPaymentMethodDetails() == null && userProfile.getRiderAccount() != null) {
                String email = isNoneAllowed && userProfile.getRiderAccount().getRiderProfile() != null && userProfile.getRiderAccount().getRiderProfile().getContact() != null ? userProfile.getRiderAccount().getRiderProfile().getContact().getEmail() : null;
                personalProfile = new ProfileItem(personalProfile.getPaymentMethodDetails(), new PersonaInfo(personalProfile.getPersonaInfo().getPersonaId(), email, personalProfile.getPaymentMethodDetails() != null ? personalProfile.getPaymentMethodDetails().getId() : null, PersonaType.PERSONAL, null, null));
            }

            if(!isNoneAllowed || selfBusinessProfile.getPaymentMethodDetails() != null) {
                profileItems.add(personalProfile);
            }

            // The business item is added only when personas are supported, so the result can be
            // empty.
            if(ProfileUtils.canAddPersona()){
                profileItems.add(selfBusinessProfile);
            }
        }

        return profileItems;
    }

    /**
     * True as soon as any persona is self-business or corporate-business.
     */
    public static boolean hasBusinessPersona() {
        GetAccountResponse userProfile = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();

        if (userProfile != null && userProfile.getPersonas() != null && userProfile.getPersonas().getPersonas() != null) {
            List<PersonaInfo> personas = userProfile.getPersonas().getPersonas();

            for (PersonaInfo persona : personas) {
                if (persona.getPersonaType() == PersonaType.CORPORATE_BUSINESS || persona.getPersonaType() == PersonaType.SELF_BUSINESS) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isOtherPersona(@Nullable Long profileId) {
        // A missing active persona gives a null id, which makes the result false.
        Long activeProfileId = ObjectUtils.resolveOrNull(() -> getActivePersona().getPersonaId());

        return profileId != null && activeProfileId != null && !profileId.equals(activeProfileId);
    }

    public static boolean isNewBusinessFlow(ProfilesFlow profilesFlow) {
        return profilesFlow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || profilesFlow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    /**
     * An empty list gives false, and so does a single method when a corporate persona exists. Two
     * or more methods always give true. The account and the rider account are dereferenced without
     * checks.
     */
    public static boolean hasPaymentMethodsToShow() {
        List<PaymentMethodDetails> paymentMethodDetailsList = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse().getRiderAccount().getPaymentMethodDetails();
        return !ListUtils.isEmpty(paymentMethodDetailsList) && (paymentMethodDetailsList.size() != 1 || !ProfileUtils.hasCorporatePersona());
    }

    /**
     * A payment event counts as business only when its ride details name a self-business or
     * corporate-business persona; missing details give false.
     */
    public static boolean isBusinessEvent(PaymentEvent event) {
        return event != null && event.getRideHistoryDetails() != null && (PersonaType.CORPORATE_BUSINESS.equals(event.getRideHistoryDetails().getPersonaType()) || PersonaType.SELF_BUSINESS.equals(event.getRideHistoryDetails().getPersonaType()));
    }

    public static boolean hasCorporatePersona() {
        return getPersonaByType(PersonaType.CORPORATE_BUSINESS) != null;
    }

    /**
     * True only for the three EDIT_*_PAYMENT_METHODS constants; null gives false.
     */
    public static boolean isEditPaymentMethodsFlow(ProfilesFlow profileType) {
            return profileType == ProfilesFlow.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS
                    || profileType == ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS
                    || profileType == ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
    }
}
