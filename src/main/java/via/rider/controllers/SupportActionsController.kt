/*
 * Opens two support channels for a rider activity: a Smooch chat conversation and a Zendesk help
 * center. Chat needs a non-empty account key; it starts Smooch if needed, hands Smooch an FCM
 * token (the configured token if fetching fails), opens the conversation screen and installs a
 * SmoochConversationController as delegate once. That controller reports events back through
 * onEvent, which sends enrichment notes to the current conversation once, until a reset or hidden
 * event allows it again. The help center path sets up Zendesk with a normalized URL and an
 * anonymous identity from the rider account, opens the help center, and toggles
 * presenterCallbacks: true before opening, then reset at once and false after a delay. The
 * constructor registers the controller with the activity lifecycle and installs the delegates if
 * Smooch is already running.
 */
package via.rider.controllers

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.zendesk.logger.Logger
import hall.georgia.R
import io.reactivex.disposables.Disposable
import io.smooch.core.Conversation
import io.smooch.core.InitializationStatus
import io.smooch.core.Smooch
import io.smooch.core.SmoochCallback
import io.smooch.ui.ConversationActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import via.rider.ViaRiderApplication
import via.rider.activities.ViaRiderActivity
import via.rider.callbacks.ToggleListener
import via.rider.controllers.chat.EnrichmentDataController
import via.rider.controllers.chat.SmoochConversationController
import via.rider.controllers.chat.SmoochConversationController.SmoochConversationEventType
import via.rider.eventbus.event.SmoochChatInitializedEvent
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import zendesk.configurations.Configuration
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.HelpCenterConfiguration
import zendesk.support.guide.ViewArticleActivity
import zendesk.support.request.RequestActivity

class SupportActionsController(
    private val activity: ViaRiderActivity,
    private val presenterCallbacks: ToggleListener
) : BaseEventBusController(), LifecycleObserver, SmoochConversationController.Listener {

    /**
     * Set before the update is sent; it is cleared by a failed update and by reset or hidden
     * events, so the next displayed message tries again.
     */
    private var enrichmentSent = false
    /**
     * Never cleared, so the delegates are installed at most once per controller, whether by the
     * constructor, openChat or the initialized event.
     */
    private var smoochListenersInitialized = false

    private companion object {
        private val logger = ViaLogger.getLogger(SupportActionsController::class.java)
    }

    /**
     * Read through ObjectUtils.resolveOrNull; when that yields null, initZendesk sends empty name
     * and email identifiers.
     */
    private class RiderAccountSupplier : Supplier<RiderAccount> {
        override fun get(): RiderAccount {
            return ViaRiderApplication.getInstance()
                .accountManager
                .accountResponse2
                .riderAccount
        }
    }

    private class FcmTokenCompleteListener : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            // Only a successful, non-null token is handed to Smooch.
            if (task.isSuccessful && task.result != null) {
                logger.debug("Chat: Token received")
                Smooch.setFirebaseCloudMessagingToken(task.result)
            }
        }
    }

    private class FcmTokenFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            logger.error("Chat: Can't get token", exception)
            // If the FCM token cannot be fetched, the configured push token from the credentials
            // repository is given to Smooch instead.
            val configToken = RepositoriesContainer.getInstance().credentialsRepository.sunshineChatPushToken
            Smooch.setFirebaseCloudMessagingToken(configToken)
        }
    }

    private fun enrichConversationData() {
        if (enrichmentSent) {
            logger.info("Chat: Enrichment data already sent")
        } else {
            val conversationId = ObjectUtils.resolveOrNull(ConversationIdSupplier())
            if (!TextUtils.isEmpty(conversationId)) {
                val conversationNotes = EnrichmentDataController.getEnrichmentData()
                // Set before the asynchronous update, so another CHAT_WILL_DISPLAY_MESSAGE while
                // it is in flight does not send the notes again.
                enrichmentSent = true
                Smooch.updateConversationById(
                    conversationId!!,
                    null,
                    null,
                    null,
                    conversationNotes,
                    object : SmoochCallback<Conversation?> {
                        override fun run(response: SmoochCallback.Response<Conversation?>) {
                            if (response.error != null) {
                                logger.error("Chat: Failed to enrich data:" + response.error)
                                // Clearing the flag lets the next displayed message retry the
                                // enrichment.
                                enrichmentSent = false
                            } else {
                                logger.debug("Chat: Successfully enriched data")
                            }
                        }
                    }
                )
            } else {
                // Nothing is sent and the flag stays false, so a later displayed message can try
                // again.
                logger.info("Chat: No conversation ID unable to enrich data")
            }
        }
    }

    private fun initSmoochListeners() {
        if (!smoochListenersInitialized) {
            logger.debug("Chat: Smooch started initListeners")
            // The controller receives this class as its listener, so conversation events come back
            // through onEvent.
            val conversationController = SmoochConversationController(this)
            Smooch.setMessageModifierDelegate(conversationController)
            Smooch.setConversationDelegate(conversationController)
            smoochListenersInitialized = true
            logger.debug("Chat: Successfully initListeners")
        }
    }

    private fun initZendesk(helpCenterURL: String?) {
        if (!TextUtils.isEmpty(helpCenterURL)) {
            logger.debug("SupportCenter: init zendesk")
            Logger.setLoggable(false)
            try {
                val useZendeskLiveKeys = true
                logger.debug("SupportCenter: useZendeskLiveKeys$useZendeskLiveKeys")
                val zendesk = Zendesk.INSTANCE
                zendesk.init(
                    activity,
                    normalizeHelpCenterUrl(helpCenterURL!!),
                    activity
                        .getString(R.string.string_zendesk_app_id),
                    activity
                        .getString(R.string.string_zendesk_oauth_client_id)
                )
                // With no account, both identifiers below are empty strings.
                val riderAccount = ObjectUtils.resolveOrNull(RiderAccountSupplier()) as RiderAccount?
                zendesk.setIdentity(
                    AnonymousIdentity.Builder()
                        .withNameIdentifier(
                            if (riderAccount != null) riderAccount
                                .riderProfile
                                .name
                                .fullName else "")
                        .withEmailIdentifier(if (riderAccount != null) riderAccount
                            .riderProfile
                            .contact.email else "").build()
                )
                Support.INSTANCE.init(zendesk)
            } catch (e: IllegalArgumentException) {
                logger.error("SupportCenter: Invalid zendesk URL: $helpCenterURL", e)
            }
        }
    }

    private fun hasSunshineChatKey(): Boolean {
        return !TextUtils.isEmpty(RepositoriesContainer.getInstance().credentialsRepository.sunshineChatAccountKey)
    }

    private fun isSmoochInitialized(): Boolean {
        val status = Smooch.getInitializationStatus()
        logger.info("Chat: Smooch.getInitializationStatus $status")
        return InitializationStatus.SUCCESS == status
    }

    /**
     * Makes sure the URL ends with a slash and starts with the 'https://' scheme.
     */
    private fun normalizeHelpCenterUrl(url: String): String {
        var helpCenterUrl = url
        if (!helpCenterUrl.endsWith("/")) {
            helpCenterUrl += "/"
        }
        if (!helpCenterUrl.startsWith("https://")) {
            helpCenterUrl = "https://$helpCenterUrl"
        }
        return helpCenterUrl
    }

    private fun showSmoochConversation() {
        // The token is fetched asynchronously; the conversation screen opens without waiting for
        // it.
        val task = FirebaseMessaging.getInstance().token
        task
            .addOnCompleteListener(FcmTokenCompleteListener())
            .addOnFailureListener(FcmTokenFailureListener())
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        ConversationActivity.builder()
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .show(ViaRiderApplication.getInstance().applicationContext)
    }

    private fun showHelpCenter(
        hcCategoryId: Long?,
        requestActivityConfig: Configuration
    ) {
        val builder: HelpCenterConfiguration.Builder = HelpCenterActivity.builder()
            .withCategoriesCollapsed(false)
            .withContactUsButtonVisible(false)
            .withShowConversationsMenuButton(false)
        // With no category id the help center shows its full list of articles.
        if (hcCategoryId != null) {
            builder.withArticlesForCategoryIds(hcCategoryId)
        }
        activity.startActivitySlide(
            builder.intent(
                activity,
                requestActivityConfig,
                ViewArticleActivity.builder()
                    .withContactUsButtonVisible(false)
                    .config()
            )
        )
        // onToggled(false) runs on the main thread 500 ms later, after onReset has already run
        // below.
        toggleAfterDelay(false, 500)
        presenterCallbacks.onReset()
    }

    fun openChat() {
        if (hasSunshineChatKey()) {
            // After initSmoochChat the conversation is shown without checking the status again.
            if (!isSmoochInitialized()) {
                logger.debug("Chat: Was not initialized. ")
                ViaRiderApplication.getInstance().initSmoochChat()
            }
            showSmoochConversation()
            // Safe to call on every openChat, because the flag makes the install happen only once.
            initSmoochListeners()
        } else {
            logger.error("Chat: Chat key is empty")
        }
    }

    /**
     * Always returns null; an empty URL does nothing at all, not even a callback.
     */
    fun openSupportCenter(helpCenterURL: String?, hcCategoryId: Long?): Disposable? {
        logger.debug("SupportCenter: Start zendesk activity")
        if (!TextUtils.isEmpty(helpCenterURL)) {
            presenterCallbacks.onToggled(true)
            initZendesk(helpCenterURL)
            val requestActivityConfig: Configuration = RequestActivity.builder()
                .config()
            showHelpCenter(hcCategoryId, requestActivityConfig)
        }
        return null
    }

    fun toggleAfterDelay(value: Boolean, delay: Long) {
        ActivityUtil.scheduleOnMainThread(
            Runnable { presenterCallbacks.onToggled(value) },
            delay
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSmoochChatInitializedEvent(event: SmoochChatInitializedEvent?) {
        logger.debug("Chat: Received SmoochChatInitializedEvent")
        initSmoochListeners()
    }

    override fun onEvent(eventType: SmoochConversationEventType) {
        when (eventType) {
            // A reset or hidden conversation allows the notes to be sent again on the next
            // displayed message.
            SmoochConversationEventType.CHAT_MESSAGE_RESET, SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN -> enrichmentSent =
                false

            SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE -> enrichConversationData()
            else -> {}
        }
    }

    override fun isEventBusRegistrationEnabled(): Boolean {
        return true
    }

    private class ConversationIdSupplier : Supplier<String> {
        override fun get(): String {
            // The non-null assertion throws a NullPointerException when Smooch has no current
            // conversation.
            return Smooch.getConversation()!!.id
        }
    }

    init {
        // Registers this controller with the activity's lifecycle.
        activity.lifecycle.addObserver(this)
        //Initialize the Smooch listeners for the first time the support activity is created after the app has started.
        if (isSmoochInitialized() && hasSunshineChatKey()) {
            initSmoochListeners()
        }
    }
}
