/*
 * Read-only dialog settings that can only be made through Builder, because the constructor is
 * private; builder() is @JvmStatic, so Java callers reach it as a static method. A builder left
 * untouched yields a null message and button text, no listener, and cancelable false.
 */
package via.rider.dialog.data

import android.content.DialogInterface

/**
 * What the screen needs to show an error dialog: message, whether it can be cancelled, and the
 * positive button's text and listener.
 */
class ErrorDialogData private constructor(
    val message: String?,
    val cancelable: Boolean,
    val positiveButtonText: String?,
    val positiveButtonListener: DialogInterface.OnClickListener?
) {

    class Builder {
        private var message: String? = null
        private var cancelable = false
        private var positiveButtonText: String? = null
        private var positiveButtonListener: DialogInterface.OnClickListener? = null

        /**
         * Each setter returns the builder through apply, so calls chain and may repeat, with the
         * last value winning.
         */
        fun message(message: String?) = apply { this.message = message }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun positiveButtonText(text: String?) = apply { positiveButtonText = text }

        fun positiveButtonListener(listener: DialogInterface.OnClickListener?) = apply { positiveButtonListener = listener }

        fun build() = ErrorDialogData(message, cancelable, positiveButtonText, positiveButtonListener)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
