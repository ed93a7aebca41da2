// Stand-in for the rider backend's in-ride support: the help button's config the heartbeat carries while a
// ride is booked, and the support actions of the rider's ride (the chat with its chat account, the help
// center).
package backend;

import static backend.BackendStandIn.arr;
import static backend.BackendStandIn.auth;
import static backend.BackendStandIn.o;
import static backend.BackendStandIn.on;

import backend.BackendStandIn.Account;
import backend.BackendStandIn.Ride;
import backend.BackendStandIn.Rides;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class TripSupport {

    private TripSupport() {
    }

    static void register() {
        on("get_trip_support_actions_list", r -> {
            Account a = auth(r);
            Ride ride = Rides.ride(a, r.path("ride_id").asLong());
            List<ObjectNode> actions = new ArrayList<>();
            // The chat is live only while the ride is on (booked or on board); the help center always is.
            if (ride == Rides.active(a)) {
                actions.add(o("action_id", "OpenChat", "item_title", "Chat with us about ride " + ride.id,
                        "action_icon_id", "DEFAULT", "action", o("action_parameters", o("sunshine_chat_account_key", chatKey(a)))));
            }
            actions.add(o("action_id", "OpenHelpCenter", "item_title", "Help center", "action_icon_id", "DEFAULT"));
            return o("support_actions", arr(actions));
        });
    }

    /** The help button's config: help and the chat are offered while the ride is on, no longer once it is over. */
    static ObjectNode config(Ride ride) {
        boolean on = ride.status.equals("ACCEPTED") || ride.status.equals("BOARDED");
        return o("get_help_text", "Get help", "show_chat_support_icon", on, "show_help_center", on);
    }

    /** Each rider chats through its own chat account. */
    static String chatKey(Account a) {
        return "chat-" + a.id;
    }
}
