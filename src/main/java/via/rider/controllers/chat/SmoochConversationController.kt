/*
 * Receives Smooch conversation and message callbacks and turns them into ChatEvents analytics
 * calls and into SmoochConversationEventType notifications for the optional Listener. The message
 * hooks return the message unchanged, so the controller only observes. Display, reset and hide
 * reach the listener, while sending, incoming agent messages and connection changes go to
 * analytics.
 */
package via.rider.controllers.chat

import io.smooch.core.Conversation
import io.smooch.core.ConversationDelegateAdapter
import io.smooch.core.ConversationDetails
import io.smooch.core.Message
import io.smooch.core.MessageModifierDelegate
import io.smooch.core.SmoochConnectionStatus
import via.rider.infra.logging.ViaLogger

class SmoochConversationController(
    private val listener: Listener?,
) : ConversationDelegateAdapter(),
    MessageModifierDelegate {
    fun interface Listener {
        fun onEvent(type: SmoochConversationEventType)
    }

    enum class SmoochConversationEventType {
        CHAT_MESSAGE_RESET,
        CHAT_CONVERSATION_HIDDEN,
        CHAT_WILL_DISPLAY_MESSAGE,
    }

    private val chatEvents = ChatEvents()

    override fun beforeDisplay(
        conversationDetails: ConversationDetails,
        message: Message,
    ): Message {
        logger.debug("Chat: will display message")
        // The listener is told before the message is handed back untouched.
        listener?.onEvent(SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE)
        return message
    }

    override fun beforeNotification(
        conversationId: String,
        message: Message,
    ): Message {
        logger.debug("Chat: beforeNotification - received notification messages")
        // A notification is logged as an agent message event, with message_type agentMessage.
        chatEvents.logAgentMessage()
        return message
    }

    override fun beforeSend(
        conversationDetails: ConversationDetails,
        message: Message,
    ): Message {
        logger.debug("Chat: will send message")
        chatEvents.logRiderMessage()
        return message
    }

    override fun onMessagesReceived(
        conversation: Conversation,
        messages: List<Message>,
    ) {
        logger.debug("Chat: onMessagesReceived - did receive messages")
        // An empty batch logs nothing. A non-empty batch logs one event no matter how many
        // messages it holds.
        if (messages.isEmpty()) return
        chatEvents.logAgentMessage()
    }

    override fun onMessagesReset(
        conversation: Conversation,
        messages: List<Message>,
    ) {
        logger.debug("Chat: On Message reset")
        listener?.onEvent(SmoochConversationEventType.CHAT_MESSAGE_RESET)
    }

    override fun onSmoochConnectionStatusChanged(status: SmoochConnectionStatus) {
        // Only CONNECTED and DISCONNECTED are logged as analytics; other statuses are written only
        // to the debug log.
        when (status) {
            SmoochConnectionStatus.CONNECTED -> chatEvents.logConnectionState(true)
            SmoochConnectionStatus.DISCONNECTED -> chatEvents.logConnectionState(false)
            else -> logger.debug("Chat: onSmoochConnectionStatusChanged: $status")
        }
    }

    override fun onSmoochHidden() {
        logger.debug("Chat: onSmoochHidden")
        listener?.onEvent(SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN)
    }

    companion object {
        private val logger = ViaLogger.getLogger(SmoochConversationController::class.java)
    }
}
