/*
 * A pickup-confirmation button bound to IdleViewModel2, with a state-dependent background built
 * from seasonal colours. The init block builds a list of (state attribute, colour) pairs and hands
 * it to SeasonalConfigRepository for the drawable. observeViewModel passes the LiveData to the
 * layout binding.
 */
package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import app.viewmodel.BaseCustomView
import hall.georgia.R
import java.util.ArrayList
import via.rider.configurations.CustomColor
import via.rider.databinding.ButtonBinding
import via.rider.repository.SeasonalConfigRepository
import via.rider.viewmodel.IdleViewModel2
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper

class OriginConfirmButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseCustomView<ButtonBinding, IdleViewModel2>(context, attrs, defStyleAttr) {

    init {
        // Entries are added in this order: pressed, then the negated enabled attribute with the
        // disabled colour, then the -1 entry with the plain pickup colour.
        val pickupStates = object : ArrayList<Pair<Int, CustomColor>>() {
            init {
                add(Pair(android.R.attr.state_pressed, CustomColor.PRIMARY_PICKUP_PRESSED))
                add(Pair(-android.R.attr.state_enabled, CustomColor.PRIMARY_DISABLED))
                add(Pair(-1, CustomColor.PRIMARY_PICKUP))
            }
        }
        binding.btnSetPickup.background = SeasonalConfigRepository.getInstance()
                .getButtonColoredStateListDrawable(context, pickupStates)
    }

    override fun observeViewModel(viewModel: MutableLiveData<IdleViewModel2>?) {
        binding.setViewModel(viewModel)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.layout_origin_confirm_button_view
    }

    override fun getDimensions(): List<Dimension>? = DimensionsHelper.getDimensions(this)
}
