/*
 * Callbacks through which a card field reports being cleared and asks its form to focus a field.
 */
package via.rider.components.payment.creditcard;

public interface CreditEntryDelegate {

  void onTextCleared(CreditEntryEditText creditEntryEditText);

  void focusEditText(CreditEntryEditText creditEntryEditText);

}
