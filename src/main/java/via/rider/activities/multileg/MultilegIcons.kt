/*
 * Maps a leg type string to a drawable resource, and fills a route line's icon-or-badge view pair,
 * loading remote icons with Glide. getIconResId is a plain lookup over MultiLegType with a default
 * fallback. bindRouteLegLine decides which of the two views is visible. For remote icons it sends
 * the load through buildIconRequest, so every load shares the same center-crop, no-animation
 * settings. Both public methods are @JvmStatic on the companion, so they are called without an
 * instance.
 */
package via.rider.activities.multileg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.fragments.DrawableTintTarget

class MultilegIcons {
	companion object helper {
		@JvmStatic
		fun getIconResId(type: String?): Int {
			// Types are checked in this order and the first equal string wins; a type equal to
			// none of the ten falls through to the default journey icon.
			if (type == MultiLegType.BUS.type) {
				return MultiLegType.BUS.imageId
			} else if (type == MultiLegType.TRAIN.type) {
				return MultiLegType.TRAIN.imageId
            } else if (type == MultiLegType.COMMUTER_TRAIN.type) {
                return MultiLegType.COMMUTER_TRAIN.imageId
            } else if (type == MultiLegType.HIGH_SPEED_TRAIN.type) {
                return MultiLegType.HIGH_SPEED_TRAIN.imageId
            } else if (type == MultiLegType.LONG_DISTANCE_TRAIN.type) {
                return MultiLegType.LONG_DISTANCE_TRAIN.imageId
            } else if (type == MultiLegType.TRAM.type) {
				return MultiLegType.TRAM.imageId
			} else if (type == MultiLegType.SUBWAY.type) {
				return MultiLegType.SUBWAY.imageId
			} else if (type == MultiLegType.WALKING.type) {
				return MultiLegType.WALKING.imageId
			} else if (type == MultiLegType.VIA.type) {
				return MultiLegType.VIA.imageId
			} else if (type == MultiLegType.ELLIPSIZE.type) {
				return MultiLegType.ELLIPSIZE.imageId
			}
			return R.drawable.ic_default_journey
		}

		/**
		 * Loads against the application instance rather than a view or screen; centerCrop and
		 * dontAnimate make the icon fill the view cropped, with no transition.
		 */
		private fun buildIconRequest(iconUrl: String): RequestBuilder<Drawable> {
			return Glide.with(ViaRiderApplication.getInstance()).load(iconUrl).centerCrop()
					.dontAnimate()
		}

		@JvmStatic
		fun bindRouteLegLine(
				tvRouteLegLineImage: ImageView,
				tvRouteLegLineTitle: MultilegRouteLineBadgeView,
				whitePrimaryColor: Int,
				isExternalRouteLeg: Boolean,
				lineIconUrl: String?,
				lineName: String?) {
			// Without an icon URL the text badge stands in, showing lineName tinted with
			// whitePrimaryColor; when the name is also null or empty the badge is hidden too, so
			// neither view is visible.
			if (lineIconUrl == null || lineIconUrl.isEmpty()) {
				tvRouteLegLineImage.visibility = View.GONE
				tvRouteLegLineTitle.setVisibility(View.VISIBLE)
				if (lineName == null || lineName.isEmpty()) {
					tvRouteLegLineTitle.setVisibility(View.GONE)
				} else {
					tvRouteLegLineTitle.setVisibility(View.VISIBLE)
					tvRouteLegLineTitle.setText(lineName)
					tvRouteLegLineTitle.setBackgroundTint(whitePrimaryColor)
				}
			} else {
				tvRouteLegLineImage.visibility = View.VISIBLE
				tvRouteLegLineTitle.setVisibility(View.GONE)
				// External legs load into a DrawableTintTarget that is given the color and flag,
				// while other legs load straight into the ImageView with no tint applied here.
				if (isExternalRouteLeg) {
					buildIconRequest(lineIconUrl).into(
							DrawableTintTarget(
									tvRouteLegLineImage,
									whitePrimaryColor,
									isExternalRouteLeg
							)
													  )
				} else {
					buildIconRequest(lineIconUrl).into(tvRouteLegLineImage)
				}
			}
		}

	}
}
