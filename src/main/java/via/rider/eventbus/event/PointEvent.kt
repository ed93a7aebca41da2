package via.rider.eventbus.event

import android.graphics.Point

/**
 * Event class to transmit a Point
 */
class PointEvent(
    val point: Point
)
