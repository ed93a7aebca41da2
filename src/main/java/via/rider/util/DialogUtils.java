/*
 * Shows the app's alert and announcement dialogs and starts the add-payment-method flow that the
 * billing announcement can lead to. Most alert helpers first check isActivityAlive, build a
 * MessageDialog, and pass it to one shared static DialogQueue instead of showing it directly. They
 * return that dialog, or null when the activity is not alive. Confirming the billing announcement
 * either opens the card editing screen or calls startAddPaymentMethod, which reads the app
 * configuration to choose between the web payments verification request and the older payment
 * methods screen. The contact-us button of the phone verification error dialog uses ActivityUtils
 * to compress logs and build an email intent, then opens a chooser for it.
 */
package via.rider.util;

import java.util.ArrayList;
import java.util.List;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.c;
import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.MessageDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.dialog.SkipBillingAnnouncementDialog;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.ButtonActionListener;
import via.rider.callbacks.IntentCallback;
import via.rider.callbacks.ProgressListener;
import via.rider.managers.SessionManager;
import via.rider.model.viewModel.AddEditCreditCardViewModel;
import via.rider.receivers.MailIntentBroadcastReceiver;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.util.dialogqueue.DialogQueue;
import via.rider.webpayments.WebPaymentsIntentBuilder;

public class DialogUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(DialogUtils.class);
    /**
     * Single static queue shared by every enqueueing helper in this class, whichever activity they
     * are called from. Each enqueue call is given both the activity and the dialog.
     */
    private static final DialogQueue dialogHelper = new DialogQueue();

    /**
     * Opens the correct flow for handling add payment method requests
     *  @param activity Activity from which the request was initiated
     * @param adyenAddPaymentProgress Progress UI bar
     */
    private static void startAddPaymentMethod(final ViaRiderActivity activity, final View adyenAddPaymentProgress) {
        // Stops when the activity is null or finishing, or when it is a booking screen whose
        // selection is disabled. In that case no request is sent and no progress bar is shown.
        if (!isActivityAlive(activity)) {
            return;
        }

        // resolveOrElse is given false as its fallback, and false leads to the old payment methods
        // screen in the else branch.
        Boolean shouldShowWebPayments = ObjectUtils.resolveOrElse(() -> activity.getRiderConfigurationRepository()
                .getAppConfigurationMap().isWebPaymentProcessor(), false);

        if (shouldShowWebPayments) {
            // new flow
            if (adyenAddPaymentProgress != null) {
                // The progress view stays visible until one of the two callbacks below hides it
                // again.
                adyenAddPaymentProgress.setVisibility(View.VISIBLE);
            }

            // Asks the server for a web verification for the add_payment_method action; the empty
            // string and the null argument are passed as they are. The errors lambda handles
            // failures and the response lambda handles success.
            new WebVerificationRequest(
                    activity.getClientInfo(),
                    "",
                    activity.getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(activity),
                    null,
                    errors -> {
                        if (adyenAddPaymentProgress != null) {
                            adyenAddPaymentProgress.setVisibility(View.GONE);
                        }
                        // The error dialog gets a null listener. It is shown before the error is
                        // logged.
                        activity.showErrorDialog(errors, null);
                        logger.error(DialogUtils.class.getSimpleName() + ".addPaymentMethod.onError", errors);
                    },
                    response -> {
                        if (adyenAddPaymentProgress != null) {
                            adyenAddPaymentProgress.setVisibility(View.GONE);
                        }
                        // Only a non-empty URL starts the web payment screen. A null or empty URL
                        // is handled like a server error.
                        if (!TextUtils.isEmpty(response.getUrl())) {
                            // Listener stored in the session below. Its action turns brand and
                            // token into a PaymentMethodForInit and sends an add-card request for
                            // the active persona, forwarding paymentProfileId and the view to the
                            // view model's success and error handlers.
                            final ButtonActionListener buttonListener = new ButtonActionListener() {
                                @Override
                                public void onActionTriggered(ViaRiderActivity context, String token, String brand,
                                                              boolean rememberme, View v, String paymentProfileId) {
                                    PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(
                                            PaymentMethodType.forValue(brand),
                                            token);
                                    // The view model is scoped to the context activity passed into
                                    // the callback, not to the activity that started the flow.
                                    AddEditCreditCardViewModel addEditCreditCardViewModel = new ViewModelProvider(context).get(AddEditCreditCardViewModel.class);
                                    AddEditCreditCardRequest addCreditCardRequest = new AddEditCreditCardRequest(
                                            context.getCredentialsOrNull(),
                                            context.getCityId(),
                                            context.getClientInfo(),
                                            paymentMethodForInit,
                                            ProfileUtils.getActivePersona().getPersonaId(),
                                            (AddEditCreditCardResponse addCreditCardResponse) ->
                                                    addEditCreditCardViewModel.onAddCardSuccess(
                                                            context, addCreditCardResponse, false, null, paymentProfileId, true, AccessFromScreenEnum.NotAvailable),
                                            (APIError apiError) -> {
                                                addEditCreditCardViewModel.onAddCardError(
                                                        context, apiError, paymentMethodForInit, null, v, paymentProfileId, AccessFromScreenEnum.NotAvailable);
                                            }
                                    );
                                    addCreditCardRequest.send();
                                }

                                @Override
                                public void onDismiss() {
                                    // do nothing
                                }
                            };
                            // Set before the web payment screen is launched, because the listener
                            // is not put into the intent built below.
                            SessionManager.getInstance().setSession(buttonListener);

                            WebPaymentsIntentBuilder webPaymentIntentBuilder = new WebPaymentsIntentBuilder();
                            webPaymentIntentBuilder.setHost(activity);
                            webPaymentIntentBuilder.setVerificationResponse(response);
                            webPaymentIntentBuilder.setPaymentProfileId(ProfileUtils.getActivePersona().getPersonaId());
                            webPaymentIntentBuilder.setAccessFromScreen(AccessFromScreenEnum.NotAvailable);
                            // Request code 14 is also used by startAddPaymentMethodScreen, so
                            // results from either flow arrive under the same code.
                            activity.startActivityForResultSlide(webPaymentIntentBuilder.build(), 14);
                        } else {
                            // error case:
                            showAlert(activity, activity.getString(R.string.error_server));
                        }
                    }).send();
        } else {
            // old web view flow
            startAddPaymentMethodScreen(activity);
        }
    }

    /**
     * Checks if an activity is in a valid state to display UI
     *
     * @param activity Current activity
     * @return True if activity is not finishing, false otherwise
     */
    public static boolean isActivityAlive(Activity activity) {
        // A null or finishing activity is never alive.
        boolean isAlive = activity != null && !activity.isFinishing();

        // Booking screens add one more rule: while their address selection is disabled they count
        // as not alive, so every helper gated by this method shows nothing there.
        if (isAlive && activity instanceof AddressSelectionCallbacks) {
            isAlive = ((AddressSelectionCallbacks) activity).isSelectionEnabled();
        }

        return isAlive;
    }

    /**
     * Finds the base acitivty in case when the context is not an instance of activity and returns it
     *
     * @param context Base activity
     * @return Reference to the base activity
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Removes one ContextWrapper layer per recursive call until an Activity is found. A
            // chain that ends in a context that is neither an Activity nor a wrapper yields null.
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Shows a basic alert dialog with ok button and default listener
     *
     * @param activity Current activity
     * @param message String of message to display in the dialog
     */
    public static MessageDialog showAlert(final Activity activity, final String message) {
        // With a null listener, the OK button has no callback of its own.
        return showAlertWithListener(activity, message, null);
    }

    /**
     * Show basic alert dialog with an ok button and given listener
     *
     * @param activity Current activity
     * @param messageParam String of message for dialog
     * @param listener Listener from dialog
     */
    public static MessageDialog showAlertWithListener(final Activity activity, String messageParam, final DialogInterface.OnClickListener listener) {
        if (isActivityAlive(activity)) {
            String message = messageParam;

            // In RTL mode the message is wrapped by BidiUtils before it is logged and shown, so
            // the log line contains the wrapped text.
            if (BidiUtils.isRtlEnabled(activity)) {
                message = BidiUtils.wrapRtl(message);
            }

            logger.warning("AlertDialog: showing alert dialog with message = " + message);

            MessageDialog messageDialog = new MessageDialog(activity);

            messageDialog.setMessageText(message);
            // The user cannot cancel it, so it goes away only through its button or through
            // dismissDialogs.
            messageDialog.setCancelableByUser(false);
            messageDialog.setPositiveAction(activity.getString(R.string.ok), listener);

            // Queued instead of shown directly, so the returned dialog may not be on screen yet.
            dialogHelper.enqueue(activity, messageDialog);

            return messageDialog;
        }

        // Null when the activity is not alive, and callers must handle that.
        return null;
    }

    /**
     * Show basic alert dialog with a given button and listener
     *
     * @param activity Current activity
     * @param message Dialog message
     * @param okButton Dialog button
     * @param listener Listener callback
     */
    public static MessageDialog showAlertWithButton(final Activity activity, String message, String okButton, final DialogInterface.OnClickListener listener) {
        // Unlike showAlertWithListener, no RTL wrapping is applied, and the button text comes from
        // the caller as is.
        if (isActivityAlive(activity)) {
            logger.warning("AlertDialog: showing alert dialog with message = " + message + "; positive text = " + okButton);

            MessageDialog messageDialog = new MessageDialog(activity);

            messageDialog.setMessageText(message);
            messageDialog.setCancelableByUser(false);
            messageDialog.setPositiveAction(okButton, listener);

            dialogHelper.enqueue(activity, messageDialog);

            return messageDialog;
        }
        return null;
    }

    /**
     * Show basic alert dialog with two buttons and their correspondent listeners
     *
     * @param activity Current activity
     * @param message Dialog message
     * @param positiveButtonText Positive button text
     * @param positiveListener Positive response listener
     * @param negativeButtonText Negative button text
     * @param negativeListener Negative response listener
     * @param isCancelable Whether this dialog is cancelable or not
     */
    public static MessageDialog showAlertWithTwoButtons(Activity activity, String message,
                                                        String positiveButtonText, DialogInterface.OnClickListener positiveListener,
                                                        String negativeButtonText, DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        // Delegates with a null title. In showFullAlert, empty button texts fall back to OK and
        // Cancel.
        return showFullAlert(activity, null, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener, isCancelable);
    }

    /**
     * Show a titled alert dialog with an ok button (no listener)
     */
    public static MessageDialog showTitledAlert(final Activity activity, final String title, final String message, String okButton) {
        return showTitledAlertWithListener(activity, title, message, okButton, null);
    }

    /**
     * Show a titled dialog with a correspondent listener
     *
     * @param activity Current activity
     * @param title Dialog title
     * @param message Dialog message text
     * @param okButton Dialog button text
     * @param listener Dialog button listener
     */
    public static MessageDialog showTitledAlertWithListener(final Activity activity, final String title, final String message, String okButton, final DialogInterface.OnClickListener listener) {
        // Also skipped when the message is null or empty, which returns null even for a live
        // activity.
        if (isActivityAlive(activity) && !TextUtils.isEmpty(message)) {
            logger.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message);

            MessageDialog messageDialog = new MessageDialog(activity);

            messageDialog.setTitleText(title);
            messageDialog.setMessageText(message);
            messageDialog.setCancelableByUser(false);
            messageDialog.setPositiveAction(okButton, listener);

            dialogHelper.enqueue(activity, messageDialog);

            return messageDialog;
        }
        return null;
    }

    /**
     * Show full alert dialog
     *
     * @param activity Current activity
     * @param title Dialog title
     * @param message Dialog message text
     * @param positiveText Positive button text
     * @param positiveListener Positive button listener
     * @param negativeText Negative button text
     * @param negativelistener  Negative button listener
     * @param isCancelable Whether this dialog is cancelable or not
     */
    public static MessageDialog showFullAlert(final Activity activity, final String title, final String message,
                                              final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                              final String negativeText, final DialogInterface.OnClickListener negativelistener, boolean isCancelable) {
        if (isActivityAlive(activity)) {
            logger.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message + "; positive button = " + positiveText + "; negative button = " + negativeText);

            MessageDialog messageDialog = new MessageDialog(activity);

            messageDialog.setTitleText(title);
            messageDialog.setMessageText(message);
            // This is the only builder here that lets the caller choose cancelability; the others
            // fix it to false.
            messageDialog.setCancelableByUser(isCancelable);
            // Null or empty button texts are replaced by OK and Cancel, so both buttons are always
            // set.
            messageDialog.setPositiveAction(TextUtils.isEmpty(positiveText) ? activity.getString(R.string.ok) : positiveText, positiveListener);
            messageDialog.setNegativeAction(TextUtils.isEmpty(negativeText) ? activity.getString(R.string.cancel) : negativeText, negativelistener);

            dialogHelper.enqueue(activity, messageDialog);

            return messageDialog;
        }
        return null;
    }

    /**
     * Explains why the photo needs the camera permission; from names the screen it is shown on.
     */
    public static MessageDialog showPermissionRationale(final Activity activity, String from) {
        // from is only logged. The dialog itself is a plain alert with no listener.
        logger.debug("Permissions: photo permission rationale, screen = " + from);
        return showAlert(activity, activity.getString(R.string.permission_photo_prompt));
    }

    /**
     * User profile options dialog
     */
    public static void showPhotoOptionsDialog(final Activity activity, final PhotoOptionsDialog.PhotoOptionsListener listener, String[] optionsIds) {
        if (isActivityAlive(activity)) {
            String[] options = optionsIds;

            // A null options array falls back to the photo_options_create resource array.
            if (optionsIds == null) {
                options = activity.getResources().getStringArray(R.array.photo_options_create);
            }

            PhotoOptionsDialog dialog = new PhotoOptionsDialog(activity, options, listener);
            // This dialog does not go through the shared queue; it is shown through its own
            // showIfActive.
            dialog.setCancelable(false);
            dialog.showIfActive();
        }
    }

    /**
     * Connection error dialog with default listener
     */
    public static void showConnectionError(@NonNull Activity activity) {
        showConnectionErrorWithListener(activity, null);
    }

    /**
     *  Connection error dialog with given listener
     */
    public static void showConnectionErrorWithListener(final Activity activity, final DialogInterface.OnClickListener listener) {
        if (isActivityAlive(activity)) {
            logger.warning("AlertDialog: showing connection dialog");

            MessageDialog messageDialog = new MessageDialog(activity);

            messageDialog.setMessageText(activity.getResources().getString(R.string.no_connection_error));
            messageDialog.setPositiveAction(activity.getString(R.string.ok), listener);
            messageDialog.setCancelableByUser(false);

            // Queued like the other alerts, but nothing is returned to the caller.
            dialogHelper.enqueue(activity, messageDialog);
        }
    }

    /**
     * Dismisses the dialogs queued for the activity, the one on screen and those still waiting
     *
     * @param activity Current activity
     */
    public static void dismissDialogs(final ViaRiderActivity activity) {
        // The queue is emptied first, so a dismissed dialog does not bring up the next one.
        List<MessageDialog> dialogs = new ArrayList<>(activity.getPendingCallbacks());
        // The loop runs over the copy, not the cleared list, so dismissing a dialog cannot change
        // the list being iterated.
        activity.getPendingCallbacks().clear();
        for (MessageDialog messageDialog : dialogs) {
            messageDialog.dismissIfShowing();
        }
    }

    /**
     * Show a pre-constructed dialog
     * @param activity Current activity
     * @param messageDialog Dialog to show
     */
    public static void showDialogInstance(final Activity activity, MessageDialog messageDialog) {
        // No isActivityAlive check here. The caller's dialog is queued as is, with whatever
        // settings it already has.
        dialogHelper.enqueue(activity, messageDialog);
    }

    /**
     * Builds a billing announcement dialog whose confirm and cancel actions each log an analytics
     * event tagged with the source screen. This dialog is shown directly, not through the shared
     * queue.
     */
    public static void showAnnouncementDialog(ViaRiderActivity activity, Announcement announcement, DefaultAnnouncementDialog.AnnouncementType type, DefaultAnnouncementDialog.AnnouncementCallback callback, View addPaymentProgress) {
        // The source is taken from the first matching screen type, checked in order: booking, ride
        // credit, then Via pass. Other activities log no source entry.
        Map<String,String> properties = new HashMap<>();
        if (activity instanceof AddressSelectionCallbacks) {
            properties.put("source", "booking");
        } else if (activity instanceof RideCreditActivity) {
            properties.put("source", "ride_credit");
        } else if (activity instanceof ViaPassActivity) {
            properties.put("source", "viapass");
        }

        DefaultAnnouncementDialog dialog = new SkipBillingAnnouncementDialog(activity, type, announcement, new DefaultAnnouncementDialog.AnnouncementCallback() {
            @Override
            public void onConfirm() {
                // The caller's callback runs first, before analytics and navigation.
                if (callback != null) {
                    callback.onConfirm();
                }
                // The same map is used by both buttons, so action is added next to the source
                // entry.
                properties.put("action", "billing_page");
                AnalyticsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, properties);

                // Users who already have a personal default payment method or a corporate persona
                // go to the card editing screen. All others start the add-payment-method flow.
                if (ProfileUtils.hasPersonalDefaultPaymentMethod() || ProfileUtils.hasCorporatePersona()) {
                    Intent intent = new Intent(activity, EditCreditCardActivity.class);
                    activity.startActivitySlide(intent);
                } else {
                    startAddPaymentMethod(activity, addPaymentProgress);
                }

            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }

                properties.put("action", "cancel");
                AnalyticsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, properties);
            }
        });

        // The dialog and its callbacks are built even when it is not shown. Besides isFinishing,
        // isDestroyed and isChangingConfigurations are checked here.
        if (AnnouncementHandler.hasContent(announcement) && !activity.isFinishing() && !activity.isDestroyed() && !activity.isChangingConfigurations()) {
            dialog.show();
        }
    }

    public static MessageDialog showPhoneVerificationError(@NonNull Activity activity, @NonNull String contactUsFallbackMessage, @NonNull PhoneVerificationGeneralError generalError, @Nullable ProgressListener contactUsProgressListener, @NonNull DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        // For a dead activity this returns null and shows nothing.
        if (isActivityAlive(activity)) {
            return showAlertWithTwoButtons(activity, generalError.getMessage(), activity.getResources().getString(R.string.verify_phone_contact_us),
                    (dialog, which) -> {
                        if (contactUsProgressListener != null) {
                            contactUsProgressListener.onStart();
                        }
                        String body;
                        // The server's contact-us body is preferred. A missing contact-us object
                        // or an empty body falls back to the caller's message.
                        if (generalError.getContactUs() != null && !TextUtils.isEmpty(generalError.getContactUs().getBody())) {
                            body = generalError.getContactUs().getBody();
                        } else {
                            body = contactUsFallbackMessage;
                        }
                        ActivityUtils.sendEmailAsync(generalError.getContactUs(), body, new IntentCallback() {
                            @Override
                            public void onIntentReceived(Intent intent) {
                                // Uses the same request code 18 and receiver as the chooser built
                                // in ActivityUtils. The sender of this intent is passed to the
                                // chooser and is notified of the app the user picks.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(c.e(),
                                        18,
                                        new Intent(c.e(), MailIntentBroadcastReceiver.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                                String subject = activity.getResources().getString(R.string.contact_via);
                                activity.startActivity(Intent.createChooser(intent, subject, pendingIntent.getIntentSender()));
                                // onFinish is called right after the chooser is started, on the
                                // main thread, because sendEmailAsync posts this callback there.
                                if (contactUsProgressListener != null) {
                                    contactUsProgressListener.onFinish();
                                }
                            }
                        });
                    },
                    activity.getResources().getString(R.string.cancel), dialogInterfaceOnClickListener, false);
        }

        return null;
    }

    /**
     * Opens the payment methods screen
     *  @param activity Activity from which the request was initiated
     */
    private static void startAddPaymentMethodScreen(ViaRiderActivity activity) {
        // A TAP event is logged before the screen opens.
        AldabexTracker.logAldabexEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");

        Intent intent = new Intent(activity, EditPaymentMethodsActivity.class);

        // The extras use the full key strings of EditPaymentMethodsActivity: the active persona
        // id, the stored account response, and NotAvailable as the source screen.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID",
                ProfileUtils.getActivePersona().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", AccessFromScreenEnum.NotAvailable);
        activity.startActivityForResultSlide(intent, 14);
    }

    public static void onPaymentFlowDone(ViaRiderActivity activity) {
    }

}
