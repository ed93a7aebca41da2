/*
 * Two visible tabs, with a case-sensitive check by name.
 */
package via.rider.frontend.entity.ride.recurring

enum class NextRidesVisibleTab {
    RIDE_LIST, CALENDAR;

    companion object {
        /**
         * Scans values() for an exact name match, so "calendar" gives false; it never throws.
         */
        @JvmStatic
        fun containsType(type : String):Boolean{
            for (i in values()){
                if (i.name == type) return true
            }
            return false
        }
    }

}
