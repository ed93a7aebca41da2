/*
 * Shows a floating bubble whose layout is data-bound to a LiveData of IdleViewModel. On view
 * setup, it hands its container layout to AccessibilityUtils for TalkBack handling.
 * DimensionsHelper supplies the dimensions this view reports.
 */
package via.rider.refactoring.components

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.MutableLiveData
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.databinding.ContactBinding
import via.rider.infra.utils.AccessibilityUtils
import via.rider.viewmodel.IdleViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper

class PickupDropoffFloatingBubble @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseCustomView<ContactBinding, IdleViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int =
        R.layout.pickup_dropoff_floating_bubble_layout


    override fun initViews() {
        val containerLayout = binding.llPickupDropoffFloatingBubbleContainer
        AccessibilityUtils.changeTalkBackViewClassNameToButton(containerLayout)
    }

    override fun observeViewModel(viewModelLiveData: MutableLiveData<IdleViewModel>) {
        binding.setViewModel(viewModelLiveData)
    }

    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }

}
