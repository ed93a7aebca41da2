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
        BackendStandIn.on("book_recurring_pre_scheduled_ride", Journeys::book);
        BackendStandIn.on("get_recurring_pre_scheduled_ride", r -> scheduled(auth(r), o()));
        BackendStandIn.on("cancel_recurring_pre_scheduled_ride", Journeys::cancel);
        BackendStandIn.on("get_public_transport_timetable", Journeys::timetable);
    }

    /** Minutes between the departures of a station's line. */
    static final int HEADWAY_MINUTES = 15;

    /**
     * The next four departures of the station's line after the time asked for (seconds), every
     * HEADWAY_MINUTES; each ride to the station fits the gap before its departure.
     */
    static ObjectNode timetable(JsonNode r) {
        auth(r);
        if (BackendStandIn.text(r, "poi_id") == null) {
            throw new ApiError(400, "", "No station given");
        }
        long from = r.path("timetable_from_timestamp").asLong();
        long step = HEADWAY_MINUTES * 60L;
        List<ObjectNode> departures = new ArrayList<>();
        for (long departure = (from / step + 1) * step; departures.size() < 4; departure += step) {
            departures.add(o("header", "Line 1", "icon_type", "bus", "footer", "Departs every " + HEADWAY_MINUTES + " minutes",
                    "from_ts", departure - step, "to_ts", departure, "should_show_select_button", true,
                    "select_button_text", "Select"));
        }
        return o("timetable_entries", arr(departures), "timezone", "UTC",
                "selection_instructions", "Pick the departure to reach", "departure_message", "Departure");
    }

    /**
     * Books a future ride from a proposal the rider was given: its series holds the origin and
     * destination as entered, its ride the pickup window asked for, which must lie ahead.
     */
    static ObjectNode book(JsonNode r) {
        Account a = auth(r);
        String uuid = String.valueOf(BackendStandIn.text(r, "proposal_uuid"));
        BackendStandIn.Proposal p = null;
        for (BackendStandIn.Proposal q : BackendStandIn.s().proposals.values()) {
            if (uuid.equals(q.uuid) && q.riderId == a.id) {
                p = q;
            }
        }
        if (p == null) {
            throw new ApiError(400, "ProposalAcceptanceRefused", "No such proposal");
        }
        JsonNode rideDetails = r.path("prescheduled_recurring_series_ride_details");
        long opening = rideDetails.path("opening_timeslot_ts").asLong(0);
        if (opening <= BackendStandIn.now()) {
            throw new ApiError(400, "PrescheduledRideStatusError", "Pick a pickup time ahead of now");
        }
        long seriesId = BackendStandIn.s().id();
        ObjectNode seriesDetails = ((ObjectNode) r.path("prescheduled_recurring_series_details").deepCopy());
        seriesDetails.set("origin", p.origin);
        seriesDetails.set("destination", p.destination);
        seriesDetails.put("n_passengers", p.passengers);
        ObjectNode series = o("id", seriesId, "prescheduled_recurring_series_details", seriesDetails, "rides_number", 1);
        long closing = rideDetails.path("closing_timeslot_ts").asLong(opening + 900);
        ObjectNode ride = o("id", BackendStandIn.s().id(), "series_id", seriesId,
                "prescheduled_recurring_series_ride_details", o("opening_timeslot_ts", opening,
                        "closing_timeslot_ts", closing, "timeslot_method", "pickup", "display_status", "booked",
                        "ride_cost", BackendStandIn.money(p.price)));
        a.scheduledSeries.add(series);
        a.scheduledRides.add(ride);
        return o("prescheduled_recurring_series", series, "prescheduled_recurring_series_rides", arr(ride),
                "title", "Ride booked", "response_message", "Your ride is booked", "response_button_text", "OK",
                "pickup_start_timestamp", opening, "pickup_end_timestamp", closing, "pending_for_assignment", false);
    }

    /** The rider's booked future rides and their series, in the answer given. */
    static ObjectNode scheduled(Account a, ObjectNode out) {
        out.set("prescheduled_recurring_series", arr(a.scheduledSeries));
        out.set("prescheduled_recurring_series_rides", arr(a.scheduledRides));
        out.set("display_status_info", arr());
        return out;
    }

    /** Cancels one booked ride, or with cancel_all every ride of its series. */
    static ObjectNode cancel(JsonNode r) {
        Account a = auth(r);
        long rideId = r.path("prescheduled_ride_id").asLong();
        JsonNode ride = null;
        for (JsonNode each : a.scheduledRides) {
            if (each.path("id").asLong() == rideId) {
                ride = each;
            }
        }
        if (ride == null) {
            throw new ApiError(400, "PrescheduledRideStatusError", "This ride is no longer booked");
        }
        long seriesId = ride.path("series_id").asLong();
        boolean all = r.path("cancel_all").asBoolean(false);
        JsonNode cancelled = ride;
        a.scheduledRides.removeIf(each -> each == cancelled || all && each.path("series_id").asLong() == seriesId);
        if (a.scheduledRides.stream().noneMatch(each -> each.path("series_id").asLong() == seriesId)) {
            a.scheduledSeries.removeIf(each -> each.path("id").asLong() == seriesId);
        }
        return scheduled(a, o("cancelled", true));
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
