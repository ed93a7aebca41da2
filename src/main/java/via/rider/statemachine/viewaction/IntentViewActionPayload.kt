package via.rider.statemachine.viewaction

import android.content.Intent

/**
 * Class to store the intent and the Int request code; equality compares
 * the intent's component and the request code.
 */
class IntentViewActionPayload {

    val intent: Intent
    val requestCode: Int

    /**
     * Constructor of the IntentViewActionPayload.
     * @param intent Intent to be launched, compared by its component.
     * @param requestCode Int with the request code of the intent, compared as well.
     */
    constructor(intent: Intent, requestCode: Int) {
        this.intent = intent
        this.requestCode = requestCode
    }

    fun getLaunchIntent(): Intent {
        return intent
    }

    /**
     * Two payloads are equal when the intents have the same component and the request codes match.
     * Extras, action and data are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This checks the exact runtime class, so a subclass instance never equals a base
        // instance.
        if (other?.javaClass != IntentViewActionPayload::class.java) return false

        other as IntentViewActionPayload

        if (intent.component != other.intent.component) return false
        if (requestCode != other.requestCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = intent.hashCode()
        result = 31 * result + requestCode
        return result
    }

    override fun toString(): String {
        return "IntentViewActionPayload(intent=$intent, requestCode=$requestCode)"
    }

}
