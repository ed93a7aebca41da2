package via.rider.activities;

/**
 * Adding or editing a payment method of a profile; the added card comes back as the result.
 */
public class EditPaymentMethodsActivity extends ViaRiderActivity {
}
