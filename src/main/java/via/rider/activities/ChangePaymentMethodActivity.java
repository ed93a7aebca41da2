package via.rider.activities;

/**
 * Payment method choice of a profile, opened from the profile flows with the profile in its
 * extras; a new profile comes back with its announcement and persona id.
 */
public class ChangePaymentMethodActivity extends ViaRiderActivity {
}
