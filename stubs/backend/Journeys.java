// Part of the backend stand-in (see BackendStandIn): the rider's concessions and pre-scheduled
// (future) rides. Answers come from the request bodies and from what earlier requests stored.
package backend;

import backend.BackendStandIn.Account;
import backend.BackendStandIn.ApiError;

import static backend.BackendStandIn.arr;
import static backend.BackendStandIn.auth;
import static backend.BackendStandIn.o;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class Journeys {

    /** The concessions riders may claim: id, name and who it is for. */
    static final String[][] CONCESSIONS = {
            {"1", "Senior", "Riders aged 65 and over ride at a reduced fare"},
            {"2", "Student", "Riders in full-time education ride at a reduced fare"},
    };

    private Journeys() {
    }

    static void register() {
        BackendStandIn.on("get_concessions", r -> concessions(auth(r), null));
        BackendStandIn.on("set_concession", Journeys::setConcession);
    }

    static ObjectNode concessions(Account a, String successMessage) {
        List<String> claimed = a.concessions;
        List<ObjectNode> data = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (String[] c : CONCESSIONS) {
            data.add(o("id", c[0], "name", c[1], "description", c[2], "is_enabled", claimed.contains(c[0]),
                    "editable", true, "dynamic_fields", arr()));
            ids.add(Integer.parseInt(c[0]));
        }
        ObjectNode out = o("concession_ids", arr(ids), "concessions_data", arr(data),
                "form_data", o("page_sub_title", claimed.size() + " of " + CONCESSIONS.length + " concessions on"));
        if (successMessage != null) {
            out.put("success", true);
            out.put("success_message", successMessage);
        }
        return out;
    }

    static ObjectNode setConcession(JsonNode r) {
        Account a = auth(r);
        String id = r.path("concession_id").asText();
        String name = null;
        for (String[] c : CONCESSIONS) {
            if (c[0].equals(id)) {
                name = c[1];
            }
        }
        if (name == null) {
            throw new ApiError(404, "", "No concession " + id);
        }
        List<String> claimed = a.concessions;
        claimed.remove(id);
        boolean enable = r.path("enable").asBoolean();
        if (enable) {
            claimed.add(id);
        }
        return concessions(a, name + (enable ? " concession on" : " concession off"));
    }
}
