/*
 * Draws a ride proposal on a Google Map. It places proposal markers through a MarkerController,
 * fetches route geometry asynchronously and draws it as polylines: either a colored arc with a
 * gradient section between pickup and dropoff, or a straight line with a rotated arrow marker from
 * origin to pickup. It then fits the camera with padding worked out from screen size, marker sizes
 * and the heading between the two points. The two public setProposalMode methods are the entry
 * points; each records zoomType and skips the redraw when the same mode is already shown with
 * markers at the same positions. routeRequestId is shared state: every draw request and every
 * clear bumps it, and an async callback draws only if its id is still current, so the latest
 * request or clear wins.
 */
package via.rider.controllers.googlemap;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.map.ProposalMarkerView;
import via.rider.controllers.ExpenseCodePresenter;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.model.ProposalRoute;
import via.rider.model.ProposalZoomType;
import via.rider.util.ProfileUtils;
import via.rider.util.RoutePathBuilder;

public class ProposalMapController extends BaseMapController {

	protected static final ViaLogger logger = ViaLogger.getLogger(ProposalMapController.class);

	/**
	 * Rotated arrow icon added by drawArrowFromOriginToPickup; removed and nulled by
	 * clearProposalOverlays.
	 */
	private Marker arrowMarker;
	/**
	 * Mode most recently applied by a setProposalMode method. Each setter compares it with its own
	 * mode, together with current marker positions, to decide whether the route line must be
	 * redrawn.
	 */
	private ProposalZoomType zoomType = ProposalZoomType.ORIGIN_DESTINATION;
	private GroundOverlay groundOverlay;
	/**
	 * Every polyline drawn for the current proposal, created lazily by the draw methods and
	 * emptied by clearProposalOverlays so all of them can be removed in one pass.
	 */
	private List<Polyline> polylines;
	/**
	 * Generation counter for async route requests, bumped by each draw request and by every
	 * clearProposalOverlays call; a callback draws only if the value it captured still matches.
	 */
	private int routeRequestId;

    /**
     * Field initializers run after the superclass constructor returns, so getResources is usable
     * here; both sizes are read once at construction and not refreshed afterwards.
     */
    protected int screenWidth = getResources().getDisplayMetrics().widthPixels;
    protected int screenHeight = getResources().getDisplayMetrics().heightPixels;


	public ProposalMapController(Activity activity, GoogleMap map) {
		super(activity, map);
	}

	/**
	 * Returns a pixel size for the square area handed to the camera, or 0 when the heading leaves
	 * enough horizontal room. The tangent of the folded heading gives how far the line drifts
	 * sideways over the usable height, which is halved when should_subtract is set. Example:
	 * screenWidth 1080, availableHeight 1200 halved to 600, width_to_show 200, bearing 60:
	 * tan≈1.732, projection≈1039, and 540−1039 < 100, so the size is min(880, 1200) = 880;
	 * 880/1.732 is not above 880, so 880 is kept.
	 */
	private int computeBoundsSize(double bearing, int availableHeight, int width_to_show, boolean should_subtract) {
		int boundsSize = 0;
		// Using |bearing|, and 180 − |bearing| past 90, maps all four quadrants onto 0–90 degrees
		// measured from the north–south axis; for example −150 becomes 30.
		double bearing_to_calculate = Math.abs(bearing);
		double tan_of_bearing;
		if(bearing_to_calculate > 90) {
			bearing_to_calculate = 180 - Math.abs(bearing);
			tan_of_bearing = Math.tan(Math.toRadians(bearing_to_calculate));
		}
		else
			tan_of_bearing = Math.tan(Math.toRadians(bearing_to_calculate));
		double available_height = (double) availableHeight;;
		if(should_subtract) {
			available_height = (double) availableHeight / 2;
		}
		// Near 90 degrees the tangent is huge; Java's double-to-int cast saturates at
		// Integer.MAX_VALUE rather than wrapping, so the comparison below still takes the sized
		// branch.
		int projectionSpace = (int) (available_height * tan_of_bearing );
		int available_width = screenWidth / 2;
		logger.debug("CHECK_NEW_PROPOSAL, heading = " + bearing + ", pinProjection = " + projectionSpace + ", available_width = " + available_width + ", width_to_show = " + width_to_show/2);
		if (available_width - projectionSpace < width_to_show/2) {
			boundsSize = Math.min(screenWidth - width_to_show, availableHeight);
			// Dividing by tan exceeds the size only when tan is below 1, i.e. a folded heading
			// under 45 degrees; then the size is scaled down by tan. At 30 degrees, 880 becomes
			// 507; at exactly 0, dividing gives infinity and the size becomes 0.
			if ((int) (boundsSize / tan_of_bearing) > boundsSize) {
				boundsSize = (int) ((double) boundsSize * tan_of_bearing);
			}

		}
		else {
			logger.debug("CHECK_NEW_PROPOSAL, No paddings needed");
		}

		logger.debug("CHECK_NEW_PROPOSAL, boundsSize = " + boundsSize +  ", availableHeight = " + availableHeight);
		return boundsSize;
	}

	/**
	 * Replaces all overlays with the pickup–dropoff route. With n segments, those from n*30/100 up
	 * to, but not including, n*30/100 + n*10/100 are merged into one point list that gets a color
	 * gradient, and the rest are drawn solid. Example n = 20: segments 0–5 use the start color,
	 * 6–7 form the gradient, and 8–19 use the accent color. With fewer than 10 segments the
	 * gradient count is 0, so the method returns after the solid lines.
	 */
	private void drawArcBetweenPickupAndDropoff(LatLng puLocation, LatLng destination, RideSupplier supplierType, ProposalRoute proposalRoute){
		clearProposalOverlays();
		if(polylines == null) {
			polylines = new ArrayList<>();
		}
		// A missing route leaves the map with overlays cleared and nothing drawn.
		if(proposalRoute == null || proposalRoute.getSegments() == null)
			return;

		logger.debug("CHECK_NEW_PROPOSAL, showArcBetweenPickupAndDropoff: puLocation = " + puLocation + ", end = " + destination);
		int gradient_from_index = proposalRoute.getSegments().size() * 30/100;
		int gradient_to_index = proposalRoute.getSegments().size() * 10/100;
		List<LatLng> gradient_lines = new ArrayList<>();
		int i = 0;
		for(List<LatLng> value : proposalRoute.getSegments()) {
			if (i < gradient_from_index || i >= gradient_from_index + gradient_to_index) {
				int toColor = supplierType == RideSupplier.SHARED_TAXI ? R.color.shared_taxi_yellow : R.color.colorPrimary;
				// Solid segments at or before the gradient start index use the supplier's start
				// color and later ones use the accent color; n = 5 gives start index 1, so
				// segments 0–1 get the start color and 2–4 the accent.
				int color_id = ContextCompat.getColor(activity, i <= gradient_from_index ? toColor : R.color.colorAccent);
				Polyline polyline = map.addPolyline(new PolylineOptions().addAll(value).geodesic(true).jointType(JointType.ROUND).color(color_id).width(8f));
				polylines.add(polyline);
			} else {
				logger.debug("CHECK_NEW_PROPOSAL, gradient_from_index = " + gradient_from_index + ", gradient_to_index = " + (gradient_from_index + gradient_to_index));
				gradient_lines.addAll(value);
			}
			i += 1;
		}
		ArgbEvaluator evaluator = new ArgbEvaluator();
		float interval = 0f;
		if (gradient_lines.isEmpty())
			return;

		// The smallest positive gap between consecutive gradient points sets the step length
		// below. Zero-length gaps are ignored so duplicate points cannot make the step 0, and if
		// every gap is zero the value stays at Double.MAX_VALUE.
		double minDistance = Double.MAX_VALUE;
		for (int index_line = 0; index_line < gradient_lines.size() - 1; index_line++) {
			LatLng point_1 = gradient_lines.get(index_line);
			double distance = SphericalUtil.computeDistanceBetween(point_1, gradient_lines.get(index_line + 1));
			if (distance > 0 && distance < minDistance) {
				minDistance = distance;
			}
		}
		// A tenth of the smallest gap, in meters, is the spacing of the densified points, so even
		// the shortest original piece is split into about ten colored sub-lines.
		double min_distance = minDistance / 10;
		List<LatLng> gradient_list = new ArrayList<>();
		LatLng point_1 = gradient_lines.get(0);
		gradient_list.add(point_1);
		// Walks from the last emitted point toward each original point in fixed steps along the
		// spherical heading, taking floor(distance / step) steps. The remainder carries over
		// because point_1 stays on the last step rather than snapping to the original vertex. If
		// all points are identical the step is huge, no steps are taken, and the list holds only
		// the first and last points.
		for (int index_line = 0; index_line < gradient_lines.size(); index_line++) {
			double distance = SphericalUtil.computeDistanceBetween(point_1, gradient_lines.get(index_line));
			double heading = SphericalUtil.computeHeading(point_1, gradient_lines.get(index_line));
			int length = (int)(distance / min_distance);

			for (int i1 = 0; i1 < length; i1++) {
				LatLng sub_point_1 = SphericalUtil.computeOffset(point_1, min_distance, heading);
				gradient_list.add(sub_point_1);
				point_1 = sub_point_1;
			}
		}
		// Appending the exact last point makes the gradient end on the route's vertex even when
		// the steps stopped short of it.
		gradient_list.add(gradient_lines.get(gradient_lines.size() - 1));
		// The list has at least two entries here (first and last), so the divisor is never 0; the
		// color fraction advances by this amount once per sub-line.
		float f_step = 1f / (gradient_list.size() - 1);
		logger.debug("CHECK_NEW_PROPOSAL, gradientLines.size = " + gradient_lines.size() + ", gradientList.size = " + gradient_list.size());
		for(int index = 0; index < gradient_list.size() - 1; index++){
			List<LatLng> gradient_line = new ArrayList<>();
			gradient_line.add(gradient_list.get(index));
			gradient_line.add(gradient_list.get(index + 1));
			final int start_color = ContextCompat.getColor(activity, supplierType == RideSupplier.SHARED_TAXI ? R.color.shared_taxi_yellow : R.color.colorPrimary);
			final int colorAccent = ContextCompat.getColor(activity, R.color.colorAccent);
			// ArgbEvaluator blends the start color toward the accent by interval. The first
			// sub-line is pure start color, and with k sub-lines the last one reaches (k−1)/k of
			// the way.
			final int start_color_2 = (int) evaluator.evaluate(interval, start_color, colorAccent);
			interval += f_step;
			Polyline polyline = map.addPolyline(new PolylineOptions().addAll(gradient_line).geodesic(true).jointType(JointType.ROUND).color(start_color_2).width(8f));
			polylines.add(polyline);
		}

	}

	/**
	 * Replaces all overlays with the route drawn as non-geodesic polylines in the proposal text
	 * color, plus an arrow marker placed at the route's arrow position, rotated by its arrow
	 * rotation and centered on that point. The drawable is cast to BitmapDrawable and tinted
	 * before its bitmap becomes the marker icon.
	 */
	private void drawArrowFromOriginToPickup(LatLng mOriginLatLng, LatLng pickupLocation, ProposalRoute routePath){
		clearProposalOverlays();
		if(polylines == null)
			polylines = new ArrayList<>();
		// A missing route leaves the map with overlays cleared and no arrow.
		if(routePath == null || routePath.getSegments() == null)
			return;
		logger.debug("CHECK_PADDINGS_MAP, showArrowFromOriginToPickup: origin = " + mOriginLatLng + ", pickupLocation = " + pickupLocation);
		for(List<LatLng> latLng : routePath.getSegments()){
			Polyline polyline = map.addPolyline(new PolylineOptions().addAll(latLng).color(ContextCompat.getColor(activity, R.color.proposal_main_text_color)).width(8f));
			polylines.add(polyline);
		}
		final BitmapDrawable startBitmap = (BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.geodesic_line_end);
		startBitmap.setTint(ContextCompat.getColor(activity, R.color.proposal_main_text_color));
		arrowMarker = map.addMarker(new MarkerOptions()
				.position(routePath.getArrowPosition())
				.rotation((float)routePath.getArrowRotation())
				.draggable(false)
				.anchor(0.5F, 0.5F)
				.icon(BitmapDescriptorFactory.fromBitmap(startBitmap.getBitmap())));
	}

	/**
	 * Requests the pickup–dropoff route with the builder's flag set to false, and draws the
	 * gradient arc once the route arrives.
	 */
	private void drawArcForProposal(LatLng puLocation, LatLng destination, RideSupplier supplierType) {
		clearProposalOverlays();
		final int requestId = ++routeRequestId;
		// The arc is drawn in the async callback. Overlays are cleared both here and again in the
		// callback, and a callback from a superseded request is ignored, so a slower earlier
		// route cannot leave stale lines.
		RoutePathBuilder.computeRouteAsync(puLocation, destination, false, proposalRoute -> {
			if (requestId != routeRequestId)
				return;
			drawArcBetweenPickupAndDropoff(puLocation, destination, supplierType, proposalRoute);
		});
	}

	/**
	 * Uses the same request-and-cancel scheme as drawArcForProposal, but with the builder's flag
	 * set to true, and draws the origin-to-pickup line and arrow instead.
	 */
	private void drawArrowForProposal(LatLng puLocation, LatLng destination) {
		clearProposalOverlays();
		final int requestId = ++routeRequestId;
		RoutePathBuilder.computeRouteAsync(puLocation, destination, true, proposalRoute -> {
			if (requestId != routeRequestId)
				return;
			drawArrowFromOriginToPickup(puLocation, destination, proposalRoute);
		});
	}

	/**
	 * Centers the map on one point at a fixed zoom of 17 with an animated move;
	 * setProposalModeOriginPickup uses this instead of framing two points.
	 */
	public void moveCameraToLocation(@NonNull LatLng latLng) {
		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.zoom(17f);
		builder.target(latLng);
		map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
	}

	/**
	 * Removes every overlay this controller owns and resets the references. The polyline list is
	 * cleared but kept for reuse, and a route still pending is not drawn.
	 */
	public void clearProposalOverlays() {
		// Bumping the counter first makes the id captured by any in-flight route callback stale,
		// which is how a pending route is dropped.
		routeRequestId++;
		if(groundOverlay != null) {
			groundOverlay.remove();
			groundOverlay = null;
		}
		if(polylines != null && !polylines.isEmpty()) {
			for(Polyline polyline : polylines){
				polyline.remove();
			}
			polylines.clear();
		}
		if (arrowMarker != null) {
			arrowMarker.remove();
			arrowMarker = null;
		}
	}

	/**
	 * Shows the origin–pickup view. The point named originLocation is the presenter's destination
	 * for a shared taxi and its pickup otherwise, while the pickupLocation argument becomes the
	 * origin marker. For a shared taxi, or when the two points are under 20 meters apart, the
	 * camera centers on one point and overlays are cleared; otherwise the arrow line is drawn and
	 * both points are framed with heading-based padding.
	 */
	public void setProposalModeOriginPickup(LatLng pickupLocation,
											RideSupplier supplierType,
											int mapCameraTopPadding,
											SuggestedProposalPresenter proposalPresenter,
											MarkerController markerController){

		if(proposalPresenter == null || markerController == null)
			return;
		boolean isOriginDestinationMode = proposalPresenter.isSharedTaxi();
		LatLng originLocation = isOriginDestinationMode ? proposalPresenter.getDestinationLatLng() : proposalPresenter.getPickupLatLng();
		logger.debug("CHECK_PADDINGS_MAP, setProposalModeOriginPickup, mOriginLatLng = " + pickupLocation + ", pickupLocation = " + originLocation);

		boolean needToRedrawGeodesicLine = true;
		// The redraw is skipped only when this mode is already active and both markers sit exactly
		// where they are about to be placed. LatLng equality is exact, so any change in
		// coordinates forces a redraw.
		if(ProposalZoomType.ORIGIN_PICKUP.equals(zoomType) && markerController.getPickupMarker() != null && markerController.getPickupMarker().getPosition().equals(originLocation) && markerController.getOriginMarker() != null && markerController.getOriginMarker().getPosition().equals(pickupLocation))
			needToRedrawGeodesicLine = false;
		zoomType = ProposalZoomType.ORIGIN_PICKUP;
		// Public transport and shared taxi each get their own pickup marker type and other
		// suppliers get the plain one; in shared-taxi mode the origin types are used instead.
		ProposalMarkerView.ProposalMarkerType pickupMarkerType = RideSupplier.PUBLIC_TRANSPORT.equals(supplierType) ? ProposalMarkerView.ProposalMarkerType.PICKUP_PUBLIC_TRANSPORT : (supplierType == RideSupplier.SHARED_TAXI ? ProposalMarkerView.ProposalMarkerType.PICKUP_ST : ProposalMarkerView.ProposalMarkerType.PICKUP);
		ProposalMarkerView.ProposalMarkerType originMarkerType = supplierType == RideSupplier.SHARED_TAXI ? ProposalMarkerView.ProposalMarkerType.ORIGIN_ST : ProposalMarkerView.ProposalMarkerType.ORIGIN;
		ProposalMarkerView.ProposalMarkerType markerType = !isOriginDestinationMode ? pickupMarkerType : originMarkerType;
		markerController.setProposalPickupMarker(originLocation, proposalPresenter.getProposalLabel(), null, markerType, supplierType);
		markerController.setOriginMarker(pickupLocation);
		markerController.removeDestinationMarker();
		// The bottom padding is the proposal panel's current height, which is 0 until that view
		// has been laid out.
		int mapCameraBottomPadding = proposalPresenter.getView().getHeight();

		double distance_between_origin_and_pu = SphericalUtil.computeDistanceBetween(originLocation, pickupLocation);
		logger.debug("CHECK_PADDINGS_MAP, distanceBetweenOriginAndPU = " + distance_between_origin_and_pu + ", isOriginDestinationMode = " + isOriginDestinationMode + ", needToRedrawGeodesicLine = " + needToRedrawGeodesicLine);
		if(isOriginDestinationMode || distance_between_origin_and_pu < 20){
			setPadding(0, mapCameraTopPadding, 0, mapCameraBottomPadding);
			markerController.removeOriginMarker();
			moveCameraToLocation(originLocation);
			clearProposalOverlays();
		} else {
			if (needToRedrawGeodesicLine) {
				drawArrowForProposal(pickupLocation, originLocation);
			}
			int destinationHeight = markerController.getDestinationHeight();
			int destinationWidth = markerController.getDestinationWidth();
			// Heading from the pickupLocation argument toward originLocation, in degrees from −180
			// to 180, with 0 meaning north.
			double bearing = SphericalUtil.computeHeading(pickupLocation, originLocation);

			// When the heading points into the northern half (|bearing| ≤ 90), the top padding
			// grows by the destination marker height.
			if(Math.abs(bearing) <= 90) {
				mapCameraTopPadding += destinationHeight;
			}
			setPadding(0, mapCameraTopPadding, 0, mapCameraBottomPadding);
			int availableHeight = screenHeight - mapCameraBottomPadding - mapCameraTopPadding;
			// The usable height is halved only for headings strictly between 60 and 120 degrees
			// either way, that is, mostly east–west lines.
			int boundsSize = computeBoundsSize(bearing, availableHeight, destinationWidth, !(Math.abs(bearing) >= 120 || Math.abs(bearing) <= 60));

			int margin = 0;
			// For mostly north–south headings (|bearing| ≤ 60 or ≥ 120), the extra margin applies
			// when no size was computed or the size takes at least half the usable height; for
			// example, availableHeight 1000 with boundsSize 500 gets the margin.
			if((Math.abs(bearing) <= 60 || Math.abs(bearing) >= 120) && (boundsSize == 0 || boundsSize * 2 >= availableHeight)){
				margin = getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
			}
			// The callee's originLocation parameter receives this method's pickupLocation, and its
			// pickupLocation receives originLocation.
			showOriginAndPickupLocation(pickupLocation, originLocation, boundsSize, margin);
		}
	}

	/**
	 * Shows the pickup–dropoff view, using the presenter's destination point as pickup and its
	 * origin point as dropoff. Both proposal markers are set and the camera is fitted. The
	 * gradient arc is requested when positions changed or when isOriginDestinationMode is true.
	 */
	public void setProposalModePickupDropoff(boolean isOriginDestinationMode,
											 RideSupplier supplierType,
											 int mapCameraTopPadding,
											 SuggestedProposalPresenter proposalPresenter,
											 MarkerController markerController,
											 ExpenseCodePresenter expenseCodePresenter, int mapCameraBottomPadding){

		if(proposalPresenter == null || markerController == null)
			return;
		ProposalMarkerView.ProposalMarkerType pickupMarkerType = RideSupplier.SHARED_TAXI.equals(supplierType) ? ProposalMarkerView.ProposalMarkerType.ORIGIN_ST : ProposalMarkerView.ProposalMarkerType.ORIGIN;
		ProposalMarkerView.ProposalMarkerType destinationMarkerType = ProposalMarkerView.ProposalMarkerType.DESTINATION;
		LatLng pickupLocation = proposalPresenter.getDestinationLatLng();
		LatLng dropoffLocation = proposalPresenter.getOriginLatLng();
		logger.debug("CHECK_PADDINGS_MAP, setProposalModeOriginPickup, isPickupKnown = " + !proposalPresenter.isSharedTaxi() + " pickupLocation = " + pickupLocation + ", dropoffLocation = " + dropoffLocation);

		boolean needToRedrawGeodesicLine = true;
		// Uses the same skip test as the origin–pickup mode, applied to the proposal pickup and
		// dropoff markers; isOriginDestinationMode overrides it further down.
		if(ProposalZoomType.ORIGIN_DESTINATION.equals(zoomType) && markerController.getProposalDropoffMarker() != null && markerController.getProposalDropoffMarker().getPosition().equals(dropoffLocation) && markerController.getProposalPickupMarker() != null && markerController.getProposalPickupMarker().getPosition().equals(pickupLocation))
			needToRedrawGeodesicLine = false;
		zoomType = ProposalZoomType.ORIGIN_DESTINATION;
		markerController.removeDestinationMarker();
		markerController.removeOriginMarker();
		markerController.setProposalPickupMarker(pickupLocation, proposalPresenter.getPickupLabel(), proposalPresenter.getNearStartPointText(), pickupMarkerType, supplierType);
		markerController.setProposalDropoffMarker(dropoffLocation, proposalPresenter.getDropoffLabel(), proposalPresenter.getNearEndPointText(), destinationMarkerType, supplierType);

		int destinationMarkerHeight = markerController.getDestinationHeight();
		int destinationMarkerWidth = markerController.getDestinationWidth();
		int dropoffMarkerHeight = markerController.getProposalDropoffHeight();
		int dropoffMarkerWidth = markerController.getProposalDropoffWidth();
		int  maxWidth = Math.max(destinationMarkerWidth, dropoffMarkerWidth);
		int maxHeight = Math.max(destinationMarkerHeight, dropoffMarkerHeight);

		ViaRiderApplication.getInstance().getExceptionHandler().logMessage(String.format("setProposalModePickupDropoff: pickupPosition = %1$S, dropoffPosition = %2$s", pickupLocation, dropoffLocation));
		// Bearing stays 0 when either point is null; the framing and arc steps below are then
		// skipped.
		double bearing = 0.0;
		if(pickupLocation != null && dropoffLocation != null){
			bearing = SphericalUtil.computeHeading(pickupLocation, dropoffLocation);
		}

        // A non-positive bottom padding falls back to the proposal panel height, and that is
        // replaced by the expense-code view height when that view is visible.
        if(mapCameraBottomPadding <= 0){
            mapCameraBottomPadding = proposalPresenter.getView().getHeight();
            if (expenseCodePresenter != null && expenseCodePresenter.isViewVisible()) {
                mapCameraBottomPadding = expenseCodePresenter.getViewHeight();
            }
		}
		// Because && binds tighter than ||, this is true when there is more than one persona and
		// |bearing| lies in 25–60 or 120–155, or, whatever the persona count, when bearing lies in
		// −60 to −25 or 120 to 155. Example: −40 counts as aligned with one persona, while 40
		// needs more than one.
		boolean isViewVerticallyAligned = ProfileUtils.getPersonaCount() > 1 && ((Math.abs(bearing) <= 60 && Math.abs(bearing) >= 25) || (Math.abs(bearing) >= 120 && Math.abs(bearing) <= 155)) ||
				(Math.abs(bearing) <= 60 && Math.abs(bearing) >= 25 && bearing < 0) || (Math.abs(bearing) >= 120 && Math.abs(bearing) <= 155 && bearing > 0 );
		// Top padding is the taller marker plus either the caller's top padding when aligned, or
		// only the status bar height otherwise.
		mapCameraTopPadding = maxHeight + (isViewVerticallyAligned ? mapCameraTopPadding : ActivityUtil.getStatusBarHeight(activity));
		setPadding(0, mapCameraTopPadding, 0, mapCameraBottomPadding);
		int margin = 0;
		// The extra margin applies to mostly north–south headings only while the scheduler view is
		// visible.
		if((Math.abs(bearing) <= 60 || Math.abs(bearing) >= 120) &&  proposalPresenter.isSchedulerVisible())
			margin = getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
		int availableHeight = screenHeight - mapCameraBottomPadding - mapCameraTopPadding;
		// Unlike the origin–pickup mode, the usable height is always halved here when sizing the
		// camera area.
		if(pickupLocation != null && dropoffLocation != null)
			zoomToBounds(dropoffLocation, pickupLocation, computeBoundsSize(bearing, availableHeight, maxWidth, true), margin);
		// drawArcForProposal clears every overlay first, so an arrow left from the origin–pickup
		// mode is removed; when the redraw is skipped, the current arc stays as it is.
		if(pickupLocation != null && dropoffLocation != null && (needToRedrawGeodesicLine || isOriginDestinationMode)) {
			drawArcForProposal(pickupLocation, dropoffLocation, supplierType);
		}
		if(pickupLocation != null && dropoffLocation != null){
			double distance_between_origin_and_pu = SphericalUtil.computeDistanceBetween(pickupLocation, dropoffLocation);
			logger.debug("CHECK_PADDINGS_MAP, distanceBetweenOriginAndPU = " + distance_between_origin_and_pu + ", needToRedrawArc = " + needToRedrawGeodesicLine);
		}
	}

	/**
	 * Frames the two points plus a helper point: pickupLocation reflected through originLocation,
	 * at the same distance along the pickup-to-origin heading. For mostly north–south headings, a
	 * corner with pickup's latitude and the reflection's longitude is added instead, which centers
	 * the box on originLocation horizontally only. Otherwise the reflection itself is added, which
	 * centers the box on originLocation in both directions. The animation callbacks only log.
	 */
	public void showOriginAndPickupLocation(@NonNull LatLng originLocation, @NonNull LatLng pickupLocation, int paddingInPixels, int topPadding) {
		logger.debug("showOriginAndPickupLocation");
		double bearingToBePerformed = SphericalUtil.computeHeading(pickupLocation, originLocation);
		LatLng adjacentOriginPickupLocation = null;

		double distance = SphericalUtil.computeDistanceBetween(pickupLocation, originLocation);
		adjacentOriginPickupLocation = SphericalUtil.computeOffset(originLocation, distance, bearingToBePerformed);
		LatLng right_angle = new LatLng(pickupLocation.latitude, adjacentOriginPickupLocation.longitude);

		//need to include points up/down/left/right relative to initial points to put padding on map correctly.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(pickupLocation);
		builder.include(originLocation);

		if(Math.abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) >= 120 || Math.abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) <= 60)
			builder.include(right_angle);
		else
			builder.include(adjacentOriginPickupLocation);
		logger.debug("BOARDING_CHECK, showOriginAndPickupLocation");
		LatLngBounds bounds = builder.build();
		CameraUpdate cu;
		// A nonzero size uses the four-argument form, where it is the width and height in pixels
		// of the area the bounds must fit, with topPadding as uniform padding; with 0, the map's
		// own size is used and topPadding is the padding.
		if(paddingInPixels != 0) {
			cu = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPixels, paddingInPixels, topPadding);
		}
		else{
			cu = CameraUpdateFactory.newLatLngBounds(bounds, topPadding);
		}
		map.animateCamera(cu, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish(){
				logger.debug("CHECK_NEW_PROPOSAL, onFinish");
			}


			@Override
			public void onCancel(){
				logger.debug("CHECK_NEW_PROPOSAL, onCancel");
			}
		});
    }

    /**
     * Frames just the two points, with the same size and padding rules as
     * showOriginAndPickupLocation; an exception thrown by the camera animation is logged as a
     * warning instead of propagating.
     */
    public void zoomToBounds(@NonNull LatLng originLocation, @NonNull LatLng pickupLocation, int paddingInPixels, int topPadding) {
        //need to include points up/down/left/right relative to initial points to put padding on map correctly.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupLocation);
        builder.include(originLocation);
        LatLngBounds bounds = builder.build();
        CameraUpdate cu;
        if(paddingInPixels != 0) {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPixels, paddingInPixels, topPadding);
        }
        else{
            cu = CameraUpdateFactory.newLatLngBounds(bounds, topPadding);
        }
		try {
			map.animateCamera(cu);
		} catch (Exception e) {
			logger.warning(e.getMessage());
		}
    }

	/**
	 * Refreshes the two proposal markers with the same positions, labels and types as
	 * setProposalModePickupDropoff, but leaves the camera, overlays and zoomType unchanged.
	 */
	public void updateProposalMarkers(SuggestedProposalPresenter presenter,
									  MarkerController markerController,
									  RideSupplier rideSupplier){
		if(presenter == null || markerController == null)
			return;
		ProposalMarkerView.ProposalMarkerType pickupMarkerType = RideSupplier.SHARED_TAXI.equals(rideSupplier) ? ProposalMarkerView.ProposalMarkerType.ORIGIN_ST : ProposalMarkerView.ProposalMarkerType.ORIGIN;
		ProposalMarkerView.ProposalMarkerType destinationMarkerType = ProposalMarkerView.ProposalMarkerType.DESTINATION;
		LatLng pickupLocation = presenter.getDestinationLatLng();
		LatLng dropoffLocation = presenter.getOriginLatLng();

		markerController.setProposalPickupMarker(pickupLocation, presenter.getPickupLabel(), presenter.getNearStartPointText(), pickupMarkerType, rideSupplier);
		markerController.setProposalDropoffMarker(dropoffLocation, presenter.getDropoffLabel(), presenter.getNearEndPointText(), destinationMarkerType, rideSupplier);
	}

}
