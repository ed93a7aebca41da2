package via.rider.model.payments;

/**
 * The payment could not be prepared for a technical reason (for example missing amount or
 * currency).
 */
public class TechnicalIssueException extends Exception {
}
