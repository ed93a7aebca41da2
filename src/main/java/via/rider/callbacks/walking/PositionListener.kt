/*
 * Listener told each time a position changes, as float x and y coordinates.
 */
package via.rider.callbacks.walking

interface PositionListener {
    fun onPositionChanged(x: Float, y: Float)
}
