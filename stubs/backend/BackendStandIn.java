// Stand-in for the rider backend (the endpoints of via.rider.frontend.ViaApi) and for Google's web
// APIs (the endpoints of via.rider.frontend.GoogleApi: geocoding, places, directions, roads), which
// cannot be reached here. One in-process HTTP server on 127.0.0.1 answers both from the request
// bodies and from what earlier requests stored in memory. No payment is ever made: every call that
// would charge answers with a PaymentError, and rides are shown as not charged.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Start with {@link #start(int)} (0 picks a free port; the bound port is returned) or from the
 * command line: {@code java backend.BackendStandIn [port]}. The app's base URL
 * (R.string.default_server_base_url) points at {@code http://127.0.0.1:PORT/}. Backend calls are
 * POSTs whose last path segment names the endpoint; Google calls are GETs on the Google paths.
 */
public final class BackendStandIn {

    static final ObjectMapper M = new ObjectMapper();
    /**
     * Heart beats a ride stays in one state before it moves on (accepted, boarded, finished). The map
     * screen sends one more at once when an accepted ride shortens its heartbeat delay, so a ride is
     * seen accepted for one regular heartbeat.
     */
    static final int POLLS_PER_STATE = 3;
    static final int CODE_LENGTH = 4;
    /** Wrong codes a phone may try (the configuration's max_code_authentication_code_attempts). */
    static final int CODE_ATTEMPTS = 5;

    private static HttpServer server;
    /**
     * The rider configuration's nbui_android_enabled_riders: riders whose id ends in a digit up to it
     * get the trip state machine's map screen. Unset (null) by default; the start command sets it
     * with -Dbackend.nbui_android_enabled_riders=N, tests with {@link #nbuiAndroidEnabledRiders}.
     */
    private static Integer nbuiAndroidEnabledRiders;
    private static Store store = new Store();
    private static final Map<String, Function<JsonNode, ObjectNode>> ROUTES = new HashMap<>();

    private BackendStandIn() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server with an empty store on 127.0.0.1; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        nbuiAndroidEnabledRiders = Integer.getInteger("backend.nbui_android_enabled_riders");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendStandIn::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Sets the rider configuration's nbui_android_enabled_riders (null leaves it out). */
    public static void nbuiAndroidEnabledRiders(Integer lastDigits) {
        nbuiAndroidEnabledRiders = lastDigits;
    }

    /** The verification code last issued for a phone (what the SMS would carry), or null. */
    public static String verificationCode(String phone) {
        synchronized (store) {
            return store.codes.get(phoneKey(phone));
        }
    }

    /** For tests: the card processor stand-in tokenized a card ending in lastFour as nonce. */
    public static void vaultCard(String nonce, String lastFour) {
        Billing.vault(nonce, lastFour);
    }

    /** For tests: the rider holds a pass, as if it had been bought (nothing is ever charged here). */
    public static void grantPass(long riderId, String title) {
        synchronized (store) {
            Billing.pass(riderId, title);
        }
    }

    /** The support requests riders have sent so far (ride_id, action_id), oldest first. */
    public static List<JsonNode> supportRequests() {
        synchronized (store) {
            return new ArrayList<>(store.supportRequests);
        }
    }

    /** The feedback a rider last sent for one of its rides (the request's feedback object), or null while none is stored. */
    public static JsonNode lastRideFeedback(long riderId) {
        synchronized (store) {
            JsonNode last = null;
            for (Ride ride : store.rides.values()) {
                if (ride.proposal.riderId == riderId && ride.feedback != null) {
                    last = ride.feedback;
                }
            }
            return last;
        }
    }

    /** The passengers a ride is booked for now. */
    public static int passengers(long rideId) {
        synchronized (store) {
            return store.rides.get(rideId).proposal.passengers;
        }
    }

    /** The codes of the tickets a rider has added (the values the ticket scanner sent), in order. */
    public static List<String> ticketCodes(long riderId) {
        synchronized (store) {
            List<String> codes = new ArrayList<>();
            Account a = store.accounts.get(riderId);
            for (JsonNode ticket : a == null ? List.<JsonNode>of() : a.tickets) {
                for (JsonNode detail : ticket.path("ticket_details")) {
                    codes.add(detail.path("value").asText());
                }
            }
            return codes;
        }
    }

    // ---------------------------------------------------------------- dispatcher

    static {
        Accounts.register();
        Payments.register();
        Rides.register();
        Support.register();
        Config.register();
        Google.register();
        Billing.register();
        Journeys.register();
        TripSupport.register();
    }

    static void on(String endpoint, Function<JsonNode, ObjectNode> handler) {
        ROUTES.put(endpoint, handler);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonNode out;
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Store s = store;
            synchronized (s) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if ("GET".equals(ex.getRequestMethod())) {
                    out = Google.direct(path, query(ex.getRequestURI().getRawQuery()));
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    // The card provider's own form post (requestCreditGuardPayment): never charged.
                    throw new ApiError(402, "PaymentError", "Payments are not processed: nothing was charged");
                } else {
                    Function<JsonNode, ObjectNode> handler = ROUTES.get(endpoint);
                    if (handler == null) {
                        throw new ApiError(404, "", "Unknown endpoint " + path);
                    }
                    String body = read(ex.getRequestBody());
                    out = handler.apply(body.trim().isEmpty() ? M.createObjectNode() : M.readTree(body));
                }
            }
            if (out instanceof ObjectNode && !out.has("uuid")) {
                ((ObjectNode) out).put("uuid", UUID.randomUUID().toString());
            }
        } catch (ApiError e) {
            status = e.status;
            out = o("message", e.getMessage(), "frontend_error", e.frontendError,
                    "uuid", UUID.randomUUID().toString());
            ((ObjectNode) out).setAll(e.extra);
        } catch (Exception e) {
            status = 500;
            out = o("message", String.valueOf(e), "frontend_error", "TException", "uuid", UUID.randomUUID().toString());
        }
        byte[] bytes = M.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- errors and JSON helpers

    /** An error answer: HTTP status plus the body NetworkErrorParser reads (message, frontend_error, uuid). */
    static final class ApiError extends RuntimeException {
        final int status;
        final String frontendError;
        final ObjectNode extra = M.createObjectNode();

        ApiError(int status, String frontendError, String message) {
            super(message);
            this.status = status;
            this.frontendError = frontendError;
        }

        ApiError with(String key, Object value) {
            extra.set(key, M.valueToTree(value));
            return this;
        }
    }

    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            n.set((String) kv[i], v instanceof JsonNode ? (JsonNode) v : M.valueToTree(v));
        }
        return n;
    }

    static ArrayNode arr(List<?> items) {
        ArrayNode a = M.createArrayNode();
        for (Object item : items) {
            a.add(item instanceof JsonNode ? (JsonNode) item : M.valueToTree(item));
        }
        return a;
    }

    static ArrayNode arr(Object... items) {
        return arr(Arrays.asList(items));
    }

    static String text(JsonNode n, String key) {
        JsonNode v = n.path(key);
        return v.isMissingNode() || v.isNull() ? null : v.asText();
    }

    static String money(long cents) {
        return String.format(Locale.US, "$%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /** The last nine digits of a phone number: the same key for national and international forms. */
    static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    /** A lat/lng pair from a LatLng, an EnteredLocation / LocationObservation (latlng) or "lat,lng" text. */
    static double[] latLng(JsonNode n) {
        if (n == null || n.isMissingNode() || n.isNull()) {
            return null;
        }
        if (n.isTextual()) {
            String[] p = n.asText().split(",");
            try {
                return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (n.has("lat")) {
            return new double[]{n.path("lat").asDouble(), n.path("lng").asDouble()};
        }
        if (n.has("latitude")) {
            return new double[]{n.path("latitude").asDouble(), n.path("longitude").asDouble()};
        }
        return latLng(n.has("latlng") ? n.get("latlng") : n.get("location"));
    }

    static ObjectNode latLngNode(double[] p) {
        return o("lat", p[0], "lng", p[1]);
    }

    static double meters(double[] a, double[] b) {
        double r = 6371000, dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static String coords(double[] p) {
        return String.format(Locale.US, "%.5f, %.5f", p[0], p[1]);
    }

    // ---------------------------------------------------------------- in-memory store

    static final class Account {
        long id;
        String token;
        String phoneKey;
        String password;
        JsonNode name = o();
        ObjectNode contact = o();
        boolean emailVerified;
        long credit;
        boolean autoRefill;
        boolean autoRenew;
        String referralCode;
        Set<String> usedPromoCodes = new HashSet<>();
        List<ObjectNode> paymentMethods = new ArrayList<>();
        List<ObjectNode> personas = new ArrayList<>();
        long activePersonaId;
        List<JsonNode> tickets = new ArrayList<>();
        List<String> concessions = new ArrayList<>();
        List<JsonNode> scheduledSeries = new ArrayList<>();
        List<JsonNode> scheduledRides = new ArrayList<>();
        List<JsonNode> appEvents = new ArrayList<>();
    }

    static final class Proposal {
        long id;
        String uuid;
        long riderId;
        JsonNode origin;
        JsonNode destination;
        int passengers;
        double routeMeters;
        long price;
        double issued;
        double pickupEta;
        double dropoffEta;
    }

    static final class Ride {
        long id;
        Proposal proposal;
        String status = "SEARCHING_FOR_DRIVER";
        int polls;
        long driverId;
        long vanId;
        double statusChanged;
        JsonNode feedback;
    }

    static final class Place {
        String id;
        double[] latLng;
        String description;
    }

    static final class Store {
        final SecureRandom random = new SecureRandom();
        long nextId = 1000;
        final Map<String, String> codes = new HashMap<>();
        final Map<String, Integer> wrongCodes = new HashMap<>();
        final Set<String> verifiedPhones = new HashSet<>();
        final Map<Long, Account> accounts = new LinkedHashMap<>();
        final Map<Long, Proposal> proposals = new HashMap<>();
        final Map<Long, Ride> rides = new LinkedHashMap<>();
        final Map<String, Place> places = new LinkedHashMap<>();
        final List<JsonNode> supportRequests = new ArrayList<>();

        long id() {
            return ++nextId;
        }
    }

    static Store s() {
        return store;
    }

    /** The signed-in account named by whos_asking (id and auth_token), or an AuthError. */
    static Account auth(JsonNode req) {
        JsonNode who = req.path("whos_asking");
        Account a = store.accounts.get(who.path("id").asLong(-1));
        if (a == null || !a.token.equals(who.path("auth_token").asText())) {
            throw new ApiError(401, "AuthError", "Not signed in");
        }
        return a;
    }

    static Account byPhone(String phone) {
        String key = phoneKey(phone);
        for (Account a : store.accounts.values()) {
            if (!key.isEmpty() && key.equals(a.phoneKey)) {
                return a;
            }
        }
        return null;
    }

    static Account byEmail(String email) {
        for (Account a : store.accounts.values()) {
            if (email != null && email.equalsIgnoreCase(text(a.contact, "email"))) {
                return a;
            }
        }
        return null;
    }

    static ObjectNode whoAmI(Account a) {
        return o("account_type", "RIDER", "id", a.id, "auth_token", a.token);
    }

    static ObjectNode profile(Account a) {
        return o("name", a.name, "contact", a.contact, "is_wav_required", false);
    }

    static ObjectNode riderAccount(Account a) {
        return o("rider_profile", profile(a),
                "account_balance", o("balance_ride_credit", a.credit, "balance_as_string", money(a.credit),
                        "do_auto_refill", a.autoRefill, "billing_type", "REQUIRED"),
                "activated", true,
                "email_verification_state", o("state", a.emailVerified ? "VERIFIED" : "NOT_VERIFIED"),
                "payment_method_details", arr(a.paymentMethods),
                "referral_code", a.referralCode);
    }

    static ObjectNode personas(Account a) {
        return o("personas", arr(a.personas), "active_persona_id", a.activePersonaId, "can_add_new_persona", true);
    }

    static void remember(JsonNode location) {
        double[] p = latLng(location);
        if (p == null) {
            return;
        }
        String description = text(location, "description");
        if (description == null) {
            description = text(location, "geocoded_address");
        }
        if (description != null && !description.isEmpty()) {
            Google.place(p, description);
        }
    }

    // ---------------------------------------------------------------- accounts and sign-in

    static final class Accounts {
        static void register() {
            on("start_verification", Accounts::startVerification);
            on("check_verification", Accounts::checkVerification);
            on("check_new_account_valid", Accounts::checkNewAccountValid);
            on("create_account", Accounts::createAccount);
            on("check_new_phone_valid", Accounts::checkNewPhoneValid);
            on("forgot_password", Accounts::forgotPassword);
            on("change_password", Accounts::changePassword);
            on("get_account", r -> getAccount(auth(r)));
            on("update_profile", Accounts::updateProfile);
            on("resend_email_verification", r -> o("email_verification_state",
                    o("state", auth(r).emailVerified ? "VERIFIED" : "NOT_VERIFIED")));
            on("validate_email_for_persona", Accounts::validateEmailForPersona);
            on("add_persona", Accounts::addPersona);
            on("choose_persona", Accounts::choosePersona);
            on("delete_persona", Accounts::deletePersona);
            on("update_persona", Accounts::updatePersona);
            on("use_promo_code", Accounts::usePromoCode);
            on("get_personal_meter_info", r -> {
                auth(r);
                return o();
            });
            on("send_app_event", r -> {
                auth(r).appEvents.add(o("event_type", r.get("event_type"), "event_info", r.get("event_info")));
                return o();
            });
        }

        static ObjectNode startVerification(JsonNode r) {
            String phone = text(r, "phone");
            String key = phoneKey(phone);
            if (key.length() < 6) {
                throw new ApiError(400, "PhoneVerificationUserError", "This phone number is not valid")
                        .with("illegal_phone", true);
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < CODE_LENGTH; i++) {
                code.append(s().random.nextInt(10));
            }
            s().codes.put(key, code.toString());
            s().wrongCodes.remove(key);
            System.out.println("[backend stand-in] verification code for " + phone + ": " + code);
            return o("success", true);
        }

        static ObjectNode checkVerification(JsonNode r) {
            String key = phoneKey(text(r, "phone"));
            String expected = s().codes.get(key);
            if (expected == null) {
                throw new ApiError(400, "PhoneVerificationGeneralError", "No verification code was sent to this phone");
            }
            if (!expected.equals(text(r, "verification_code"))) {
                int wrong = s().wrongCodes.merge(key, 1, Integer::sum);
                if (wrong >= CODE_ATTEMPTS) {
                    // The last allowed try is spent: the code is void and the rider is pointed to help.
                    s().codes.remove(key);
                    s().wrongCodes.remove(key);
                    throw new ApiError(429, "TooManyVerificationAttempts", "Too many wrong codes")
                            .with("announcement", o("announcement_id", s().id(), "is_valid", true,
                                    "title", "Too many wrong codes",
                                    "body", "The code sent to this phone can no longer be used after " + wrong
                                            + " wrong tries. Ask for a new code, or get help signing in.",
                                    "buttons", arr(o("label", "Get help", "action", "open_url",
                                            "action_data", o("url", "https://example.com/help/sign-in?phone=" + key)))));
                }
                throw new ApiError(400, "PhoneVerificationUserError", "The verification code is wrong")
                        .with("illegal_phone", false);
            }
            s().codes.remove(key);
            s().verifiedPhones.add(key);
            Account a = byPhone(key);
            return o("success", true, "whos_asking", a == null ? null : whoAmI(a));
        }

        static void checkFree(JsonNode contact) {
            String email = text(contact, "email");
            if (email != null && byEmail(email) != null) {
                throw new ApiError(409, "", "An account with this email already exists");
            }
            String phone = phoneOf(contact);
            if (phone != null && byPhone(phone) != null) {
                throw new ApiError(409, "", "An account with this phone already exists");
            }
        }

        static String phoneOf(JsonNode contact) {
            String e164 = text(contact.path("phone_details"), "e164_format");
            return e164 != null ? e164 : text(contact, "phone");
        }

        static ObjectNode checkNewAccountValid(JsonNode r) {
            checkFree(r.path("contact"));
            return o();
        }

        static ObjectNode createAccount(JsonNode r) {
            JsonNode info = r.path("rider_info");
            JsonNode contact = info.path("contact");
            checkFree(contact);
            String phone = phoneOf(contact);
            if (phone != null && !s().verifiedPhones.contains(phoneKey(phone))) {
                throw new ApiError(403, "PhoneVerificationGeneralError", "This phone number was not verified");
            }
            Account a = new Account();
            a.id = s().id();
            a.token = UUID.randomUUID().toString();
            a.phoneKey = phone == null ? null : phoneKey(phone);
            a.password = text(info, "password");
            a.name = info.path("name").isObject() ? info.get("name") : o();
            a.contact = contact.isObject() ? ((ObjectNode) contact).deepCopy() : o();
            a.referralCode = "R" + a.id;
            a.activePersonaId = s().id();
            a.personas.add(o("id", a.activePersonaId, "persona_type", "PERSONAL", "email", text(contact, "email"),
                    "autorenew", false, "autorefill", false));
            s().accounts.put(a.id, a);
            if (info.path("payment_method_details").isObject()) {
                Payments.addPaymentMethod(a, info.get("payment_method_details"));
            }
            String message = "Welcome";
            String promo = text(info, "promo_code");
            if (promo != null && !promo.isEmpty()) {
                message = applyPromo(a, promo);
            }
            return o("whos_asking", whoAmI(a), "rider_account", riderAccount(a), "message", message);
        }

        static ObjectNode checkNewPhoneValid(JsonNode r) {
            Account a = auth(r);
            String phone = text(r, "phone");
            Account other = byPhone(phone);
            if (other != null && other != a) {
                throw new ApiError(409, "", "This phone number belongs to another account");
            }
            boolean changed = !phoneKey(phone).equals(a.phoneKey);
            return o("success", true, "should_verify_phone", changed && !s().verifiedPhones.contains(phoneKey(phone)),
                    "message", changed ? "We will send a code to " + phone : "This is your current phone",
                    "rider_profile", profile(a));
        }

        static ObjectNode forgotPassword(JsonNode r) {
            String email = text(r, "email");
            Account a = email != null ? byEmail(email) : byPhone(text(r, "phone"));
            if (a == null) {
                throw new ApiError(404, "", "No account found");
            }
            return o("message", "Password reset instructions are on their way to " + (email != null ? email : text(r, "phone")));
        }

        static ObjectNode changePassword(JsonNode r) {
            Account a = auth(r);
            if (a.password != null && !a.password.equals(text(r, "current_password"))) {
                throw new ApiError(400, "IncorrectIdentificationDetailsError", "The current password is wrong");
            }
            a.password = text(r, "new_password");
            return o();
        }

        static ObjectNode getAccount(Account a) {
            return o("rider_account", riderAccount(a), "personas", personas(a),
                    "credit_purchase_options_new", arr(), "subscription_purchase_options", arr(),
                    "waive_surcharge_threshold", 0, "server_provider", 0,
                    "wav_info", o("is_wav", false), "active_sub_services", arr());
        }

        static ObjectNode updateProfile(JsonNode r) {
            Account a = auth(r);
            JsonNode p = r.path("updated_rider_profile");
            if (p.path("contact").isObject()) {
                String phone = phoneOf(p.get("contact"));
                if (phone != null && !phoneKey(phone).equals(a.phoneKey)) {
                    Account other = byPhone(phone);
                    if (other != null && other != a) {
                        throw new ApiError(409, "", "This phone number belongs to another account");
                    }
                    if (!s().verifiedPhones.contains(phoneKey(phone))) {
                        throw new ApiError(403, "PhoneVerificationGeneralError", "This phone number was not verified");
                    }
                    a.phoneKey = phoneKey(phone);
                }
                String oldEmail = text(a.contact, "email");
                a.contact.setAll((ObjectNode) p.get("contact"));
                if (oldEmail != null && !oldEmail.equalsIgnoreCase(text(a.contact, "email"))) {
                    a.emailVerified = false;
                }
            }
            if (p.path("name").isObject()) {
                a.name = p.get("name");
            }
            return o("rider_profile", profile(a), "message", "Profile updated");
        }

        static ObjectNode validateEmailForPersona(JsonNode r) {
            auth(r);
            String email = text(r, "email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError(400, "SuspiciousEmail", "This email address is not valid");
            }
            return o();
        }

        static ObjectNode persona(Account a, long id) {
            for (ObjectNode p : a.personas) {
                if (p.path("id").asLong() == id) {
                    return p;
                }
            }
            throw new ApiError(404, "InvalidPersona", "No such profile");
        }

        static ObjectNode addPersona(JsonNode r) {
            Account a = auth(r);
            ObjectNode p = r.path("new_persona").isObject() ? ((ObjectNode) r.get("new_persona")).deepCopy() : o();
            long id = s().id();
            p.put("id", id);
            if (!p.hasNonNull("persona_type")) {
                p.put("persona_type", "SELF_BUSINESS");
            }
            a.personas.add(p);
            return o("personas", personas(a), "new_persona_id", id);
        }

        static ObjectNode choosePersona(JsonNode r) {
            Account a = auth(r);
            a.activePersonaId = persona(a, r.path("persona_id").asLong()).path("id").asLong();
            return o("personas", personas(a));
        }

        static ObjectNode deletePersona(JsonNode r) {
            Account a = auth(r);
            ObjectNode p = persona(a, r.path("persona_id").asLong());
            if ("PERSONAL".equals(text(p, "persona_type"))) {
                throw new ApiError(400, "InvalidPersona", "The personal profile cannot be deleted");
            }
            a.personas.remove(p);
            if (a.activePersonaId == p.path("id").asLong()) {
                a.activePersonaId = a.personas.get(0).path("id").asLong();
            }
            return o("personas", personas(a));
        }

        static ObjectNode updatePersona(JsonNode r) {
            Account a = auth(r);
            JsonNode u = r.path("updated_persona");
            persona(a, u.path("id").asLong()).setAll((ObjectNode) u);
            return o("personas", personas(a));
        }

        /** A promo code is another rider's referral code; each can be used once per rider. */
        static String applyPromo(Account a, String code) {
            Account owner = null;
            for (Account x : s().accounts.values()) {
                if (code.equalsIgnoreCase(x.referralCode)) {
                    owner = x;
                }
            }
            if (owner == null || owner == a || a.usedPromoCodes.contains(owner.referralCode)) {
                throw new ApiError(400, "InvalidPromoCode", "This promo code is not valid");
            }
            a.usedPromoCodes.add(owner.referralCode);
            a.credit += 500;
            return money(500) + " ride credit added";
        }

        static ObjectNode usePromoCode(JsonNode r) {
            Account a = auth(r);
            String message = applyPromo(a, String.valueOf(text(r, "promo_code")));
            return o("rider_account", riderAccount(a), "message", message, "wav_code", false);
        }
    }

    // ---------------------------------------------------------------- payment methods (never charged)

    static final class Payments {
        static void register() {
            on("get_available_payment_methods", r -> {
                auth(r);
                return o("available_payment_methods", arr(0),
                        "available_payment_methods_details", arr(o("payment_method_type", 0, "payment_method_name", "Credit card",
                                "server_payment_method_type", "0", "supports_redeem", false, "is_zip_code_required", false)));
            });
            on("add_credit_card", r -> {
                Account a = auth(r);
                ObjectNode pm = addPaymentMethod(a, r.path("payment_method_details"));
                return o("credit_card", pm.get("credit_card_details"), "message", "Card saved. Nothing was charged.");
            });
            on("edit_credit_card", Payments::edit);
            on("remove_credit_card", Payments::remove);
            on("get_payment_history", Payments::history);
            on("create_payment_session", Payments::notCharged);
            on("make_purchase", Payments::notCharged);
            on("purchase_tickets", Payments::notCharged);
            on("get_web_verification_details", Payments::notCharged);
            on("get_commuter_benefits", r -> {
                auth(r);
                return o();
            });
            on("get_extended_subscription_details", r -> {
                auth(r);
                return o();
            });
            on("get_tipping", Payments::tipping);
            on("get_post_ride_tipping", Payments::tipping);
        }

        static ObjectNode notCharged(JsonNode r) {
            auth(r);
            throw new ApiError(402, "PaymentError", "Payments are not processed: nothing was charged");
        }

        static ObjectNode addPaymentMethod(Account a, JsonNode details) {
            JsonNode card = details.path("credit_card_details").path("viewable_card_details");
            if (!card.isObject() || text(card, "last_four_digits") == null) {
                throw new ApiError(400, "CreditCardInvalid", "The card details are missing");
            }
            boolean isDefault = a.paymentMethods.isEmpty() || details.path("is_default").asBoolean()
                    || card.path("is_default").asBoolean();
            if (isDefault) {
                for (ObjectNode pm : a.paymentMethods) {
                    pm.put("is_default", false);
                    ((ObjectNode) pm.get("credit_card_details")).put("is_default", false);
                }
            }
            ObjectNode viewable = ((ObjectNode) card).deepCopy();
            viewable.put("is_default", isDefault);
            long id = s().id();
            String name = text(card, "cc_name") != null ? text(card, "cc_name")
                    : "Card ending " + text(card, "last_four_digits");
            ObjectNode pm = o("id", id, "credit_card_details", viewable, "is_default", isDefault,
                    "payment_method_type", details.hasNonNull("payment_method") ? details.get("payment_method") : M.valueToTree(0),
                    "payment_method_name", name, "can_remove_payment_method", true, "supports_redeem", false);
            a.paymentMethods.add(pm);
            if (isDefault) {
                Accounts.persona(a, a.activePersonaId).put("default_payment_method_id", id);
            }
            return pm;
        }

        static ObjectNode method(Account a, long id) {
            for (ObjectNode pm : a.paymentMethods) {
                if (pm.path("id").asLong() == id) {
                    return pm;
                }
            }
            throw new ApiError(404, "CreditCardInvalid", "No such payment method");
        }

        static ObjectNode edit(JsonNode r) {
            Account a = auth(r);
            ObjectNode pm = method(a, r.path("payment_method_id").asLong());
            JsonNode n = r.path("new_payment_method");
            JsonNode card = n.path("credit_card_details").path("viewable_card_details");
            ObjectNode viewable = (ObjectNode) pm.get("credit_card_details");
            if (card.isObject()) {
                viewable.setAll((ObjectNode) card);
            }
            if (n.path("is_default").asBoolean() || card.path("is_default").asBoolean()) {
                for (ObjectNode other : a.paymentMethods) {
                    other.put("is_default", other == pm);
                    ((ObjectNode) other.get("credit_card_details")).put("is_default", other == pm);
                }
                Accounts.persona(a, a.activePersonaId).put("default_payment_method_id", pm.path("id").asLong());
            }
            return o("credit_card", viewable, "message", "Card updated");
        }

        static ObjectNode remove(JsonNode r) {
            Account a = auth(r);
            ObjectNode pm = method(a, r.path("payment_method_id").asLong());
            if (a.paymentMethods.size() == 1 && Rides.active(a) != null) {
                throw new ApiError(400, "NoAlternativeCreditCardError", "Add another card before removing this one during a ride");
            }
            a.paymentMethods.remove(pm);
            if (pm.path("is_default").asBoolean() && !a.paymentMethods.isEmpty()) {
                ObjectNode next = a.paymentMethods.get(0);
                next.put("is_default", true);
                ((ObjectNode) next.get("credit_card_details")).put("is_default", true);
            }
            return o();
        }

        static ObjectNode history(JsonNode r) {
            Account a = auth(r);
            List<ObjectNode> events = new ArrayList<>();
            double last = 0;
            for (Ride ride : s().rides.values()) {
                if (ride.proposal.riderId != a.id || !(ride.status.equals("FINISHED") || ride.status.equals("CANCELLED"))) {
                    continue;
                }
                last = Math.max(last, ride.statusChanged);
                events.add(0, o("payment_event_type", ride.status.equals("FINISHED") ? "RIDE" : "RIDE_CANCEL",
                        "event_ts", (long) (ride.statusChanged * 1000), "event_description", "Ride " + ride.id + " (not charged)",
                        "amount", 0, "amount_str", money(0), "direct_amount", 0, "direct_amount_str", money(0),
                        "credit_balance", money(a.credit), "ride_history_details", Rides.historyDetails(ride),
                        "failed", false, "post_ride", false, "waived", false));
            }
            return o("payment_events", arr(events), "last_event_ts", (long) last);
        }

        static ObjectNode tipping(JsonNode r) {
            auth(r);
            JsonNode chosen = r.path("chosen_index");
            List<ObjectNode> options = new ArrayList<>();
            for (int cents = 100; cents <= 300; cents += 100) {
                options.add(o("title", money(cents), "flat_tip_amount_cents", cents));
            }
            return o("title", "Add a tip", "text", "Tips are not charged here", "currency", "USD",
                    "tipping_options", arr(money(100), money(200), money(300)), "tipping_objects", arr(options),
                    "manual_tipping_object", o("title", "Other amount", "custom_cents_amount", r.path("custom_cents_amount").isNumber()
                            ? r.get("custom_cents_amount") : null),
                    "chosen_index", chosen.isNumber() ? chosen : null, "pre_selected", false);
        }
    }

    // ---------------------------------------------------------------- proposals, booking, ride status

    static final class Rides {
        static void register() {
            on("get_proposals", Rides::proposals);
            on("get_price_breakdown", r -> {
                Proposal p = proposal(auth(r), r.path("proposal_id").asLong());
                return o("pricing_breakdown", o("ride_cost", p.price, "ride_cost_str", money(p.price)));
            });
            on("cancel_ride_proposal", r -> {
                Proposal p = proposal(auth(r), r.path("proposal_id").asLong());
                s().proposals.remove(p.id);
                return o();
            });
            on("accept_proposal", Rides::accept);
            on("heart_beat", Rides::heartBeat);
            on("board_ride", Rides::board);
            on("cancel_ride", Rides::cancel);
            on("get_cancellation_details", r -> o("cancellation", cancellation(ride(auth(r), r.path("ride_id").asLong()))));
            on("get_ride_history_details", r -> o("ride_details", historyDetails(ride(auth(r), r.path("ride_id").asLong()))));
            on("add_ride_feedback", Rides::feedback);
            on("get_ride_feedback_details", r -> {
                Ride ride = ride(auth(r), r.path("ride_id").asLong());
                String explanation = text(r, "explanation");
                return o("feedback_text", ride.feedback != null && text(ride.feedback, "comments") != null
                        ? text(ride.feedback, "comments") : explanation);
            });
            on("get_post_ride_data", Rides::postRideData);
            on("estimate_passenger_count_change", r -> {
                Ride ride = ride(auth(r), r.path("ride_id").asLong());
                int count = r.path("estimated_count").asInt(ride.proposal.passengers);
                long estimated = price(ride.proposal.routeMeters, count);
                String text = "New price " + money(estimated) + " for " + count + " passengers";
                return o("ride_id", ride.id, "success", true, "estimated_price", estimated,
                        "display_text", text, "announcement", o("announcement_id", s().id(), "is_valid", true, "body", text,
                                "buttons", arr(o("label", "Change", "action", "estimate_yes"), o("label", "Keep", "action", "estimate_dismiss"))));
            });
            on("update_passenger_count_change", Rides::updatePassengers);
            on("get_route", Rides::route);
            on("get_multileg_route", Rides::multileg);
            on("get_prescheduled_timeslots_methods", r -> {
                auth(r);
                return o("supported_timeslots_methods", arr());
            });
            on("get_prescheduled_timeslots", Rides::timeslots);
            on("validate_recurring_pre_scheduled_ride", Rides::noPrescheduling);
            on("edit_recurring_pre_scheduled_ride", Rides::noPrescheduling);
            on("get_passengers_types", r -> o("plus_one_type_passengers", arr(), "plus_one_type_items", arr(),
                    "maximum_total_passengers_count", 4, "maximum_total_items_count", 0));
            on("get_travel_reasons", r -> o("travel_reason_details", arr()));
        }

        static ObjectNode noPrescheduling(JsonNode r) {
            auth(r);
            throw new ApiError(400, "PrescheduledRideStatusError", "No prescheduled ride is known for this rider");
        }

        static long price(double routeMeters, int passengers) {
            long cents = 300 + Math.round(routeMeters / 1000.0 * 120);
            cents += cents * Math.max(0, passengers - 1) / 2;
            return (cents + 4) / 5 * 5;
        }

        static Proposal proposal(Account a, long id) {
            Proposal p = s().proposals.get(id);
            if (p == null || p.riderId != a.id) {
                throw new ApiError(400, "ProposalAcceptanceRefused", "No such proposal");
            }
            return p;
        }

        static Ride ride(Account a, long id) {
            Ride r = s().rides.get(id);
            if (r == null || r.proposal.riderId != a.id) {
                throw new ApiError(404, "NoSuchRide", "No such ride");
            }
            return r;
        }

        static Ride active(Account a) {
            for (Ride r : s().rides.values()) {
                if (r.proposal.riderId == a.id && (searching(r) || r.status.equals("ACCEPTED") || r.status.equals("BOARDED"))) {
                    return r;
                }
            }
            return null;
        }

        static boolean searching(Ride ride) {
            return ride.status.equals("SEARCHING_FOR_DRIVER");
        }

        static ObjectNode visible(JsonNode entered) {
            double[] p = latLng(entered);
            String description = text(entered, "description") != null ? text(entered, "description")
                    : text(entered, "geocoded_address") != null ? text(entered, "geocoded_address") : coords(p);
            return o("latlng", latLngNode(p), "description", description, "short_description", description,
                    "geocoded_address", text(entered, "geocoded_address"));
        }

        static ObjectNode task(JsonNode entered, double eta, String prefix) {
            long minutes = Math.max(0, Math.round((eta - now()) / 60));
            return o("location", visible(entered), "eta_ts", eta, "time_to_completion", Math.max(0, eta - now()),
                    "eta_description", minutes + " min", "description_prefix", prefix, "walking_distance_in_meters", 0);
        }

        static ObjectNode rideInfo(Proposal p, Ride ride) {
            ObjectNode info = o("rider_id", p.riderId, "n_passengers", p.passengers,
                    "origin", visible(p.origin), "destination", visible(p.destination),
                    "pickup", task(p.origin, p.pickupEta, "Pickup"), "dropoff", task(p.destination, p.dropoffEta, "Dropoff"),
                    "ride_cost", p.price, "ride_cost_str", money(p.price),
                    "ride_cost_description", "Not charged",
                    "duration", Math.round((p.dropoffEta - p.pickupEta) / 60) + " min",
                    "booking_eta_header", "Pickup in", "booking_pickup_header", text(visible(p.origin), "description"),
                    "booking_cost_header", "Ride cost");
            if (ride == null) {
                return info;
            }
            // The van is held at booking; its driver shows once the ride is accepted.
            info.put("van_id", ride.vanId);
            info.set("van_info", o("plate_number", "V-" + ride.vanId, "plate_number_str", "V-" + ride.vanId,
                    "qr_code", "VAN-" + ride.vanId));
            if (searching(ride)) {
                info.put("header", "Looking for a driver");
            } else {
                info.put("driver_id", ride.driverId);
                info.set("driver_info", o("name", o("first_name", "Driver", "last_name", String.valueOf(ride.driverId))));
                info.set("driver_state", o("driver_state_type", "assigned"));
                info.put("header", ride.status.equals("ACCEPTED") ? "Driver " + ride.driverId + " is on the way"
                        : ride.status.equals("BOARDED") ? "On board: dropoff " + text(task(p.destination, p.dropoffEta, "Dropoff"), "eta_description")
                        : "Ride " + ride.status.toLowerCase(java.util.Locale.ROOT));
            }
            return info;
        }

        static ObjectNode rideDetails(Ride ride) {
            return o("ride_id", ride.id, "ride_info", rideInfo(ride.proposal, ride), "status", ride.status,
                    "show_masked_number", true, "van_is_here_notification_ts", 0);
        }

        static ObjectNode proposals(JsonNode r) {
            Account a = auth(r);
            JsonNode req = r.path("ride_request");
            double[] from = latLng(req.path("origin")), to = latLng(req.path("destination"));
            if (from == null) {
                throw new ApiError(400, "OriginInvalid", "Pickup location is missing");
            }
            if (to == null) {
                throw new ApiError(400, "RideRequestRefused", "Dropoff location is missing");
            }
            double straight = meters(from, to);
            if (straight < 50) {
                throw new ApiError(400, "RideRequestRefused", "Pickup and dropoff are the same place");
            }
            remember(req.get("origin"));
            remember(req.get("destination"));
            if (airport(req.get("origin")) || airport(req.get("destination"))) {
                // No airport service runs here: a ride from or to a place named as an airport is refused.
                throw new ApiError(400, "AirportServiceInactive", "The airport service is not running")
                        .with("announcement", o("announcement_id", s().id(), "is_valid", true,
                                "title", "No airport rides right now", "body", "Rides to and from the airport are paused. Choose another dropoff."));
            }
            Proposal p = new Proposal();
            p.id = s().id();
            p.uuid = UUID.randomUUID().toString();
            p.riderId = a.id;
            p.origin = req.get("origin");
            p.destination = req.get("destination");
            p.passengers = Math.max(1, req.path("n_passengers").asInt(1));
            p.routeMeters = straight * 1.3;
            p.price = price(p.routeMeters, p.passengers);
            p.issued = now();
            // A van is on its way within 3 minutes plus a minute per kilometre of trip, capped at 10;
            // the ride itself runs at 30 km/h.
            p.pickupEta = p.issued + Math.min(600, 180 + p.routeMeters / 1000 * 60);
            p.dropoffEta = p.pickupEta + p.routeMeters / (30 / 3.6);
            s().proposals.put(p.id, p);
            ObjectNode proposal = o("proposal_id", p.id, "proposal_uuid", p.uuid, "ride_info", rideInfo(p, null),
                    "issue_ts", p.issued, "expiry_ts", p.issued + 300, "time_to_expiry", 300.0,
                    "type", "IMMEDIATE", "ride_supplier", "VIA", "currency", "USD");
            return o("proposal", proposal,
                    "proposals", arr(o("proposal_type", "IMMEDIATE", "proposal", proposal, "ride_supplier", "VIA", "currency", "USD")),
                    "ride_supplier", "VIA", "currency_code", "USD", "zoom_time_in_seconds", 0,
                    "pricing_message", "Rides are not charged", "request_id", UUID.randomUUID().toString());
        }

        static boolean airport(JsonNode location) {
            String name = text(location, "description") + " " + text(location, "geocoded_address");
            return name.toLowerCase(Locale.ROOT).contains("airport");
        }

        static ObjectNode accept(JsonNode r) {
            Account a = auth(r);
            Proposal p = proposal(a, r.path("proposal_id").asLong());
            if (now() > p.issued + 300) {
                s().proposals.remove(p.id);
                throw new ApiError(400, "ProposalAcceptanceRefused", "This proposal has expired");
            }
            if (active(a) != null) {
                throw new ApiError(400, "DoubleBookingError", "You already have a ride");
            }
            s().proposals.remove(p.id);
            Ride ride = new Ride();
            ride.id = s().id();
            ride.proposal = p;
            ride.driverId = 500 + ride.id % 97;
            ride.vanId = 700 + ride.id % 89;
            ride.statusChanged = now();
            s().rides.put(ride.id, ride);
            return o("ride_details", rideDetails(ride), "ride_supplier", "VIA", "header", "Ride booked",
                    "accept_proposal_message", "Pickup at " + text(visible(p.origin), "description"));
        }

        static void setStatus(Ride ride, String status) {
            ride.status = status;
            ride.polls = 0;
            ride.statusChanged = now();
        }

        /**
         * The status poll: each POLLS_PER_STATE beats move the rider's ride one state on, from searching for a
         * driver to accepted, boarded and finished; while it searches, pending_ride_status says so.
         */
        static ObjectNode heartBeat(JsonNode r) {
            Account a = auth(r);
            ObjectNode out = o("active_persona_id", a.activePersonaId, "prescheduled_rides_count", 0);
            Ride ride = active(a);
            if (ride != null) {
                if (++ride.polls >= POLLS_PER_STATE) {
                    setStatus(ride, searching(ride) ? "ACCEPTED" : ride.status.equals("ACCEPTED") ? "BOARDED" : "FINISHED");
                }
                if (searching(ride)) {
                    out.put("pending_ride_status", ride.status);
                }
                out.set("current_ride_details", rideDetails(ride));
                out.put("ride_supplier", "VIA");
                out.put("route_identifier", "ride-" + ride.id);
                out.set("trip_support", TripSupport.config(ride));
                return out;
            }
            for (Ride done : s().rides.values()) {
                if (done.proposal.riderId == a.id && done.status.equals("FINISHED") && done.feedback == null) {
                    out.put("feedback_ride", done.id);
                }
            }
            if (r.hasNonNull("proposal_id") && s().proposals.containsKey(r.path("proposal_id").asLong())) {
                out.put("proposal_id", r.path("proposal_id").asLong());
                out.put("pending_ride_status", "PENDING");
            }
            return out;
        }

        static ObjectNode board(JsonNode r) {
            Ride ride = ride(auth(r), r.path("ride_id").asLong());
            if (!ride.status.equals("ACCEPTED")) {
                throw new ApiError(400, "RideStatusError", "This ride cannot be boarded now");
            }
            String qr = text(r, "qr_code");
            if (qr != null && !qr.equals("VAN-" + ride.vanId)) {
                throw new ApiError(400, "RideStatusError", "This QR code is not the one of your vehicle");
            }
            setStatus(ride, "BOARDED");
            return o();
        }

        static ObjectNode cancellation(Ride ride) {
            return o("ride_id", ride.id, "cancellation_fee", money(0), "fee_explanation", "No cancellation fee is charged");
        }

        static ObjectNode cancel(JsonNode r) {
            Ride ride = ride(auth(r), r.path("ride_id").asLong());
            if (!searching(ride) && !ride.status.equals("ACCEPTED")) {
                throw new ApiError(400, "RideStatusError", "This ride can no longer be cancelled");
            }
            setStatus(ride, "CANCELLED");
            return o("cancellation", cancellation(ride),
                    "feedback_details", o("title", "Why did you cancel?", "options", arr(o("text", "Plans changed"),
                            o("text", "Pickup took too long"), o("text", "Other"))));
        }

        static ObjectNode historyDetails(Ride ride) {
            Proposal p = ride.proposal;
            return o("ride_id", ride.id, "pickup_ts", (long) (p.pickupEta * 1000), "origin_address", text(visible(p.origin), "description"),
                    "destination_address", text(visible(p.destination), "description"),
                    "driver_name", "Driver " + ride.driverId, "passengers_count", p.passengers,
                    "ride_cost_str", money(p.price) + " (not charged)", "ride_supplier", "VIA", "persona_type", "PERSONAL",
                    "live_support_component", o("title", "Something wrong with ride " + ride.id + "?", "button_title", "Get help"),
                    "title", ride.status.equals("CANCELLED") ? "Cancelled ride" : "Ride");
        }

        static ObjectNode feedback(JsonNode r) {
            Account a = auth(r);
            JsonNode f = r.path("feedback");
            Ride ride = ride(a, f.path("ride_id").asLong());
            if (!ride.status.equals("FINISHED")) {
                throw new ApiError(400, "RideStatusError", "Only finished rides can be rated");
            }
            ride.feedback = f;
            int stars = f.path("ride_rating").asInt(f.path("driver_rating").asInt());
            return o("feedback_response_text", "Thanks for rating your ride " + stars + " of 5");
        }

        static ObjectNode postRideData(JsonNode r) {
            Ride ride = ride(auth(r), r.path("ride_id").asLong());
            List<ObjectNode> stars = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                stars.add(o("title", i + (i == 1 ? " star" : " stars"), "labels", arr(), "free_text_title", "Tell us more"));
            }
            return o("feedback_params", o("feedback_info", o("title", "How was your ride with Driver " + ride.driverId + "?"),
                            "feedback_stars_details", arr(stars)),
                    "tipping_params", o("title", "Add a tip", "currency", "USD", "tipping_objects", arr(), "is_pre_selected", false),
                    "ride_supplier", "VIA");
        }

        static ObjectNode updatePassengers(JsonNode r) {
            Ride ride = ride(auth(r), r.path("ride_id").asLong());
            if (!ride.status.equals("ACCEPTED")) {
                return o("ride_id", ride.id, "possible", false, "success", false, "new_count", ride.proposal.passengers,
                        "display_text", "The passenger count can only change before pickup");
            }
            int count = Math.max(1, r.path("new_count").asInt(ride.proposal.passengers));
            ride.proposal.passengers = count;
            ride.proposal.price = price(ride.proposal.routeMeters, count);
            return o("ride_id", ride.id, "possible", true, "success", true, "new_count", count,
                    "display_text", count + " passengers, " + money(ride.proposal.price));
        }

        static ObjectNode route(JsonNode r) {
            Account a = auth(r);
            String ident = String.valueOf(text(r, "route_identifier"));
            Ride ride = ride(a, ident.startsWith("ride-") ? Long.parseLong(ident.substring(5)) : -1);
            double[] from = latLng(ride.proposal.origin), to = latLng(ride.proposal.destination);
            return o("route", arr(o("latlng", latLngNode(from), "stop_point_id", 1), o("latlng", latLngNode(to), "stop_point_id", 2)),
                    "stops", arr(o("stop_point_id", 1, "stop_location", o("latlng", latLngNode(from)), "pickups", arr(o("task_id", ride.id, "n_passengers", ride.proposal.passengers)), "dropoffs", arr()),
                            o("stop_point_id", 2, "stop_location", o("latlng", latLngNode(to)), "pickups", arr(), "dropoffs", arr(o("task_id", ride.id, "n_passengers", ride.proposal.passengers)))),
                    "meters_before_stop_notify", 200);
        }

        static ObjectNode multileg(JsonNode r) {
            Account a = auth(r);
            String key = r.path("proposal_id").asText();
            long id = r.path("proposal_id").asLong();
            Proposal p = s().proposals.get(id);
            for (Proposal q : s().proposals.values()) {
                if (key.equals(q.uuid)) {
                    p = q;
                }
            }
            Long rideId = null;
            if (p == null) {
                for (Ride ride : s().rides.values()) {
                    if ((ride.proposal.id == id || key.equals(ride.proposal.uuid)) && ride.proposal.riderId == a.id) {
                        p = ride.proposal;
                        rideId = ride.id;
                    }
                }
            }
            if (p == null || p.riderId != a.id) {
                throw new ApiError(400, "ProposalAcceptanceRefused", "No such proposal");
            }
            return o("legs", arr(o("type", "VIA", "is_current", true, "pickup_title", text(visible(p.origin), "description"),
                            "dropoff_title", text(visible(p.destination), "description"), "price_str", money(p.price),
                            "pickup_time", o("timestamp", (long) p.pickupEta, "timezone", "UTC"),
                            "dropoff_time", o("timestamp", (long) p.dropoffEta, "timezone", "UTC"))),
                    "trip_prices", arr(o("label", "Total", "price", money(p.price), "description", "Not charged")),
                    "ride_id", rideId);
        }

        static ObjectNode timeslots(JsonNode r) {
            auth(r);
            long start = ((long) now() / 900 + 1) * 900;
            List<Long> slots = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                slots.add(start + i * 900L);
            }
            return o("timeslot_opening_ts", arr(slots), "timeslot_duration_sec", 900, "predetermined_single_timeslot", false,
                    "allow_empty_end_date_timestamp", true);
        }
    }

    // ---------------------------------------------------------------- support actions

    static final class Support {
        /** Help topics about one ride, asked from the ride's history details. */
        static final Map<String, String> ACTIONS = new LinkedHashMap<>();
        /** Help topics not tied to a ride, asked from the support center. */
        static final Map<String, String> GENERAL = new LinkedHashMap<>();

        static {
            ACTIONS.put("lost_item", "I lost an item");
            ACTIONS.put("ride_cost", "Question about the ride cost");
            ACTIONS.put("driver_feedback", "Feedback about the driver");
            GENERAL.put("account_question", "Question about my account");
            GENERAL.put("payment_question", "Question about a payment");
        }

        static void register() {
            // The support center asks without a ride id (ride_id null): it gets the general topics.
            on("get_support_actions_list", r -> {
                Ride ride = ride(r);
                List<ObjectNode> actions = new ArrayList<>();
                for (Map.Entry<String, String> e : (ride == null ? GENERAL : ACTIONS).entrySet()) {
                    String viewTitle = ride == null ? e.getValue() : e.getValue() + " (ride " + ride.id + ")";
                    actions.add(o("action_id", e.getKey(), "item_title", e.getValue(), "icon", "DEFAULT",
                            "action_info", o("action_type", "ActionTypeView", "action_parameters",
                                    o("action_view_title", viewTitle, "big_icon", "ACCIDENT"))));
                }
                return o("actions", arr(actions));
            });
            on("get_support_action_details", r -> {
                Ride ride = ride(r);
                String title = title(r, ride);
                ObjectNode details = o("header", title,
                        "sub_header", ride == null ? "Tell us and we will get back to you" : "Ride " + ride.id,
                        "action_button_title", "Send", "go_to_ride_history_link_text", "Go to ride history",
                        "execute_action", o("action_type", "ActionDetailsServer"));
                if (ride != null) {
                    details.set("ride_summary", o("ride_id", ride.id,
                            "origin", text(Rides.visible(ride.proposal.origin), "description"),
                            "destination", text(Rides.visible(ride.proposal.destination), "description"),
                            "amount_charged_str", money(0),
                            "ride_occurrence_description", o("timestamp", (long) (ride.proposal.issued * 1000))));
                }
                return details;
            });
            on("execute_support_action", r -> {
                Ride ride = ride(r);
                String title = title(r, ride);
                s().supportRequests.add(o("ride_id", ride == null ? null : ride.id, "action_id", text(r, "action_id")));
                String about = ride == null ? title : title + " for ride " + ride.id;
                return o("title", "Request received", "body", about,
                        "text", "Support request #" + s().supportRequests.size() + " is open",
                        "confirmation_text", "Support request #" + s().supportRequests.size() + " is open",
                        "buttons", arr(o("text", "OK")));
            });
            on("driver_call", r -> {
                activeRide(auth(r));
                return o();
            });
            on("get_masked_phone", r -> o("masked_phone", masked(activeRide(auth(r)))));
        }

        /** The rider's ride the request names, or null when it names none (the support center). */
        static Ride ride(JsonNode r) {
            Account a = auth(r);
            return r.path("ride_id").isNumber() ? Rides.ride(a, r.path("ride_id").asLong()) : null;
        }

        static String title(JsonNode r, Ride ride) {
            String title = (ride == null ? GENERAL : ACTIONS).get(String.valueOf(text(r, "action_id")));
            if (title == null) {
                throw new ApiError(404, "", "Unknown support action " + text(r, "action_id"));
            }
            return title;
        }

        static Ride activeRide(Account a) {
            Ride ride = Rides.active(a);
            if (ride == null) {
                throw new ApiError(404, "NoSuchRide", "You have no ride in progress");
            }
            return ride;
        }

        static String masked(Ride ride) {
            return String.format(Locale.US, "+1 555 01%02d", ride.driverId % 100);
        }
    }

    // ---------------------------------------------------------------- configurations, city, polygons, tickets

    static final class Config {
        static void register() {
            on("get_rider_configurations", r -> o("show_next_rides", true,
                    "app_configurations", o("apis", arr(), "time_since_last_heartbeat_in_seconds", 10,
                            "qr_server_validation", true, "dropoff_first_enabled", false,
                            "nbui_android_enabled_riders", nbuiAndroidEnabledRiders),
                    "login_configurations", o("disable_via_login", false, "disable_via_signup", false,
                            "automatic_custom_login", false),
                    "phone_verification_configuration", o("max_code_authentication_code_attempts", CODE_ATTEMPTS,
                            "resend_code_interval_in_seconds", 30, "is_code_numeric", true, "code_length", CODE_LENGTH,
                            "valid_phone_pattern", "^\\+?[0-9 ()-]{6,}$"),
                    "menu_metadata", o("city_id", r.path("city_id").asLong(), "version", 1, "menu_items", menu(r.path("city_id").asLong())),
                    "help_center_configuration", helpCenter(r.path("city_id").asLong()),
                    "integrations", o()));
            on("get_city", r -> {
                double[] p = latLng(r.path("location"));
                if (p == null) {
                    throw new ApiError(400, "OriginInvalid", "Location is missing");
                }
                return o("city_info", city(cityId(p)));
            });
            on("get_service_area", r -> {
                long cityId = r.path("city_id").asLong(0);
                List<ObjectNode> polygons = cityId > 0 ? List.of(polygon(cityId)) : List.of();
                return o("polygons", arr(polygons), "merged_polygons", arr(polygons), "polygons_list", arr(polygons));
            });
            on("get_manual_selection_whitelists", r -> o("locations", arr(), "is_service_active", true,
                    "show_manual_selection_at_dropoff", false));
            on("get_feature_toggles", r -> o("skip_set_pickup", false, "max_allowed_passengers_count", 4,
                    "max_allowed_items_count", 0, "max_number_of_credit_cards_per_rider", 5,
                    "allow_prescheduling_rides", false, "show_map_points_of_interest_in_ride", false,
                    "show_driver_info_in_wait_for_ride", true, "should_enable_aldabex_sdk", false,
                    "trip_feature_toggles", o("block_on_demand_booking", false, "passenger_count_change_enabled_with_plus_one_types", true),
                    "live_support_fts", o("show_additional_support_options", true),
                    "payment_methods_auto_refill", o("0", true), "payment_methods_auto_renew", o("0", true)));
            on("get_configuration", r -> {
                ObjectNode values = o();
                for (JsonNode key : r.path("keys")) {
                    values.putNull(key.asText());
                }
                return o("share_configuration", values);
            });
            on("get_share_configurations", r -> {
                Account a = auth(r);
                String message = "Ride with me: your promo code is " + a.referralCode;
                return o("config_strings", o("referral_code", a.referralCode, "share_message", message,
                                "share_on_native", message, "disclaimer_text", "Friends get " + money(500) + " ride credit"),
                        "sharing_referrals_options", arr(o("type", "Native", "share_message", message)),
                        "sharing_in_ride_options", arr(), "follow_us_options", arr());
            });
            on("get_enjoy_the_ride_screen_strings", r -> {
                Account a = auth(r);
                return o("buy_more_ride_credit_header", "Balance " + money(a.credit),
                        "spread_the_love_header", "Share your code " + a.referralCode,
                        "spread_the_love_sub_header", "Friends get " + money(500) + " ride credit");
            });
            on("get_popup", r -> o());
            on("get_poi_list", Config::poiList);
            on("get_sso_login_url", r -> o("success", false));
            on("get_tickets", r -> o("ticket_data_list", arr(auth(r).tickets), "title", "Tickets",
                    "no_ticket_message", "No tickets yet"));
            on("add_existing_ticket", r -> {
                Account a = auth(r);
                JsonNode details = r.path("ticket_details");
                if (!details.isArray() || details.size() == 0) {
                    return o("validation_status", "INVALID", "ticket_details", o("activated", false, "id", ""));
                }
                String id = "ticket-" + s().id();
                a.tickets.add(o("id", id, "ticket_details", details));
                return o("validation_status", "VALID", "ticket_details", o("activated", true, "id", id));
            });
        }

        /** The side menu: the rider's own screens, then the city's rider terms as a web page. */
        static ArrayNode menu(long cityId) {
            List<ObjectNode> items = new ArrayList<>();
            for (String[] item : new String[][]{{"inbox", "Inbox"}, {"edit_profile", "Edit profile"},
                    {"ride_credit", "Ride credit"}, {"viapass", "Passes"}, {"billing", "Billing"},
                    {"scheduled_rides", "Scheduled rides"}, {"ride_history", "Ride history"},
                    {"favorites", "Favorites"}, {"promo_codes", "Promo codes"}, {"free_rides", "Free rides"},
                    {"share", "Share"}, {"tickets", "Tickets"}, {"web_rider_tickets", "Web tickets"},
                    {"scan_ticket", "Scan ticket"}, {"concessions", "Concessions"}, {"help_center", "Help center"},
                    {"contact_us", "Contact us"}}) {
                items.add(o("type", item[0], "label", item[1], "tintable", true, "action_data", o("id", item[0])));
            }
            items.add(o("type", "url", "label", "Rider terms", "tintable", true,
                    "action_data", o("id", "terms", "url", termsUrl(cityId))));
            return arr(items);
        }

        static String termsUrl(long cityId) {
            return "https://example.com/terms?city_id=" + Math.max(cityId, 0);
        }

        /** The support center's contact options and legal links for a city. */
        static ObjectNode helpCenter(long cityId) {
            return o("header", "How can we help?",
                    "contact_support_items", o(
                            "call_contact_support_details", o("type", "CALL", "label", "Call us", "show_additional_default_support_options", true,
                                    "options", arr(o("type", "CALL", "label", "Rider support", "phone", "+1 555 0100",
                                            "is_default", true))),
                            "email_contact_support_details", o("type", "EMAIL", "label", "Email us", "show_additional_default_support_options", true,
                                    "options", arr(o("type", "EMAIL", "label", "Rider support", "email",
                                            "support+" + Math.max(cityId, 0) + "@example.com", "is_default", true)))),
                    "legal_items", arr(o("label", "Legal", "links", arr(o("id", "terms", "label", "Rider terms",
                            "url", termsUrl(cityId), "type", "NONE"), o("id", "privacy", "label", "Privacy policy",
                            "url", termsUrl(cityId).replace("/terms", "/privacy"), "type", "NONE", "is_fullscreen", true)))));
        }

        /** Cities are the one-degree cells of the globe; the id encodes the cell. */
        static long cityId(double[] p) {
            return (long) (Math.floor(p[0]) + 90) * 1000 + (long) (Math.floor(p[1]) + 180) + 1;
        }

        static double[][] cell(long cityId) {
            double lat = (cityId - 1) / 1000 - 90, lng = (cityId - 1) % 1000 - 180;
            return new double[][]{{lat, lng}, {lat + 1, lng + 1}};
        }

        static ObjectNode city(long cityId) {
            double[][] c = cell(cityId);
            return o("city_id", cityId, "city_name", String.format(Locale.US, "Area %.0f,%.0f", c[0][0], c[0][1]),
                    "city_center", latLngNode(new double[]{c[0][0] + 0.5, c[0][1] + 0.5}),
                    "city_min_pt", latLngNode(c[0]), "city_max_pt", latLngNode(c[1]));
        }

        static ObjectNode polygon(long cityId) {
            double[][] c = cell(cityId);
            return o("id", cityId, "city_id", cityId, "label", text(city(cityId), "city_name"), "ride_supplier", "VIA",
                    "manual_whitelist_selection", false, "show_walking_map", false, "is_airport", false, "overlay", false,
                    "bounding_latlngs", arr(latLngNode(c[0]), latLngNode(new double[]{c[0][0], c[1][1]}), latLngNode(c[1]),
                            latLngNode(new double[]{c[1][0], c[0][1]})));
        }

        /** The rider's own earlier pickup and dropoff places, nearest to the given location first. */
        static ObjectNode poiList(JsonNode r) {
            Account a = auth(r);
            double[] here = latLng(r.path("location"));
            Map<String, ObjectNode> pois = new LinkedHashMap<>();
            for (Ride ride : s().rides.values()) {
                if (ride.proposal.riderId != a.id) {
                    continue;
                }
                for (JsonNode loc : List.of(ride.proposal.origin, ride.proposal.destination)) {
                    ObjectNode v = Rides.visible(loc);
                    pois.put(text(v, "description"), o("id", "ride-" + ride.id + "-" + pois.size(), "title", text(v, "description"),
                            "location", v.get("latlng"), "description", text(v, "description")));
                }
            }
            List<ObjectNode> list = new ArrayList<>(pois.values());
            if (here != null) {
                list.sort((x, y) -> Double.compare(meters(here, latLng(x.get("location"))), meters(here, latLng(y.get("location")))));
            }
            return o("points_of_interest", arr(list));
        }
    }

    // ---------------------------------------------------------------- Google web APIs (direct and proxied)

    static final class Google {
        static void register() {
            on("get_autocomplete", r -> autocomplete(params(r)));
            on("get_google_geocode", r -> geocode(params(r)));
            on("get_google_reverse_geocode", r -> reverse(params(r)));
            on("get_places", r -> details(params(r)));
            on("get_directions", r -> directions(params(r)));
            on("get_snap_to_road", r -> snap(params(r)));
        }

        static Map<String, String> params(JsonNode r) {
            Map<String, String> q = new HashMap<>();
            r.path("api_parameters").fields().forEachRemaining(e -> q.put(e.getKey(), e.getValue().asText()));
            return q;
        }

        static ObjectNode direct(String path, Map<String, String> q) {
            if (path.endsWith("place/autocomplete/json")) {
                return autocomplete(q);
            } else if (path.endsWith("geocode/json")) {
                return q.containsKey("latlng") ? reverse(q) : geocode(q);
            } else if (path.endsWith("place/details/json")) {
                return details(q);
            } else if (path.endsWith("directions/json")) {
                return directions(q);
            } else if (path.endsWith("snapToRoads")) {
                return snap(q);
            }
            throw new ApiError(404, "", "Unknown endpoint " + path);
        }

        static Place place(double[] p, String description) {
            for (Place x : s().places.values()) {
                if (x.description.equalsIgnoreCase(description) && meters(x.latLng, p) < 30) {
                    return x;
                }
            }
            Place x = new Place();
            x.id = "place-" + s().id();
            x.latLng = p;
            x.description = description;
            s().places.put(x.id, x);
            return x;
        }

        static ObjectNode result(Place x) {
            return o("formatted_address", x.description, "place_id", x.id, "types", arr("street_address"),
                    "address_components", arr(o("long_name", x.description, "short_name", x.description, "types", arr("route")),
                            o("long_name", text(Config.city(Config.cityId(x.latLng)), "city_name"), "types", arr("locality"))),
                    "geometry", o("location", latLngNode(x.latLng), "location_type", "ROOFTOP"));
        }

        static ObjectNode listAnswer(String key, List<ObjectNode> items) {
            return o("status", items.isEmpty() ? "ZERO_RESULTS" : "OK", key, arr(items));
        }

        static List<Place> find(String text) {
            List<Place> found = new ArrayList<>();
            String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
            for (Place x : s().places.values()) {
                if (!needle.isEmpty() && x.description.toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(x);
                }
            }
            return found;
        }

        static ObjectNode autocomplete(Map<String, String> q) {
            List<ObjectNode> predictions = new ArrayList<>();
            for (Place x : find(q.get("input"))) {
                predictions.add(o("description", x.description, "place_id", x.id));
            }
            return listAnswer("predictions", predictions);
        }

        static ObjectNode geocode(Map<String, String> q) {
            String address = q.get("address");
            double[] p = latLng(address == null ? null : M.valueToTree(address));
            List<ObjectNode> results = new ArrayList<>();
            if (p != null) {
                results.add(result(nearest(p)));
            } else {
                for (Place x : find(address)) {
                    results.add(result(x));
                }
            }
            return listAnswer("results", results);
        }

        /** The nearest stored place within 100 m, else a new place named by its coordinates. */
        static Place nearest(double[] p) {
            Place best = null;
            for (Place x : s().places.values()) {
                if (meters(x.latLng, p) < 100 && (best == null || meters(x.latLng, p) < meters(best.latLng, p))) {
                    best = x;
                }
            }
            return best != null ? best : place(p, coords(p));
        }

        static ObjectNode reverse(Map<String, String> q) {
            double[] p = latLng(q.get("latlng") == null ? null : M.valueToTree(q.get("latlng")));
            if (p == null) {
                return o("status", "INVALID_REQUEST", "results", arr());
            }
            return listAnswer("results", List.of(result(nearest(p))));
        }

        static ObjectNode details(Map<String, String> q) {
            Place x = s().places.get(q.get("placeid"));
            if (x == null) {
                return o("status", "NOT_FOUND");
            }
            return o("status", "OK", "result", o("place_id", x.id, "name", x.description,
                    "geometry", o("location", latLngNode(x.latLng))));
        }

        static double[] point(String text) {
            double[] p = latLng(text == null ? null : M.valueToTree(text.replace("place_id:", "")));
            if (p == null && text != null) {
                Place x = s().places.get(text.replace("place_id:", ""));
                List<Place> found = find(text);
                p = x != null ? x.latLng : found.isEmpty() ? null : found.get(0).latLng;
            }
            return p;
        }

        /** A straight route between the two points, as one leg with one encoded-polyline step. */
        static ObjectNode directions(Map<String, String> q) {
            double[] from = point(q.get("origin")), to = point(q.get("destination"));
            if (from == null || to == null) {
                return o("status", "NOT_FOUND", "routes", arr());
            }
            double m = meters(from, to) * 1.3;
            List<double[]> line = new ArrayList<>();
            for (int i = 0; i <= 10; i++) {
                line.add(new double[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10});
            }
            ObjectNode leg = o("steps", arr(o("polyline", o("points", encode(line)))),
                    "distance", o("value", Math.round(m), "text", String.format(Locale.US, "%.1f km", m / 1000)),
                    "duration", o("value", Math.round(m / (30 / 3.6)), "text", Math.round(m / (30 / 3.6) / 60) + " mins"),
                    "start_location", latLngNode(from), "end_location", latLngNode(to));
            return o("status", "OK", "routes", arr(o("legs", arr(leg), "overview_polyline", o("points", encode(line)))));
        }

        static ObjectNode snap(Map<String, String> q) {
            List<ObjectNode> points = new ArrayList<>();
            String path = q.get("path");
            if (path != null && !path.isEmpty()) {
                String[] parts = path.split("\\|");
                for (int i = 0; i < parts.length; i++) {
                    double[] p = latLng(M.valueToTree(parts[i]));
                    if (p != null) {
                        points.add(o("location", o("latitude", p[0], "longitude", p[1]), "originalIndex", i,
                                "placeId", nearest(p).id));
                    }
                }
            }
            return o("snappedPoints", arr(points));
        }

        /** The encoded polyline format of the Google Maps APIs. */
        static String encode(List<double[]> points) {
            StringBuilder sb = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (double[] p : points) {
                long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
                encodeValue(lat - lastLat, sb);
                encodeValue(lng - lastLng, sb);
                lastLat = lat;
                lastLng = lng;
            }
            return sb.toString();
        }

        private static void encodeValue(long v, StringBuilder sb) {
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            sb.append((char) (v + 63));
        }
    }
}
