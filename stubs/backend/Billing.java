// Stand-in for the rider backend's billing side beyond the Payments class: the ride credit and pass
// offers of the account, its auto refill and auto renew flags, payment sessions for adding a card,
// and cards added through the card processor's nonce. Nothing is ever charged: purchases keep
// answering with a PaymentError, and a nonce names a card only when a test has told the processor
// stand-in which card it stands for.
package backend;

import static backend.BackendStandIn.auth;
import static backend.BackendStandIn.arr;
import static backend.BackendStandIn.money;
import static backend.BackendStandIn.o;
import static backend.BackendStandIn.on;
import static backend.BackendStandIn.riderAccount;
import static backend.BackendStandIn.s;
import static backend.BackendStandIn.text;

import backend.BackendStandIn.Account;
import backend.BackendStandIn.Accounts;
import backend.BackendStandIn.ApiError;
import backend.BackendStandIn.Payments;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class Billing {

    /** Ride credit offered for sale, in cents: pay, granted. */
    static final long[][] CREDIT_OPTIONS = {{2000, 2000}, {5000, 5500}};
    /** Passes offered for sale: name, days, price in cents. */
    static final Object[][] PASS_OPTIONS = {{"Weekly pass", 7, 3000}, {"Monthly pass", 30, 9900}};

    /** Passes held, by account (set by a test's own call, since no purchase is ever made). */
    private static final Map<Account, ObjectNode> PASSES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Cards the processor tokenized, by nonce: last four digits (set by a test's own call). */
    private static final Map<String, String> VAULT = new ConcurrentHashMap<>();

    private Billing() {
    }

    /** The card processor tokenized a card ending in {@code lastFour} as {@code nonce}. */
    static void vault(String nonce, String lastFour) {
        VAULT.put(nonce, lastFour);
    }

    /** The account holds the pass on sale named {@code title}. */
    static void pass(long accountId, String title) {
        for (Object[] option : PASS_OPTIONS) {
            if (option[0].equals(title)) {
                PASSES.put(s().accounts.get(accountId), o("title", title, "info", "Unlimited rides",
                        "expiration_term", "Renews in " + option[1] + " days"));
            }
        }
    }

    static void register() {
        on("get_account", r -> {
            Account a = auth(r);
            ObjectNode account = offers(Accounts.getAccount(a));
            ((ObjectNode) account.get("rider_account")).set("active_subscription", PASSES.get(a));
            return account;
        });
        on("create_payment_session", Billing::paymentSession);
        on("add_credit_card", Billing::addCard);
        on("set_auto_refill", Billing::autoRefill);
        on("set_auto_renew_subscription", Billing::autoRenew);
    }

    /**
     * Auto refill buys ride credit again once it runs low, so turning it on needs a card to buy
     * with; nothing is bought now. The flag shows in the balance and on the active profile.
     */
    static ObjectNode autoRefill(JsonNode r) {
        Account a = auth(r);
        boolean on = r.path("do_auto_refill").asBoolean();
        if (on && String.valueOf(Accounts.phoneOf(a.contact)).startsWith("+55")) {
            // Paying in Brazil needs the rider's CPF, which nothing here takes: the rider is told
            // that only local riders (with one) can pay.
            throw new ApiError(402, "PaymentError", "A CPF is needed to pay").with("announcement", o(
                    "announcement_id", s().id(), "is_valid", true, "title", "Only local riders can pay here",
                    "body", "Paying in Brazil needs a CPF. Add yours to turn on auto refill.",
                    "buttons", arr(o("label", "OK", "action", "dismiss"))));
        }
        if (on && a.paymentMethods.isEmpty()) {
            throw new ApiError(402, "PaymentError", "Add a card before turning on auto refill");
        }
        a.autoRefill = on;
        Accounts.persona(a, a.activePersonaId).put("autorefill", on);
        return o("rider_account", riderAccount(a),
                "message", on ? "Auto refill is on. Nothing was charged." : "Auto refill is off.");
    }

    /** Auto renew buys the pass held again when it ends, so turning it on needs a card too. */
    static ObjectNode autoRenew(JsonNode r) {
        Account a = auth(r);
        if (r.path("auto_renew").asBoolean() && a.paymentMethods.isEmpty()) {
            throw new ApiError(402, "PaymentError", "Add a card before turning on auto renew");
        }
        a.autoRenew = r.path("auto_renew").asBoolean();
        Accounts.persona(a, a.activePersonaId).put("autorenew", a.autoRenew);
        return o();
    }

    /** The account answer with what the ride credit and pass screens offer. */
    static ObjectNode offers(ObjectNode account) {
        List<ObjectNode> credit = new ArrayList<>();
        for (int i = 0; i < CREDIT_OPTIONS.length; i++) {
            long pay = CREDIT_OPTIONS[i][0], granted = CREDIT_OPTIONS[i][1];
            credit.add(o("id", i + 1, "amount_granted_in_cents", granted, "amount_to_pay_in_cents", pay, "currency", "USD",
                    "option_explanation", "Pay " + money(pay), "option_body", money(granted) + " ride credit",
                    "option_confirmation", "Buy " + money(granted) + " ride credit for " + money(pay) + "?"));
        }
        List<ObjectNode> passes = new ArrayList<>();
        for (int i = 0; i < PASS_OPTIONS.length; i++) {
            passes.add(o("id", i + 1, "option_explanation", PASS_OPTIONS[i][0],
                    "option_body", "Unlimited rides for " + PASS_OPTIONS[i][1] + " days",
                    "amount_to_pay_in_cents", PASS_OPTIONS[i][2], "currency", "USD", "includes_tax", true));
        }
        account.set("credit_purchase_options_new", arr(credit));
        account.set("subscription_purchase_options", arr(passes));
        account.set("buy_rides_info", o("autorefill_header", "Auto refill",
                "autorefill_sub_header", "Buy the first option again when your credit runs low",
                "autorefill_confirmation_text", "Turn on auto refill?"));
        account.set("buy_subscription_info", o("menu_name", "Passes", "auto_renew_header", "Auto renew",
                "auto_renew_subheader", "Renew the pass when it ends"));
        return account;
    }

    /** Adding a card charges nothing, so it gets a session; any other action is not processed. */
    static ObjectNode paymentSession(JsonNode r) {
        auth(r);
        if (!"add_payment_method".equals(text(r, "payment_action"))) {
            return Payments.notCharged(r);
        }
        return o("payment_provider", r.get("payment_provider"),
                "result", o("client_token", "session-" + s().id(), "payment_action", "add_payment_method"));
    }

    /** A card given by the processor's nonce is stored with the digits the processor knows it by. */
    static ObjectNode addCard(JsonNode r) {
        Account a = auth(r);
        JsonNode details = r.path("payment_method_details");
        String nonce = text(details, "nonce");
        if (nonce != null && !details.path("credit_card_details").path("viewable_card_details").isObject()) {
            String lastFour = VAULT.get(nonce);
            if (lastFour == null) {
                throw new ApiError(400, "CreditCardInvalid", "The card processor declined this card");
            }
            ObjectNode withCard = ((ObjectNode) details).deepCopy();
            withCard.set("credit_card_details", o("viewable_card_details",
                    o("last_four_digits", lastFour, "is_default", details.path("is_default").asBoolean())));
            details = withCard;
        }
        ObjectNode pm = Payments.addPaymentMethod(a, details);
        return o("credit_card", pm.get("credit_card_details"), "message", "Card saved. Nothing was charged.");
    }
}
