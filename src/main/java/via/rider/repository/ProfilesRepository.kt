/*
 * Switches the rider's active persona. changePersona logs the switch along with HeartBeatManager's
 * current ride status, then sends a ChoosePersonaRequest carrying the chosen persona's id. On
 * success, the returned persona list is saved to app settings and user attributes are refreshed,
 * and only then is the caller's listener run. Errors go straight to the caller's errorListener,
 * with nothing saved.
 */
package via.rider.repository

import via.rider.ViaRiderApplication
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.request.ChoosePersonaRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.managers.HeartBeatManager
import via.rider.util.MParticleIdentity
import via.rider.util.ProfileUtils

class ProfilesRepository {

    @Suppress("LongParameterList")
    fun changePersona(credentials: WhoAmI,
                      cityId: Long,
                      clientDetails: ClientInfo,
                      activePersona: PersonaInfo?,
                      chosenPersona: PersonaInfo,
                      accessFromScreen: AccessFromScreenEnum,
                      responseListener: ResponseListener<ChoosePersonaResponse>,
                      errorListener: ErrorListener) {
        val heartBeatManager = HeartBeatManager.getInstance()
        // The switch is logged before the request is sent, so it is recorded even if the request
        // later fails.
        ProfileUtils.logSwitchProfile(activePersona,
                         chosenPersona,
                         accessFromScreen,
                         heartBeatManager.rideStatus)
        ChoosePersonaRequest(
            credentials,
            cityId,
            clientDetails,
            chosenPersona.personaId,
            ResponseListener<ChoosePersonaResponse> { response: ChoosePersonaResponse ->
                ViaRiderApplication.getInstance().appSettings.setPersonas(
                    response.personas)
                // Runs after setPersonas has stored the new list and before the caller is
                // notified.
                MParticleIdentity.updateUserAttributes()
                responseListener.onResponse(response)
            },
            errorListener).send()

    }
}
