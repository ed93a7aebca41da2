/*
 * Builds the prescheduler event from the prebook type and origin, plus two values read when it is
 * constructed: the timeslot repository state and the voice-over setting.
 */
package via.rider.analytics.logs.trip.prescheduler

import com.mparticle.MParticle
import via.rider.infra.utils.AccessibilityUtils
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.tracking.BaseAnalyticsLog

class TimeslotMethodOpenedLog(
    prebookType: String?,
    origin: String?
) : BaseAnalyticsLog() {
    init {
        // Reads the shared repository when the event is created: combined if the today-now booking
        // type is present, otherwise prebook.
        val timeslotType =
            if (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) {
                "combined"
            } else {
                "prebook"
            }
        // Sent as Yes or No.
        val voiceOverEnabled = if (AccessibilityUtils.isVoiceOverEnabled()) "Yes" else "No"
        parameters["prebook_type"] = prebookType
        parameters["origin"] = origin
        parameters["prebook_options"] = timeslotType
        parameters["voice_over_enabled"] = voiceOverEnabled
    }

    override fun getName(): String {
        return "prescheduler_modified"
    }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }
}
