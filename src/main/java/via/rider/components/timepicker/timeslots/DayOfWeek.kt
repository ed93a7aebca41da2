/*
 * Models one weekday for the recurring-ride day picker as a Jackson-mapped data class, with index
 * running from Monday=1 to Sunday=7. DaysAdapter changes its selected, startDay and operating
 * flags in place.
 */
package via.rider.components.timepicker.timeslots

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class DayOfWeek (
    @JsonProperty("index") val index: Int?,
    @JsonProperty("letter") val letter: String?,
    @JsonProperty("name") val name: String?,
    @JsonProperty("isSelected") var selected: Boolean? = false,
    @JsonProperty("isStartDay") var startDay: Boolean? = false,
    @JsonProperty("isOperating") var operating: Boolean? = true
) {
    /**
     * DayType indexes use the same Monday=1 to Sunday=7 scheme as index, so Sunday is 7 even
     * though it is declared first. DaysAdapter compares these values to DayOfWeek.index.
     */
    enum class DayType (val index: Int) : Serializable {
        Sunday(7),
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6)
    }

    companion object {
        private val dayNames: Map<Int, String> = hashMapOf(1 to "Monday", 2 to "Tuesday", 3 to "Wednesday", 4 to "Thursday", 5 to "Friday", 6 to "Saturday", 7 to "Sunday")
        /**
         * Returns null for any index outside 1..7, such as 0 or 8.
         */
        fun getDayNameForIndex(index: Int) : String? {
            return dayNames.get(index)
        }
    }

    fun formatDayName() : String? {
        index?.let {
            // Moves today's date to the given weekday in the current week and prints that day's
            // full name in the default locale. For example, index 3 gives Wednesday in English.
            // Joda rejects indexes outside 1..7.
            return DateTimeFormat.forPattern("EEEE").print(LocalDate.now().withDayOfWeek(it).toDate().time)
        }

        return null
    }

    override fun toString(): String {
        return "DayOfWeek(index=$index, letter='$letter', name='$name', selected=$selected, isStartDay=$startDay, isOperating=$operating)"
    }
}
