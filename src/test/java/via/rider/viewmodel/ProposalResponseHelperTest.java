/*
 * Checks that binding a two-proposal response fills in the missing expiry: JSON is parsed into a
 * ProposalResponse, passed through ProposalResponseHelper.bindProposals with a view that does
 * nothing, and the same response object is then inspected.
 */
package via.rider.viewmodel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.Test;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.response.ProposalResponse;
import via.rider.model.ProposalListItem;

/** Proposals of one response share the expiry one of them carries with the first that has none. */
public class ProposalResponseHelperTest {

    @Test
    public void aProposalWithoutExpiryAfterOneWithItGetsThatExpiry() throws Exception {
        // Unknown JSON keys are ignored rather than failing the parse; only the first proposal
        // sets time_to_expiry.
        ProposalResponse response = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(
                "{\"proposals\": ["
                        + "{\"proposal_type\": \"IMMEDIATE\", \"ride_supplier\": \"VIA\", \"proposal\": {\"proposal_id\": 1, \"time_to_expiry\": 30.0}},"
                        + "{\"proposal_type\": \"IMMEDIATE\", \"ride_supplier\": \"VIA\", \"proposal\": {\"proposal_id\": 2}}]}",
                ProposalResponse.class);

        // Every callback is empty, so the assertion sees only what binding changed in the response
        // itself.
        ProposalResponseHelper.bindProposals(new ProposalView() {
            @Override
            public void handleResponse(ProposalResponse response) {
            }

            @Override
            public void showSelectedProposal(RideProposalContainer proposalContainer) {
            }

            @Override
            public void showItems(Context context, List<ProposalListItem> proposalListItems, boolean forceFromTop) {
            }
        }, response);

        // Index 1 is the proposal parsed without an expiry; it should now hold the first
        // proposal's 30.0.
        assertEquals(Double.valueOf(30.0), response.getProposals().get(1).getProposal().getTimeToExpiry());
    }
}
