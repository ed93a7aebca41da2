/*
 * Contract for a card-entry input: its text, emptiness and validity.
 */
package via.rider.components.payment.creditcard;

public interface CreditInput {

    boolean isValid();

    String getText();

    boolean isEmpty();
}
