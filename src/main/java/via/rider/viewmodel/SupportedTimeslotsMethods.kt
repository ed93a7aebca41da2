/*
 * A string list that starts with exactly one null method entry.
 */
package via.rider.viewmodel

class SupportedTimeslotsMethods : ArrayList<String?>() {
    init {
        add(null)
    }
}
