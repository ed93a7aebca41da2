/*
 * Proposal-state payload that also holds a web verification state, serialized under the JSON name
 * webViewState.
 */
package via.rider.statemachine.payload

import com.fasterxml.jackson.annotation.JsonProperty

import app.viewmodel.state.StatePayload

import via.rider.infra.frontend.entity.InfraWebVerificationState

open class ProposalCpfVerificationStatePayload : ProposalStatePayload, StatePayload {

    @JsonProperty("webViewState")
    var webViewState: InfraWebVerificationState? = null

    constructor()

    constructor(proposalStatePayload: ProposalStatePayload) : super(proposalStatePayload)

    /**
     * Fluent setter that stores the verification state and returns this instance, so it can be
     * chained after construction.
     */
    fun setWebVerificationState(infraWebViewState: InfraWebVerificationState): ProposalCpfVerificationStatePayload {
        webViewState = infraWebViewState

        return this
    }
}
