/*
 * RecyclerView that installs a LinearLayoutManager and a MultilegRouteAdapter as soon as it is
 * constructed. updateLegs passes the legs, ride status, prices and disclaimer to that adapter.
 * Because of the safe cast, the call does nothing if an adapter of another type has been set.
 */
package via.rider.activities.multileg

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus

class MultilegRouteRecyclerView(
    context: Context,
    attrs: AttributeSet?
) :
    RecyclerView(context, attrs) {
    init {
        initRecycler()
    }

    fun initRecycler() {
        layoutManager = LinearLayoutManager(getContext())
        adapter = MultilegRouteAdapter()
    }

    fun updateLegs(
        legs: List<MultiLegViewWrapper>?,
        rideStatus: RideStatus?,
        tripPrice: List<TripPrice?>?,
        disclaimer: String?
    ) {
        val routeAdapter = adapter as? MultilegRouteAdapter
        routeAdapter?.updateRoute(legs, rideStatus, tripPrice, disclaimer)
    }
}
