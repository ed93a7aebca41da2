/*
 * A passenger counter with add and remove buttons, driven by AddressesViewModel. On every non-null
 * view model change it re-reads canAddPassenger and canRemovePassenger and enables or disables the
 * two buttons to match, while the binding receives the LiveData for layout expressions. The
 * container is clickable and focusable, but its accessibility delegate strips the click action.
 * The two inner buttons are re-labelled as buttons for TalkBack.
 */
package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.MutableLiveData
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.databinding.PassengersBubbleBindingBase
import via.rider.infra.utils.AccessibilityUtils
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper

class AddRemovePassengersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) :
        BaseCustomView<PassengersBubbleBindingBase, AddressesViewModel>(context, attrs, defStyleAttr) {

    init {
        // The container takes accessibility focus; NonClickableDelegate then hides the click
        // action these flags would otherwise report.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        ViewCompat.setAccessibilityDelegate(this, NonClickableDelegate())
        AccessibilityUtils.changeTalkBackViewClassNameToButton(binding.flAddPassengerBtn)
        AccessibilityUtils.changeTalkBackViewClassNameToButton(binding.flRemovePassengerBtn)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.add_remove_passengers_layout
    }

    /**
     * Disabling also makes the button non-clickable, but it is kept focusable so accessibility
     * focus can still reach it while disabled.
     */
    private fun setAddPassengersBtnEnabled(isEnabled: Boolean) {
        binding.flAddPassengerBtn.isEnabled = isEnabled
        binding.flAddPassengerBtn.isClickable = isEnabled
        binding.flAddPassengerBtn.isFocusable = true
    }

    private fun setRemovePassengersBtnEnabled(isEnabled: Boolean) {
        binding.flRemovePassengerBtn.isEnabled = isEnabled
        binding.flRemovePassengerBtn.isClickable = isEnabled
        binding.flRemovePassengerBtn.isFocusable = true
    }

    override fun observeViewModel(viewModel: MutableLiveData<AddressesViewModel>?) {
        binding.setViewModel(viewModel)
    }

    override fun onViewModelChanged(viewModel: AddressesViewModel?) {
        super.onViewModelChanged(viewModel)
        // A null view model leaves both buttons in whatever state they already had.
        if (null != viewModel) {
            setAddPassengersBtnEnabled(viewModel.canAddPassenger())
            setRemovePassengersBtnEnabled(viewModel.canRemovePassenger)
        }
    }

    /**
     * Runs the default node setup first, then removes the click action and the clickable flag from
     * the node reported for the host view.
     */
    private class NonClickableDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
            info.isClickable = false
        }
    }

    override fun getDimensions(): List<Dimension>? = DimensionsHelper.getDimensions(this)

}
