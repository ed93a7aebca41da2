package via.rider.activities;

import java.util.Map;

/**
 * Base of the screens where the rider enters sign-in or profile details.
 */
public abstract class CredentialsActivity extends ToolbarActivity {

    /**
     * Analytics properties sent along when this screen opens a web login; none by default.
     */
    protected Map<String, String> getWebLoginHeaders() {
        // Callers must accept null; subclasses override this to send properties.
        return null;
    }
}
