/*
 * Shows the point of interest chosen for the origin or the destination, picked by the current idle
 * state. bindPoi fills the title and description, plus an optional identifier and an optional link
 * row. A tap on the link row posts a UiAction that opens the URL in a web view. After binding, it
 * calls the registered height observer so the host can read the new height through
 * getBottomSheetPeekHeight.
 */
package via.rider.refactoring.components

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.viewmodel.BaseCustomView
import app.viewmodel.UiAction
import hall.georgia.R
import via.rider.activities.GenericWebViewActivity
import via.rider.databinding.ItemStopBinding
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.UrlUtils
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper

class PoiSelectionView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseCustomView<ItemStopBinding, AddressesViewModel>(context, attrs, defStyleAttr) {

    /**
     * Only one observer is kept; each call to the setter replaces the previous one.
     */
    private var viewHeightChangeObserver: Observer<Void>? = null

    override fun getLayoutResourceId(): Int =
        R.layout.poi_selection_layout


    private fun measureHeight(view: View): Int {
        // Measures at exactly the screen width, with the height capped at the screen height, so
        // the result reflects the content currently bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    fun getBottomSheetPeekHeight(): Int {
        return measureHeight(binding.poiSelectionMain)
    }

    override fun observeViewModel(viewModelLiveData: MutableLiveData<AddressesViewModel>) {
        binding.setViewModel(viewModelLiveData)
    }

    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }


    fun bindPoi() {
        // Requires the view model and its state to be set. The cast throws if the state is not an
        // IdleState, and the !! throws on null.
        val viewState = viewModel!!.state as IdleState<*>?
        val payload = viewState!!.payload
        // A SetOriginState shows the origin POI; any other idle state shows the destination POI,
        // which must not be null.
        val poi = if (viewModel!!.state is SetOriginState<*>) payload.originPoiEntity else payload.destinationPoiEntity


        binding.tvTitle.text = poi!!.title
        binding.tvDescription.text = poi.description
        // The identifier is hidden when empty or whitespace only, and shown otherwise.
        if (!TextUtils.isEmpty(poi.detailedIdentifier) && !TextUtils.isEmpty(poi.detailedIdentifier.trim { it <= ' ' })) {
            binding.tvPoiId.text = poi.detailedIdentifier
            binding.tvPoiId.visibility = View.VISIBLE
        } else {
            binding.tvPoiId.visibility = View.GONE
        }
        val url = poi.linkUrl
        val linkTitle = poi.linkTitle
        if (!TextUtils.isEmpty(url)) {
            val textToSet = resources.getString(R.string.go_to)
            // An empty link title falls back to the raw URL, so the label reads the go_to string
            // followed by the URL.
            val textHyperLink = if (TextUtils.isEmpty(linkTitle)) "$textToSet $url" else "$textToSet $linkTitle"
            binding.tvPoiLink.text = textHyperLink
            binding.tvPoiLink.setOnClickListener { view ->
                if (UrlUtils.isValidUrl(url)) {
                    viewModel!!.postAction(UiAction("start_activity", IntentViewActionPayload(object : Intent(getContext(), GenericWebViewActivity::class.java) {
                        init {
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                            // An empty link title falls back to the app name as the screen title.
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", if (TextUtils.isEmpty(linkTitle)) context.getString(R.string.app_name) else linkTitle)
                        }
                    },
                            19)))
                } else {
                    logger.error("Couldn't open link, url is invalid: $url")
                }
            }
            binding.tvPoiLink.visibility = View.VISIBLE
        } else {
            binding.tvPoiLink.visibility = View.GONE
        }
        // Runs after every visibility change above, so a measure taken by the observer includes
        // the rows just shown or hidden.
        viewHeightChangeObserver?.onChanged(null)
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        this.viewHeightChangeObserver = observer
    }

    companion object {
        private val logger = ViaLogger.getLogger(PoiSelectionView::class.java)
    }
}
