/*
 * Contract for anything that can report whether it is currently available.
 */
package via.rider.callbacks

interface Availability {
    fun isAvailable(): Boolean
}
