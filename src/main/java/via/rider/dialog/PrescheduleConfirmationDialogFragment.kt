/*
 * Wraps a PrescheduleConfirmationDialog in a DialogFragment. newInstance puts the ride response
 * into the fragment's arguments under "response" and the listener into a companion field, and
 * onCreateDialog later reads both to build the dialog. That field is shared by every instance, so
 * the latest newInstance or setConfirmationListener call decides which listener each newly created
 * dialog gets.
 */
package via.rider.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduleConfirmationDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast is to a nullable type, so absent arguments or a missing "response" key hand the
        // dialog null instead of throwing.
        val dialog: PrescheduleConfirmationDialog = PrescheduleConfirmationDialog(requireActivity(), arguments?.getSerializable("response") as PrescheduledRecurringRideResponse?, true)
        dialog.setCallback(confirmationListener)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        // Held statically so the dialog created later by the fragment can pick it up
        private var confirmationListener: PrescheduleConfirmationDialog.ConfirmationListener? = null

        @JvmStatic
        fun newInstance(
            prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse,
            confirmationClickListener: PrescheduleConfirmationDialog.ConfirmationListener
        ): PrescheduleConfirmationDialogFragment {
            val fragment = PrescheduleConfirmationDialogFragment()
            val args = Bundle()
            args.putSerializable("response", prescheduledRecurringRideResponse)
            fragment.arguments = args
            setConfirmationListener(confirmationClickListener)
            return fragment
        }

        fun setConfirmationListener(listener: PrescheduleConfirmationDialog.ConfirmationListener?) {
            confirmationListener = listener
        }
    }
}
