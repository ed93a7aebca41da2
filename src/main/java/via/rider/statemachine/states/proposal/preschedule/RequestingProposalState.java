/*
 * A generic proposal state that shows the origin-to-destination geodesic line. It sets the
 * progress container to GONE and the progress indicator to INVISIBLE. Through
 * OptionalSpinnerStateInterface it reports spinner mode as on. The type parameter lets subclasses
 * narrow the payload type, but the payload class reported here is always the base
 * ProposalStatePayload.
 */
package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.ProposalState;

public class RequestingProposalState<ChildOfProposalStatePayload extends ProposalStatePayload>
        extends ProposalState<ChildOfProposalStatePayload>
        implements OptionalSpinnerStateInterface<ChildOfProposalStatePayload> {

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.SHOW;
    }

    /**
     * This returns the raw base class whatever ChildOfProposalStatePayload is, because the type
     * argument is erased at run time. A subclass with a narrower payload would override this to
     * report that payload.
     */
    @Override
    public Class getPayloadClassType() {
        return ProposalStatePayload.class;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.INVISIBLE;
    }

    @Override
    public boolean isSpinnerMode() {
        return true;
    }

}
