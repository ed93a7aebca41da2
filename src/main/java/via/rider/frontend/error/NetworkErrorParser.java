/*
 * Maps a failed Retrofit response to an APIError. parseNetworkError reads the error body into a
 * JSON tree with the shared MAPPER and pulls the common fields through text and value. createError
 * then switches on the frontend_error string to choose a subclass. A body that is missing,
 * unreadable or not a JSON object falls back to a plain APIError labelled only with the HTTP
 * status. Two kinds read extra keys from the same tree, so root is passed along.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import via.rider.frontend.misc.EmailMessage;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Turns the body of a failed backend response into an APIError. The body is a JSON object with
 * "message", "frontend_error" (the name of the error kind), "uuid" and optional "announcement";
 * the frontend error name picks the APIError subclass.
 */
public class NetworkErrorParser {

    /**
     * Shared by every parse. Unknown properties are turned off so that treeToValue into
     * Announcement or EmailMessage accepts extra server keys instead of throwing, since value
     * would turn such a throw into null.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Expects a response that failed, because only errorBody() is read. For example, a 401 with
     * body {"frontend_error":"AuthError","message":"m"} yields an AuthError with uuid and
     * announcement null.
     */
    public static APIError parseNetworkError(Call<?> call, Response<?> response) {
        JsonNode root;
        try {
            ResponseBody errorBody = response.errorBody();
            // Reading and parsing share one try, so an I/O failure in string() and malformed JSON
            // such as "oops" both return an APIError "HTTP <code>" that keeps the cause.
            root = errorBody != null ? MAPPER.readTree(errorBody.string()) : null;
        } catch (Exception e) {
            return new APIError("HTTP " + response.code(), e);
        }
        // A body that parses but is not an object, such as [1,2], has no named fields to read, so
        // only the status code is reported.
        if (root == null || !root.isObject()) {
            return new APIError("HTTP " + response.code());
        }
        String message = text(root, "message");
        String frontendError = text(root, "frontend_error");
        String uuid = text(root, "uuid");
        Announcement announcement = value(root, "announcement", Announcement.class);
        // A switch on a null String throws NullPointerException, so a missing frontend_error
        // becomes "", which matches no case and reaches default.
        return createError(message, frontendError == null ? "" : frontendError, uuid, announcement, root);
    }

    /**
     * Matching is exact and case-sensitive: "authError" falls through to the plain APIError. Each
     * case label equals the simple name of the class it builds, so a new kind needs a new case
     * here as well as its class.
     */
    private static APIError createError(String message, String frontendError, String uuid, Announcement announcement, JsonNode root) {
        switch (frontendError) {
            case "AuthError":
                return new AuthError(message, frontendError, uuid, announcement);
            case "UnsupportedAppVersion":
                return new UnsupportedAppVersion(message, frontendError, uuid, announcement);
            case "RideStatusError":
                return new RideStatusError(message, frontendError, uuid, announcement);
            case "TException":
                return new TException(message, frontendError, uuid, announcement);
            case "AccountInactiveError":
                return new AccountInactiveError(message, frontendError, uuid, announcement);
            case "ServiceInactiveError":
                return new ServiceInactiveError(message, frontendError, uuid, announcement);
            case "CreditCardInvalid":
                return new CreditCardInvalid(message, frontendError, uuid, announcement);
            case "PaymentError":
                return new PaymentError(message, frontendError, uuid, announcement);
            case "PrescheduledRideStatusError":
                return new PrescheduledRideStatusError(message, frontendError, uuid, announcement);
            case "RideRequestRefused":
                return new RideRequestRefused(message, frontendError, uuid, announcement);
            case "CouldNotGetRiderCurrentRideRouteError":
                return new CouldNotGetRiderCurrentRideRouteError(message, frontendError, uuid, announcement);
            case "SuspiciousEmail":
                return new SuspiciousEmail(message, frontendError, uuid, announcement);
            case "InvalidPersona":
                return new InvalidPersona(message, frontendError, uuid, announcement);
            case "IncorrectIdentificationDetailsError":
                return new IncorrectIdentificationDetailsError(message, frontendError, uuid, announcement);
            case "InvalidPromoCode":
                return new InvalidPromoCode(message, frontendError, uuid, announcement);
            case "NoSuchRide":
                return new NoSuchRide(message, frontendError, uuid, announcement);
            case "InvalidTimeError":
                return new InvalidTimeError(message, frontendError, uuid, announcement);
            case "AirportServiceInactive":
                return new AirportServiceInactive(message, frontendError, uuid, announcement);
            case "CantProposalSmallVanWithCommuterBenefitsError":
                return new CantProposalSmallVanWithCommuterBenefitsError(message, frontendError, uuid, announcement);
            case "DoubleBookingError":
                return new DoubleBookingError(message, frontendError, uuid, announcement);
            case "EmailVerificationError":
                return new EmailVerificationError(message, frontendError, uuid, announcement);
            case "NoAlternativeCreditCardError":
                return new NoAlternativeCreditCardError(message, frontendError, uuid, announcement);
            case "OriginDestinationInDifferentAirports":
                return new OriginDestinationInDifferentAirports(message, frontendError, uuid, announcement);
            case "OriginDestinationInSameAirport":
                return new OriginDestinationInSameAirport(message, frontendError, uuid, announcement);
            case "OriginInvalid":
                return new OriginInvalid(message, frontendError, uuid, announcement);
            case "PaymentMethodNotSupported":
                return new PaymentMethodNotSupported(message, frontendError, uuid, announcement);
            case "ProposalAcceptanceRefused":
                return new ProposalAcceptanceRefused(message, frontendError, uuid, announcement);
            case "RiderMissingCPFError":
                return new RiderMissingCPFError(message, frontendError, uuid, announcement);
            case "SubscriptionRequiredError":
                return new SubscriptionRequiredError(message, frontendError, uuid, announcement);
            case "VoucherCodeError":
                return new VoucherCodeError(message, frontendError, uuid, announcement);
            case "PhoneVerificationGeneralError":
                return new PhoneVerificationGeneralError(message, frontendError, uuid, announcement,
                        value(root, "contact_us", EmailMessage.class));
            case "PhoneVerificationUserError":
                return new PhoneVerificationUserError(message, frontendError, uuid, announcement,
                        root.hasNonNull("illegal_phone") ? root.get("illegal_phone").asBoolean() : null);
            default:
                // Unknown kinds keep their frontend_error string, so callers can still read the
                // name even without a dedicated class.
                return new APIError(message, frontendError, uuid, announcement);
        }
    }

    /**
     * Returns null for an absent key or a JSON null, and otherwise the node's text form, so a
     * numeric uuid of 42 becomes "42".
     */
    private static String text(JsonNode root, String key) {
        JsonNode node = root.get(key);
        return node == null || node.isNull() ? null : node.asText();
    }

    /**
     * Optional nested objects decode to null on any mapping failure, so a malformed announcement
     * does not hide the main error's message and kind.
     */
    private static <T> T value(JsonNode root, String key, Class<T> type) {
        JsonNode node = root.get(key);
        if (node == null || node.isNull()) {
            return null;
        }
        try {
            return MAPPER.treeToValue(node, type);
        } catch (Exception e) {
            return null;
        }
    }
}
