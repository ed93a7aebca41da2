/*
 * Builds the map of rider, ride and city details that is attached to a support chat as enrichment
 * data. getEnrichmentData reads the rider profile, ride details, credentials and city from app
 * singletons. Each value is stored under a key made by EnrichmentKey, whose field name comes from
 * the chat configuration's enrichmentFields or from a built-in default. Keys are recomputed on
 * every call, so configuration changes show up the next time the map is built.
 */
package via.rider.controllers.chat

import via.rider.ViaRiderApplication
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.rider.configurations.EnrichmentFields
import via.rider.infra.logging.ViaLogger
import via.rider.locator.RepositoryProvider
import via.rider.managers.PlatformConfigManager
import java.util.Locale

class EnrichmentDataController {
    internal enum class EnrichmentKey(description: String) {
        FULL_NAME("full_name"),
        RIDER_EMAIL("rider_email"),
        TAGS("tags"),
        RIDE_ID("ride_id"),
        RIDER_ID("rider_id"),
        RIDER_PHONE("rider_phone"),
        CITY_ID("city_id"),
        DRIVER_ID("driver_id"),
        ;

        /**
         * Name and email go under the requester system-field prefix and tags under the plain
         * system-field prefix. All other keys are ticket fields. For example, with no
         * configuration FULL_NAME yields dataCapture.systemField.requester.name.
         */
        fun getDescription(): String =
            when (this) {
                FULL_NAME, RIDER_EMAIL -> "dataCapture.systemField.requester.${resolveValue()}"
                TAGS -> "dataCapture.systemField.${resolveValue()}"
                else -> "dataCapture.ticketField.${resolveValue()}"
            }

        // Field names come from the chat configuration, with built-in defaults when missing
        private fun resolveValue(): String {
            // This is read on every call, so a null configuration map, chat metadata or
            // enrichmentFields falls through to the defaults below.
            val repository = RepositoryProvider.getInstance().riderConfigurationRepository
            val chatEnrichmentFields =
                repository.appConfigurationMap?.chatConfigurationMetadata?.enrichmentFields
            return when (this) {
                FULL_NAME -> resolveFullName(chatEnrichmentFields)
                RIDER_EMAIL -> resolveRiderEmail(chatEnrichmentFields)
                TAGS -> resolveTags(chatEnrichmentFields)
                RIDE_ID -> resolveRideId(chatEnrichmentFields)
                RIDER_ID -> resolveRiderId(chatEnrichmentFields)
                RIDER_PHONE -> resolveRiderPhone(chatEnrichmentFields)
                CITY_ID -> resolveCityId(chatEnrichmentFields)
                DRIVER_ID -> resolveDriverId(chatEnrichmentFields)
            }
        }

        private fun resolveFullName(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.fullName ?: "name"

        private fun resolveRiderEmail(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.riderEmail ?: "email"

        private fun resolveTags(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.tags ?: "tags"

        /**
         * A null field in the configuration picks only its own default, while the other keys still
         * use their configured names.
         */
        private fun resolveRideId(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.rideId ?: "360002271671"

        private fun resolveRiderId(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.riderId ?: "360002252972"

        private fun resolveRiderPhone(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.riderPhone ?: "360006413632"

        private fun resolveCityId(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.cityId ?: "360006230071"

        private fun resolveDriverId(chatEnrichmentFields: EnrichmentFields?): String =
            chatEnrichmentFields?.driverId ?: "360007449491"
    }

    companion object {
        private val logger = ViaLogger.getLogger(EnrichmentDataController::class.java)

        /**
         * Gives a comma-joined tag list such as city_id_<id>,rider,app_name_rider_<name>. Only the
         * app-name tag is lowercased, and it uses Locale.US so the result does not depend on the
         * device language.
         */
        private fun tagsText(): String =
            listOf(
                "city_id_${RepositoryProvider.getInstance().cityRepository.city.cityId}",
                "rider",
                "app_name_rider_${PlatformConfigManager.getAppName()}".lowercase(Locale.US),
            ).joinToString(",")

        private fun fullNameText(name: PersonName): String = "${name.firstName} ${name.lastName}"

        private fun emailText(details: ContactDetails): String = details.email

        /**
         * With no ride details, or no ride id, the value is the text -1 rather than a missing
         * entry.
         */
        private fun rideIdText(details: RideDetails?): String = details?.rideId?.toString() ?: "-1"

        private fun riderIdText(): String =
            RepositoryProvider
                .getInstance()
                .credentialsRepository.riderId
                .toString()

        private fun phoneText(details: ContactDetails): String = details.phoneDetails.e164Format

        private fun cityIdText(): String =
            RepositoryProvider
                .getInstance()
                .cityRepository.city.cityId
                .toString()

        /**
         * Uses the same -1 fallback when there is no ride, no ride info or no assigned driver id.
         */
        private fun driverIdText(details: RideDetails?): String =
            details?.rideInfo?.driverId?.toString() ?: "-1"

        @JvmStatic
        fun getEnrichmentData(): HashMap<String, Any> {
            // The map is typed HashMap<String, Any>, though every value put below is a String.
            val data = HashMap<String, Any>()
            try {
                val riderProfile =
                    ViaRiderApplication.getInstance().appSettings.accountResponse?.riderAccount?.riderProfile
                // Without a rider profile no keys are added and an empty map is returned, since
                // name, email and phone all depend on it.
                if (riderProfile == null) {
                    logger.warning("Unable to add enrichment data because our rider user is null")
                    return data
                }

                // This may be null when there is no ride; rideIdText and driverIdText handle that
                // case.
                val rideDetails = RepositoryProvider.getInstance().rideDetailsRepository.rideDetails

                data[EnrichmentKey.FULL_NAME.getDescription()] = fullNameText(riderProfile.name)
                data[EnrichmentKey.RIDER_EMAIL.getDescription()] = emailText(riderProfile.contact)
                data[EnrichmentKey.TAGS.getDescription()] = tagsText()
                data[EnrichmentKey.RIDE_ID.getDescription()] = rideIdText(rideDetails)
                data[EnrichmentKey.RIDER_ID.getDescription()] = riderIdText()
                data[EnrichmentKey.RIDER_PHONE.getDescription()] = phoneText(riderProfile.contact)
                data[EnrichmentKey.CITY_ID.getDescription()] = cityIdText()
                data[EnrichmentKey.DRIVER_ID.getDescription()] = driverIdText(rideDetails)
            } catch (e: Exception) {
                // Errors are logged and swallowed. Because entries are added one by one, the
                // caller still gets every key put before the failure.
                logger.error("Failed to getEnrichmentData", e)
            }
            return data
        }
    }
}
