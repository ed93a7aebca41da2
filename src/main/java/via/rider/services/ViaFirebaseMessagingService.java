/*
 * Receives Firebase push messages and tokens and splits them between Leanplum and the Smooch chat
 * SDK. Messages whose data carries an lp_message key go to the Leanplum superclass, after their
 * _lpx payload is rewritten to open a URL tagged with app_launch_from_push_notification=true. All
 * other messages go to Smooch FcmService, but only when a Sunshine chat account key is stored. New
 * tokens are saved to the credentials repository and passed to Smooch under the same key
 * condition. Failures are logged and reported to the application exception handler instead of
 * propagating.
 */
package via.rider.services;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import hall.georgia.R;

import io.smooch.core.FcmService;
import io.smooch.core.Smooch;

import java.util.Map;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.locator.RepositoryProvider;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CredentialsRepository;

public class ViaFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaFirebaseMessagingService.class);

    /**
     * Built in the constructor from the application instance and read only for the error log in
     * forwardToSunshineChat. The account-key checks go through RepositoryProvider instead.
     */
    private CredentialsRepository credentialsRepository;

    public ViaFirebaseMessagingService() {
        super();
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        credentialsRepository = new CredentialsRepository(app);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as unset, so either one makes this return false.
     */
    private boolean isChatAccountKeySet() {
        return !TextUtils.isEmpty(
                RepositoryProvider.getInstance().getCredentialsRepository().getSunshineChatAccountKey()
        );
    }

    private void forwardToSunshineChat(@Nullable RemoteMessage message) {

        // With a null message or no account key, the message is logged and dropped, and nothing
        // reaches Smooch.
        if (message == null || !isChatAccountKeySet()) {
            logger.error("MessagingService: unable to process Sunshine Conversations message, account key = "
                    + credentialsRepository.getSunshineChatAccountKey());
            return;
        }

        Map<String, String> data = message.getData();

        logger.debug("Calling FcmService.triggerSmoochNotification");

        FcmService.triggerSmoochNotification(data, getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        logger.debug("MessagingService, message received ");

        // Only the presence of the lp_message key decides the route; its value is never read.
        Boolean isLPMessage = ObjectUtils.resolveOrElse(
                () -> message.getData().containsKey("lp_message"), false);

        if (isLPMessage) {
            logger.debug("MessagingService, LP message received");

            Map<String, String> data = message.getData();
            if (data.containsKey("_lpx")) {
                String lpx = data.get("_lpx");
                if (lpx != null) {
                    try {
                        JSONObject lpxObj = new JSONObject(lpx);
                        if (lpx.contains("Open URL")) {
                            String uri = Uri.parse(lpxObj.getString("URL"))
                                    .buildUpon()
                                    .appendQueryParameter("app_launch_from_push_notification", String.valueOf(true))
                                    .build()
                                    .toString();
                            lpxObj.put("URL", uri);
                            data.put("_lpx", lpxObj.toString());
                        } else if (lpxObj.length() == 1) {
                            lpxObj.put("__name__", "Open URL");
                            getString(R.string.string_app_scheme);
                            lpxObj.put("URL", getString(R.string.string_app_scheme)
                                    + "://default?app_launch_from_push_notification=true");
                            data.put("_lpx", lpxObj.toString());
                        }
                    } catch (Exception e) {
                        logger.error("Failed to parse message", e);
                    }
                }
            }

            super.onMessageReceived(message);
        } else {
            // Throwable is caught so that a chat SDK failure is logged and reported instead of
            // escaping the message callback.
            try {
                logger.debug("MessagingService, ZD message received");
                forwardToSunshineChat(message);
            } catch (Throwable e) {
                logger.error("MessagingService, can't send message to ZD SDK", e);
                ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved to the repository before the key check, so it is kept even when no
        // chat account key is set yet.
        super.onNewToken(token);
        logger.debug("MessagingService: new token = " + token);

        RepositoryProvider.getInstance().getCredentialsRepository().setSunshineChatPushToken(token);
        try {
            if (isChatAccountKeySet()) {
                logger.debug("Calling Smooch.setFirebaseCloudMessagingToken");
                Smooch.setFirebaseCloudMessagingToken(token);
            } else {
                logger.error("MessagingService: can not set token to Chat, account key is empty");
            }
        } catch (Throwable t) {
            logger.error("MessagingService: can't set new token = " + token, t);
            ViaRiderApplication.getInstance().getExceptionHandler().logException(t);
        }
    }
}
