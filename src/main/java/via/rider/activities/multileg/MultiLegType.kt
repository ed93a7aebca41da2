/*
 * Maps each lowercase leg type string to its journey icon drawable; the four train kinds share one
 * train icon. defaultIconId is a separate icon id, and @JvmField exposes it to Java as a static
 * field.
 */
package via.rider.activities.multileg

import hall.georgia.R

enum class MultiLegType(val type: String, val imageId: Int) {
    BUS("bus", R.drawable.ic_bus_journey),
    TRAIN("train", R.drawable.ic_train_journey),
    COMMUTER_TRAIN("commuter_train", R.drawable.ic_train_journey),
    HIGH_SPEED_TRAIN("high_speed_train", R.drawable.ic_train_journey),
    LONG_DISTANCE_TRAIN("long_distance_train", R.drawable.ic_train_journey),
    TRAM("tram", R.drawable.ic_tram_journey),
    SUBWAY("subway", R.drawable.ic_subway_journey),
    WALKING("walking", R.drawable.ic_walking_journey),
    VIA("via", R.drawable.ic_via_journey),
    ELLIPSIZE("ellipsize", R.drawable.ic_ellipsize)
    ;

    companion object {
        @JvmField
        val defaultIconId: Int = R.drawable.ic_default_journey
    }
}
