/*
 * Turns the current rider trip state into what the map shows while ride proposals are on screen:
 * marker icons, positions and visibility, route polylines and camera moves. On each state entry or
 * payload change, onStateChanged builds a MarkersViewState from the selected proposal, posts it to
 * the LiveData handed in through setMarkersViewState, and then posts a camera update action for
 * proposal states. Marker bubbles are rendered through ProposalMarkerView, and rendering records
 * the pickup and dropoff bitmap sizes in fields that the camera framing methods read later.
 * Because of this, icons are built before the camera is computed in the same state change. Custom
 * pin icons are kept in an LRU cache keyed by icon name, and most state lookups go through resolve
 * helpers that take a default value as their last argument.
 */
package via.rider.viewmodel

import android.animation.ArgbEvaluator
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.viewmodel.DataBindingState
import app.viewmodel.StateResolver.ResolveContext
import app.viewmodel.UiAction
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import hall.georgia.R
import kotlin.math.max
import via.rider.ViaRiderApplication
import via.rider.components.map.ProposalMarkerView
import via.rider.configurations.CustomIcon
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.map.MarkersViewState
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.refactoring.components.CustomMapView.GeodesicLineAction
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.interfaces.MarkersStateInterface
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.BitmapUtils
import via.rider.util.GeoUtils
import via.rider.util.RoutePathBuilder
import via.smvvm.dimensions.DimensionType
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener.StateChangeType

class ProposalMapViewModel(application: Application) : BaseRiderViewModel<BaseRiderTripState<*>>(application) {
    private val screenWidth: Int
    private val screenHeight: Int
    private val maxBubbleWidth: Int
    /**
     * Holds descriptors for CustomIcon pins only, keyed by the enum name; bubble markers from
     * createMarkerDescriptor are rebuilt on every call and never stored here.
     */
    private val bitmapCache: LruCache<String, BitmapDescriptor>
    /**
     * Stays null until setMarkersViewState is called; while it is null, onStateChanged builds and
     * posts no marker state, although camera actions are still posted.
     */
    private var markersViewState: MutableLiveData<MarkersViewState>? = null
    /**
     * Pixel sizes of the last rendered pickup and dropoff bubbles. createMarkerDescriptor sets
     * them, getCustomIconDescriptor resets them to 0 when a plain pin is used instead, and the
     * camera methods read them as extra width and height.
     */
    private var pickupMarkerWidth = 0
    private var pickupMarkerHeight = 0
    private var dropoffMarkerWidth = 0

    init {
        screenWidth = application.resources.displayMetrics.widthPixels
        screenHeight = application.resources.displayMetrics.heightPixels
        bitmapCache = LruCache(CACHE_SIZE)
        // Half of the screen width inside the side paddings, plus the bubble text padding; e.g. a
        // 1080 px screen, 32 px padding and 16 px text padding give (1080 - 64) / 2 + 16 = 524.
        maxBubbleWidth = (screenWidth - application.resources.getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2) / 2 + application.resources.getDimensionPixelOffset(R.dimen.proposal_bubble_text_padding)
    }

    /**
     * Stores the descriptor only when the key is absent, so a repeated icon keeps its existing
     * cache entry.
     */
    private fun cacheIcon(key: String, bitmap: BitmapDescriptor) {
        if (getCachedDescriptor(key) == null) {
            bitmapCache.put(key, bitmap)
        }
    }

    /**
     * Fills an entry for every MarkerType. The icon is created first, so the size fields hold the
     * current bubble sizes before any later camera calculation. MarkerOptions stays null for a
     * type whose location the state does not provide.
     */
    private fun buildMarkersViewState(proposalContainer: RideProposalContainer?): MarkersViewState {
        val result = MarkersViewState()
        for (markerType in MarkerType.values()) {
            result.setMarkerIcon(markerType, createMarkerIcon(markerType, proposalContainer))
            result.setMarkerOptions(markerType, getMarkerLocation(markerType)?.let {
                MarkerOptions().position(it)
            })
            result.setMarkerPosition(markerType, getMarkerPosition(markerType))
            result.setMarkerVisibility(markerType, isMarkerVisible(markerType))
        }
        return result
    }

    /**
     * Screen height minus the state's top and bottom map paddings; each padding counts as 0 when
     * the current state does not implement MarkersStateInterface. For example, 2000 - 800 - 100 =
     * 1100 px.
     */
    private val availableMapHeight: Int
        get() = (screenHeight - resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castStateInterface: MarkersStateInterface<*> -> castStateInterface.getMapPadding(DimensionType.BOTTOM) }, 0).toInt()) - resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castStateInterface: MarkersStateInterface<*> -> castStateInterface.getMapPadding(DimensionType.TOP) }, 0).toInt()

    /**
     * Falls back to the localized unknown address both when the state is not a ProposalState and
     * when the proposal address is null or empty, so the non-null assertion holds.
     */
    val destinationAddress: String
        get() = resolveCurrentStateClass(ProposalState::class.java, ResolveContext { castState: ProposalState<*> -> destinationAddressOf(castState) }, unknownAddress)!!

    private fun getCachedDescriptor(key: String): BitmapDescriptor? {
        return bitmapCache[key]
    }

    /**
     * Reads the Google LatLng that the current marker-aware state holds for this type; it is null
     * when the state has no such marker or does not implement the interface.
     */
    fun getMarkerLocation(markerType: MarkerType): LatLng? {
        return resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castStateInterface: MarkersStateInterface<*> -> castStateInterface.getMarker(markerType) }, null)
    }

    /**
     * Returns a square size in pixels for framing a line at this heading, or 0 when no explicit
     * size is needed. The heading is folded into 0..90° from the north–south axis, and its tangent
     * is the horizontal-to-vertical ratio, so dividedHeight * tan is the width that a line filling
     * that height would take.
     */
    private fun computeWidthForHeading(heading: Double, availableForMapHeight: Int, extraWidth: Int, divideHeight: Boolean): Int {
        val tang = if (Math.abs(heading) > 90.0f) Math.tan(Math.toRadians((180.0f - Math.abs(heading)).toDouble())) else Math.tan(Math.toRadians(Math.abs(heading).toDouble()))
        val dividedHeight = if (divideHeight) availableForMapHeight.toDouble() / 2 else availableForMapHeight.toDouble()
        val maxWidth = (dividedHeight * tang).toInt()
        // A size is chosen only when the line's width would leave less than half of extraWidth on
        // each side. Example: a heading of 45°, tan 1, a height of 1100 halved to 550, and a 1080
        // px screen give 540 - 550 < 200 (extraWidth 400), so newHeight = min(680, 1100) = 680.
        // Since 680 / 1 is not above 680, the result is 680. At 10°, tan is about 0.176, the width
        // is 96, and 540 - 96 = 444 is not below 200, so the result is 0.
        return if (screenWidth / 2 - maxWidth < extraWidth / 2) {
            val newHeight: Int = Math.min(screenWidth - extraWidth, availableForMapHeight)
            // For steep lines (tan < 1) the square shrinks to newHeight * tan; otherwise the full
            // newHeight is used.
            if ((newHeight / tang).toInt() > newHeight) (newHeight * tang).toInt() else newHeight
        } else {
            0
        }
    }

    /**
     * Returns the app's own LatLng type taken from the state payload, not from the marker map. A
     * null type or any type not listed here gives null.
     */
    fun getMarkerPosition(markerType: MarkerType?): via.rider.frontend.entity.location.LatLng? {
        if (markerType != null) {
            when (markerType) {
                MarkerType.ORIGIN_MARKER -> {
                    return originLatLng
                }
                MarkerType.DESTINATION_MARKER -> {
                    return getDestinationLatLng()
                }
                MarkerType.PICKUP_MARKER -> {
                    return pickupLatLng
                }
                MarkerType.DROPOFF_MARKER -> {
                    return dropoffLatLng
                }
                else -> {
                }
            }
        }
        return null
    }

    /**
     * Zeroes the matching size fields because a plain pin has no measured bubble. In
     * createMarkerIcon this runs as an eagerly evaluated default argument, so the sizes are reset
     * before the resolve lambda may render a bubble and set them again.
     */
    private fun getCustomIconDescriptor(customIcon: CustomIcon): BitmapDescriptor? {
        if (CustomIcon.PICKUP_MARKER == customIcon) {
            pickupMarkerWidth = 0
            pickupMarkerHeight = 0
        } else if (CustomIcon.DROPOFF_MARKER == customIcon) {
            dropoffMarkerWidth = 0
        }
        val name = customIcon.name
        val cachedDescriptor = getCachedDescriptor(name)
        // Icons from SeasonalConfigRepository are converted once and then served from the cache
        // under the enum name.
        return cachedDescriptor ?: BitmapUtils.toBitmapDescriptor(SeasonalConfigRepository.getInstance().getIcon(customIcon)).also {
            cacheIcon(name, it)
        }
    }

    /**
     * True only while the current state is one of the two requesting-accept preschedule states;
     * isMarkerVisible hides every marker during that time.
     */
    fun isPrescheduleAccepting(): Boolean {
        return resolveAnyStateOrDefault(listOf<Class<out ProposalState<*>>>(RequestingAcceptPrescheduleProposalState::class.java,
                RequestingImmediateAcceptPrescheduleProposalState::class.java), ResolveContext<ProposalState<*>, Boolean> { true }, false)!!
    }

    /**
     * Available only from the selected proposal of a ProposalStatePayload; it is null when no
     * proposal is selected or when the payload has another type.
     */
    private val dropoffLatLng: via.rider.frontend.entity.location.LatLng?
        get() {
            val statePayload = currentState.getPayload()
            if (statePayload is ProposalStatePayload) {
                statePayload.selectedProposalContainer?.let {
                    return it.proposal.rideInfo.dropoff?.location?.latlng
                }
            }
            return null
        }

    private val unknownAddress: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.unknown_address)

    /**
     * Null or empty proposal addresses become the localized unknown-address text.
     */
    private fun destinationAddressOf(castState: ProposalState<*>): String {
        val proposalAddress = castState.payload.destinationAddress.proposalAddress
        return if (proposalAddress.isNullOrEmpty()) unknownAddress else proposalAddress
    }

    private fun originAddressOf(castState: ProposalState<*>): String {
        val proposalAddress = castState.payload.originAddress.proposalAddress
        return if (proposalAddress.isNullOrEmpty()) unknownAddress else proposalAddress
    }

    /**
     * The supplier defaults to VIA when there is no proposal container, which selects the plain
     * PICKUP bubble type. Each branch falls back to a CustomIcon pin when the state is not a
     * ProposalState. Bubble text comes from the proposal's location, with the state's address as a
     * backup.
     */
    private fun createMarkerIcon(markerType: MarkerType?, proposalContainer: RideProposalContainer?): BitmapDescriptor? {
        val rideSupplier: RideSupplier = proposalContainer?.rideSupplier ?: RideSupplier.VIA
        if (markerType != null) {
            when (markerType) {
                MarkerType.PICKUP_MARKER -> {
                    return resolveCurrentStateClass(ProposalState::class.java, ResolveContext { proposalState: ProposalState<*>? -> createMarkerDescriptor(getPickupDescription(proposalState, proposalContainer), proposalContainer?.proposal?.rideInfo?.nearStartPointText, markerType, getPickupMarkerType(rideSupplier), rideSupplier) }, getCustomIconDescriptor(CustomIcon.PICKUP_MARKER))
                }
                MarkerType.DROPOFF_MARKER -> {
                    return resolveCurrentStateClass(ProposalState::class.java, ResolveContext { createMarkerDescriptor(proposalContainer?.proposal?.rideInfo?.dropoff?.location?.getDescription() ?: destinationAddress, proposalContainer?.proposal?.rideInfo?.nearEndPointText, markerType, ProposalMarkerView.ProposalMarkerType.DROPOFF, rideSupplier) }, getCustomIconDescriptor(CustomIcon.DROPOFF_MARKER))
                }
                MarkerType.ORIGIN_MARKER -> {
                    // The origin gets a text bubble only when the payload's zoom type is
                    // ORIGIN_DESTINATION; in every other case it is a plain origin pin.
                    return if (ProposalZoomType.ORIGIN_DESTINATION == (currentState.getStatePayload() as? ProposalStatePayload)?.getProposalZoomType()) {
                        resolveCurrentStateClass(ProposalState::class.java, ResolveContext { createMarkerDescriptor(proposalContainer?.proposal?.rideInfo?.origin?.shortDescription ?: originAddress, proposalContainer?.proposal?.rideInfo?.nearStartPointText, markerType, ProposalMarkerView.ProposalMarkerType.ORIGIN, rideSupplier) }, getCustomIconDescriptor(CustomIcon.ORIGIN_PIN))
                    } else {
                        getCustomIconDescriptor(CustomIcon.ORIGIN_PIN)
                    }
                }
                MarkerType.DESTINATION_MARKER -> {
                    return resolveCurrentStateClass(ProposalState::class.java, ResolveContext { createMarkerDescriptor(proposalContainer?.proposal?.rideInfo?.destination?.description
                            ?: destinationAddress, proposalContainer?.proposal?.rideInfo?.nearEndPointText, markerType, ProposalMarkerView.ProposalMarkerType.DESTINATION, rideSupplier) }, getCustomIconDescriptor(CustomIcon.DESTINATION_PIN))
                }
                else -> {
                }
            }
        }
        return null
    }

    /**
     * Shared taxi and public transport have their own pickup bubble styles; every other supplier
     * uses the plain PICKUP style.
     */
    private fun getPickupMarkerType(rideSupplier: RideSupplier): ProposalMarkerView.ProposalMarkerType {
        return when (rideSupplier) {
            RideSupplier.SHARED_TAXI -> {
                ProposalMarkerView.ProposalMarkerType.PICKUP_ST
            }
            RideSupplier.PUBLIC_TRANSPORT -> {
                ProposalMarkerView.ProposalMarkerType.PICKUP_PUBLIC_TRANSPORT
            }
            else -> {
                ProposalMarkerView.ProposalMarkerType.PICKUP
            }
        }
    }

    /**
     * An ORIGIN_MARKER stored in the payload's marker map takes priority over the payload's
     * originLatLng field; payloads that are neither idle nor proposal payloads give null.
     */
    private val originLatLng: via.rider.frontend.entity.location.LatLng?
        get() {
            val statePayload = currentState.getPayload()
            return if (statePayload is IdleStatePayload) {
                statePayload.getMarker(MarkerType.ORIGIN_MARKER)?.let {
                    GeoUtils.fromGoogleLatLng(it)
                } ?: statePayload.originLatLng
            } else if (statePayload is ProposalStatePayload) {
                statePayload.getMarker(MarkerType.ORIGIN_MARKER)?.let {
                    GeoUtils.fromGoogleLatLng(it)
                } ?: statePayload.originLatLng
            } else {
                null
            }
        }

    /**
     * Same lookup order as the origin: the payload's DESTINATION_MARKER first, then its
     * destinationLatLng field.
     */
    private fun getDestinationLatLng(): via.rider.frontend.entity.location.LatLng? {
        val statePayload = currentState.getPayload()
        return if (statePayload is IdleStatePayload) {
            statePayload.getMarker(MarkerType.DESTINATION_MARKER)?.let {
                GeoUtils.fromGoogleLatLng(it)
            } ?: statePayload.destinationLatLng
        } else if (statePayload is ProposalStatePayload) {
            statePayload.getMarker(MarkerType.DESTINATION_MARKER)?.let {
                GeoUtils.fromGoogleLatLng(it)
            } ?: statePayload.destinationLatLng
        } else null
    }

    /**
     * An empty label is returned while the proposal is pending assignment; otherwise the pickup
     * location's description is used, falling back to the origin address.
     */
    private fun getPickupDescription(proposalState: ProposalState<*>?, proposalContainer: RideProposalContainer?): String {
        if (proposalState != null && (proposalState.getPayload() != null) && proposalState.getPayload().isPendingForAssignment()) {
            return ""
        }
        return proposalContainer?.proposal?.rideInfo?.pickup?.location?.description ?: originAddress
    }

    /**
     * Prefers the selected proposal's pickup. Without a selected proposal, the PICKUP_MARKER from
     * the marker map is used only when the payload is also a PrescheduleStatePayload.
     */
    private val pickupLatLng: via.rider.frontend.entity.location.LatLng?
        get() {
            val statePayload = currentState.getPayload()
            if (statePayload is ProposalStatePayload) {
                statePayload.selectedProposalContainer?.let {
                    return it.proposal.rideInfo.pickup?.location?.latlng
                }
                with(currentState.getPayload()) {
                    if (this is PrescheduleStatePayload) {
                        return getMarker(MarkerType.PICKUP_MARKER)?.let {
                            GeoUtils.fromGoogleLatLng(it)
                        }
                    }
                }
            }
            return null
        }

    /**
     * Renders the bubble view to a bitmap and records its width and height for pickup, or its
     * width for dropoff, as a side effect that the camera framing depends on.
     */
    private fun createMarkerDescriptor(address: String, details: String?, markerType: MarkerType, proposalMarkerType: ProposalMarkerView.ProposalMarkerType, rideSupplier: RideSupplier?): BitmapDescriptor {
        val icon = with(ProposalMarkerView(getApplication(), address, details, proposalMarkerType, rideSupplier)) {
            this.getBitmap()
        }
        if (MarkerType.PICKUP_MARKER == markerType) {
            pickupMarkerWidth = icon.width
            pickupMarkerHeight = icon.height
        } else if (MarkerType.DROPOFF_MARKER == markerType) {
            dropoffMarkerWidth = icon.width
        }
        return BitmapDescriptorFactory.fromBitmap(icon)
    }

    /**
     * Frames the map so that the origin sits near the centre of the view. leftLatLng continues
     * from the origin by the pickup's distance along the pickup→origin heading, which mirrors the
     * pickup through the origin.
     */
    private fun cameraForPickup(originLatLng: LatLng, pickupLatLng: LatLng): CameraUpdate {
        val heading = SphericalUtil.computeHeading(pickupLatLng, originLatLng)
        val distance = SphericalUtil.computeDistanceBetween(pickupLatLng, originLatLng)
        val leftLatLng = SphericalUtil.computeOffset(originLatLng, distance, heading)
        val leftPoint = LatLng(pickupLatLng.latitude, leftLatLng.longitude)
        val boundsBuilder = LatLngBounds.Builder().include(originLatLng).include(pickupLatLng)
        // Headings within 60° of north or south count as vertical. For those, only the mirrored
        // longitude is added at the pickup's latitude, which centres the origin horizontally
        // without doubling the vertical span.
        val isLineVertical = (Math.abs(SphericalUtil.computeHeading(originLatLng, pickupLatLng)) >= 120.0f) or (Math.abs(SphericalUtil.computeHeading(originLatLng, pickupLatLng)) <= 60.0f)
        if (isLineVertical) {
            boundsBuilder.include(leftPoint)
        } else {
            boundsBuilder.include(leftLatLng)
        }
        val bounds = boundsBuilder.build()
        val extraWidth = pickupMarkerWidth
        val divideHeight = !isLineVertical
        // The measured pickup bubble height is added to the height budget when the pickup→origin
        // heading is within 90° of north, that is, when the origin lies north of the pickup.
        val availableForMapHeight = availableMapHeight + (if (Math.abs(heading) <= 90.0f) pickupMarkerHeight else 0)
        val boundsSize = computeWidthForHeading(heading, availableForMapHeight, extraWidth, divideHeight)

        // Top padding is applied only to near-vertical lines, and only when no square size was
        // chosen or the square takes at least the whole available height (boundsSize * 2 >=
        // height).
        val offset = if (((Math.abs(heading) <= 60.0f) or (Math.abs(heading) >= 120.0f)) && (boundsSize == 0 || (boundsSize * 2) >= availableForMapHeight)) getApplication<Application>().resources.getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) else 0
        // A size of 0 means the bounds use the whole map view with padding; otherwise they fit
        // into a boundsSize × boundsSize square.
        return if (boundsSize == 0) {
            CameraUpdateFactory.newLatLngBounds(bounds, offset)
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, boundsSize, boundsSize, offset)
        }
    }

    val originAddress: String
        get() = resolveCurrentStateClass(ProposalState::class.java, ResolveContext { castState: ProposalState<*> -> originAddressOf(castState) }, unknownAddress)!!

    /**
     * Splits the origin→destination route segments by index: the first 30% are drawn in the
     * primary colour, the next 10% are collected for a gradient, and the rest are drawn in the
     * accent colour. With 20 segments, indices 0–5 are primary, 6–7 are collected and 8–19 are
     * accent. With fewer than 10 segments nothing is collected, and the segment at illegalPart is
     * drawn in the primary colour.
     */
    val geodesicPolylines: List<PolylineOptions>
        get() = RoutePathBuilder.computeRoute(GeoUtils.toGoogleLatLngFromLatLng(getMarkerPosition(MarkerType.ORIGIN_MARKER)), GeoUtils.toGoogleLatLngFromLatLng(getMarkerPosition(MarkerType.DESTINATION_MARKER)), false)?.let { geodesicLine ->
            val result = ArrayList<PolylineOptions>()
            if (geodesicLine.lines != null) {
                val illegalPart: Int = geodesicLine.lines.size * 30 / 100
                val defaultPart: Int = geodesicLine.lines.size * 10 / 100
                val illegalPoints = ArrayList<LatLng>()
                var index = 0
                for (line in geodesicLine.lines) {
                    val color: Int
                    if (index >= illegalPart && index < illegalPart + defaultPart) {
                        illegalPoints.addAll(line)
                    } else {
                        color = ContextCompat.getColor(getApplication(), if (index <= illegalPart) R.color.colorPrimary else R.color.colorAccent)
                        val polyline = PolylineOptions()
                                .addAll(line)
                                .geodesic(true)
                                .jointType(JointType.ROUND)
                                .color(color)
                                .width(8f)
                        result.add(polyline)
                    }
                    index++
                }
                // the collected middle part is re-sampled and drawn as a gradient between the two colors
                if (!illegalPoints.isEmpty()) {
                    // The step is one tenth of the smallest non-zero gap between consecutive
                    // collected points. If every gap is zero, it stays at Double.MAX_VALUE / 10
                    // and no intermediate points are added.
                    var seriesPrecision: Double = Double.MAX_VALUE
                    for (i in 0 until illegalPoints.size - 1) {
                        val intDistance = SphericalUtil.computeDistanceBetween(illegalPoints[i], illegalPoints[i + 1])
                        if (intDistance > 0 && intDistance < seriesPrecision) {
                            seriesPrecision = intDistance
                        }
                    }
                    seriesPrecision /= 10
                    val illegalSeries = ArrayList<LatLng>()
                    var seriesStart: LatLng = illegalPoints[0]
                    illegalSeries.add(seriesStart)
                    // Walks from the last emitted point toward each collected point in fixed
                    // steps; e.g. a 50 m gap with a 5 m step adds 10 points. The leftover part of
                    // a step carries over to the next target.
                    for (i in 0 until illegalPoints.size) {
                        val distanceBetween = SphericalUtil.computeDistanceBetween(seriesStart, illegalPoints[i])
                        val heading = SphericalUtil.computeHeading(seriesStart, illegalPoints[i])
                        for (j in 0 until (distanceBetween / seriesPrecision).toInt()) {
                            seriesStart = SphericalUtil.computeOffset(seriesStart, seriesPrecision, heading)
                            illegalSeries.add(seriesStart)
                        }

                    }
                    // Appending the last collected point makes the gradient end exactly on it, and
                    // it guarantees at least two points, so the divisor below is never zero.
                    illegalSeries.add(illegalPoints[illegalPoints.size - 1])

                    var colorOffset = 0f
                    // Each two-point piece advances the blend fraction by 1/(n-1), so the colours
                    // run from pure primary toward accent, reaching (n-2)/(n-1) on the final
                    // piece.
                    val prefix = 1f / (illegalSeries.size - 1)
                    for (i in 0 until illegalSeries.size - 1) {
                        val illegalLine = ArrayList<LatLng>()
                        illegalLine.add(illegalSeries[i])
                        illegalLine.add(illegalSeries[i + 1])
                        val color = ArgbEvaluator().evaluate(colorOffset, ContextCompat.getColor(getApplication(), R.color.colorPrimary), ContextCompat.getColor(getApplication(), R.color.colorAccent)) as Int
                        colorOffset += prefix
                        val polyline = PolylineOptions()
                                .addAll(illegalLine)
                                .geodesic(true)
                                .jointType(JointType.ROUND)
                                .color(color)
                                .width(8f)
                        result.add(polyline)
                    }
                }
            }
            result
        } ?: ArrayList()

    /**
     * Returns HIDE when the current state does not implement MarkersStateInterface.
     */
    fun getOriginDestinationLineAction(): GeodesicLineAction? {
        return resolveInterfaceOrDefault(MarkersStateInterface::class.java, { it.originDestinationGeodesicLineAction }, GeodesicLineAction.HIDE)
    }

    /**
     * Draws every segment of the origin→pickup route in a single colour at width 8, using the
     * route builder's true flag.
     */
    val originPickupPolylines: List<PolylineOptions>
        get() = RoutePathBuilder.computeRoute(GeoUtils.toGoogleLatLngFromLatLng(getMarkerPosition(MarkerType.ORIGIN_MARKER)), GeoUtils.toGoogleLatLngFromLatLng(getMarkerPosition(MarkerType.PICKUP_MARKER)), true)?.let { geodesicLine ->
            val result = ArrayList<PolylineOptions>()
            if (geodesicLine.lines != null) {
                for (slug in geodesicLine.lines) {
                    val polyline = PolylineOptions()
                            .addAll(slug)
                            .color(ContextCompat.getColor(getApplication(), R.color.proposal_main_text_color))
                            .width(8f)
                    result.add(polyline)
                }
                val drawable: Drawable? = ContextCompat.getDrawable(getApplication(), R.drawable.geodesic_line_end)
                (drawable as BitmapDrawable).apply {
                    this.setTint(ContextCompat.getColor(getApplication(), R.color.proposal_main_text_color))
                }
            }
            result
        } ?: ArrayList()

    /**
     * The state's chosen line action applies only when both the origin and pickup markers are
     * visible; otherwise the line is hidden.
     */
    fun getOriginPickupLineAction(): GeodesicLineAction? {
        return resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castState: MarkersStateInterface<*> -> if (this.isMarkerVisible(MarkerType.ORIGIN_MARKER) && this.isMarkerVisible(MarkerType.PICKUP_MARKER)) castState.originPickupGeodesicLineAction else GeodesicLineAction.HIDE }, GeodesicLineAction.HIDE)
    }

    /**
     * Must be set before state changes arrive for marker states to be posted.
     */
    fun setMarkersViewState(markersViewState: MutableLiveData<MarkersViewState>?) {
        this.markersViewState = markersViewState
    }

    /**
     * DROPOFF_MARKER and any type not handled below fall through to false, so this method never
     * reports a dropoff as visible.
     */
    fun isMarkerVisible(markerType: MarkerType?): Boolean {
        if (isPrescheduleAccepting()) {
            return false
        }
        return when (markerType) {
            null -> false
            MarkerType.ORIGIN_MARKER -> {
                // The origin needs a stored marker. In the proposal list, preschedule list and
                // expense code states, it is also hidden when a pickup marker lies within 10 m of
                // it. In other marker-aware states it is shown whenever it exists.
                resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castState ->
                    val actualOrigin = castState.getMarker(MarkerType.ORIGIN_MARKER)
                    !isPrescheduleAccepting() && (actualOrigin != null) &&
                            resolveAnyStateOrDefault(listOf(ProposalsListState::class.java,
                                    PrescheduleProposalsListState::class.java,
                                    ProposalExpenseCodeState::class.java),
                                    ResolveContext<BaseRiderTripState<*>, Boolean> {
                                        val pickup = castState.getMarker(MarkerType.PICKUP_MARKER)
                                        pickup == null || SphericalUtil.computeDistanceBetween(actualOrigin, pickup) > 10
                                    }, true)!!
                }, false)!!
            }
            MarkerType.DESTINATION_MARKER -> {
                resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castState -> castState.getMarker(MarkerType.DESTINATION_MARKER) != null }, false)
            }
            MarkerType.PICKUP_MARKER -> {
                resolveInterfaceOrDefault(MarkersStateInterface::class.java, { castState -> castState.getMarker(MarkerType.PICKUP_MARKER) != null }, false)
            }
            else -> false
        }!!
    }

    /**
     * A camera move is posted only when both the origin and destination markers are present;
     * otherwise nothing happens.
     */
    private fun moveCameraToMarkers(markers: Map<MarkerType?, LatLng?>?) {
        markers?.let {
            it[MarkerType.ORIGIN_MARKER]?.let { origin ->
                it[MarkerType.DESTINATION_MARKER]?.let { destination ->
                    postAction(UiAction(MAP_CAMERA_UPDATE_ACTION, MapCameraUpdatePayload(cameraForOriginDestination(origin, destination))))
                }
            }
        }
    }

    /**
     * The extra width is the larger of 75% of the maximum bubble width and the last measured
     * pickup or dropoff bubble width. For example, with a bubble width of 524 and a pickup width
     * of 450, max(393, 450) = 450. A 48 dp spacer pads near-vertical lines when no square size is
     * used.
     */
    private fun cameraForOriginDestination(originLatLng: LatLng, destinationLatLng: LatLng): CameraUpdate {
        val heading = SphericalUtil.computeHeading(originLatLng, destinationLatLng)
        val extraWidth = max((maxBubbleWidth * 0.75F).toInt(), max(pickupMarkerWidth, dropoffMarkerWidth))
        val offset: Int = if ((Math.abs(heading) <= 60.0f) or (Math.abs(heading) >= 120.0f)) {
            getApplication<Application>().resources.getDimensionPixelOffset(R.dimen.spacer_48)
        } else {
            0
        }

        val boundsSize = computeWidthForHeading(heading, availableMapHeight, extraWidth, true)

        val bounds = LatLngBounds.Builder()
                .include(originLatLng)
                .include(destinationLatLng)
                .build()
        LOGGER.error("offset = $offset boundsSize = $boundsSize")
        return if (boundsSize == 0) {
            CameraUpdateFactory.newLatLngBounds(bounds, offset)
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, boundsSize, boundsSize, getApplication<Application>().resources.getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin))
        }
    }

    /**
     * Centres the map on a single point at a fixed street-level zoom of 17.
     */
    private fun cameraOnPoint(latLng: LatLng): CameraUpdate {
        return CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(latLng).zoom(17f).build())
    }

    /**
     * Reacts only to state entry and payload changes, and the order matters: the marker state is
     * built before the camera math, so the bubble size fields are current. Auth error states stop
     * here, so no marker state or camera action is posted for them.
     */
    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (StateChangeType.STATE_ENTERED == stateChangeType || StateChangeType.PAYLOAD_CHANGED == stateChangeType) {
            if (isCurrentStateEntered(AuthErrorState::class.java)) {
                val state = this.currentState as AuthErrorState
                LOGGER.info("We got an Auth Error. Let TripGlobalViewModel handle it")
                return
            }
            var newMarkersState: MarkersViewState? = null
            // Data-binding states are skipped. The LiveData is posted only when the new marker
            // state differs from the current value under MarkersViewState equality, which avoids
            // redundant observer updates.
            markersViewState?.takeIf { newState !is DataBindingState }?.let { viewState ->
                newMarkersState = buildMarkersViewState(resolveCurrentStateClass(ProposalState::class.java, ResolveContext { state: ProposalState<*>? ->
                    state?.payload?.selectedProposalContainer }, null))
                if (newMarkersState != viewState.value) {
                    viewState.postValue(newMarkersState)
                }
            }

            // Camera handling for proposal states. The two requesting-accept preschedule states
            // centre on the pickup. All other proposal states move the camera only when the
            // payload marks a pending map move and has a zoom type.
            if (newState is ProposalState<*>) {
                val markers = resolveInterfaceOrDefault(MarkersStateInterface::class.java, { obj: MarkersStateInterface<*> -> obj.getMarkers() }, null)
                val state: ProposalState<*> = newState
                val isPendingMapMove = state.statePayload.isPendingMapMove
                val proposalZoomType = state.statePayload.proposalZoomType
                if (newState !is RequestingAcceptPrescheduleProposalState && newState !is RequestingImmediateAcceptPrescheduleProposalState) {
                    if (isPendingMapMove && proposalZoomType != null) {
                        when (proposalZoomType) {
                            ProposalZoomType.ORIGIN_DESTINATION -> moveCameraToMarkers(markers)
                            else -> {
                                if (markers != null && !markers.isEmpty() && markers[MarkerType.ORIGIN_MARKER] != null && markers[MarkerType.PICKUP_MARKER] != null) {
                                    val origin = markers[MarkerType.ORIGIN_MARKER]
                                    val pickup = markers[MarkerType.PICKUP_MARKER]
                                    // When no marker state was built in this call, the origin is
                                    // treated as shown, which selects the origin-plus-pickup
                                    // framing.
                                    val showOriginMarker = newMarkersState?.isMarkerVisible(MarkerType.ORIGIN_MARKER) ?: true
                                    val distance = if (origin != null && pickup != null) SphericalUtil.computeDistanceBetween(origin, pickup).toString() else "unknown"
                                    LOGGER.debug("Proposal markers: origin: $origin; pickup: $pickup; distance: $distance; showOriginMarker: $showOriginMarker")
                                    val cameraUpdate = when {
                                        showOriginMarker and (origin != null) and (pickup != null) -> cameraForPickup(origin!!, pickup!!)
                                        !showOriginMarker and (pickup != null) -> cameraOnPoint(pickup!!)
                                        else -> null
                                    }
                                    cameraUpdate?.let {
                                        postAction(UiAction(MAP_CAMERA_UPDATE_ACTION, MapCameraUpdatePayload(it)))
                                    }
                                }
                            }
                        }
                    }
                } else if (markers != null && !markers.isEmpty() && markers[MarkerType.PICKUP_MARKER] != null) {
                    val pickup = markers[MarkerType.PICKUP_MARKER]
                    LOGGER.debug("Proposal markers pickup: $pickup; ")
                    pickup?.let {
                        postAction(UiAction(MAP_CAMERA_UPDATE_ACTION, MapCameraUpdatePayload(cameraOnPoint(it))))
                    }
                }
            }
        }
    }

    /**
     * Reframes the origin and destination from the current state's markers, whatever the payload's
     * zoom type; nothing moves when either marker is missing.
     */
    fun refreshCamera() {
        moveCameraToMarkers(resolveInterfaceOrDefault(MarkersStateInterface::class.java, { obj: MarkersStateInterface<*> -> obj.getMarkers() }, null))
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(ProposalMapViewModel::class.java)
        private val MAX_MEMORY_KB = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        /**
         * One eighth of the VM's maximum heap in kilobytes; e.g. a 256 MB heap gives 262144 / 8 =
         * 32768.
         */
        private val CACHE_SIZE = MAX_MEMORY_KB / 8
        /**
         * The single action key used for every camera update this view model posts.
         */
        private const val MAP_CAMERA_UPDATE_ACTION = "map_camera_update_action"
    }
}
