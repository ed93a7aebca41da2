package via.rider.activities;

/**
 * Sign-up screen, opened from the welcome, phone number and verification screens with the
 * entry point and the phone details in its extras.
 */
public class SignUpActivity extends ViaRiderActivity {
}
