/*
 * Lists the actions an announcement button can trigger, each tied to a lowercase wire name that
 * Jackson uses in both directions. getActionName supplies the serialized value, and forValue maps
 * incoming text back to a constant.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum AnnouncementButtonAction implements Serializable {
    OK("ok"),
    DISMISS("dismiss"),
    RESEND_EMAIL("resend_email"),
    OPEN_MAIL("open_mail"),
    OPEN_PROMO("open_promo_codes"),
    OPEN_BILLING("open_billing"),
    OPEN_SUBSCRIPTION_FORM("open_subscription_form"),
    ESTIMATE_YES("estimate_yes"),
    ESTIMATE_DISMISS("estimate_dismiss"),
    UPDATE_POSSIBLE("update_possible"),
    UPDATE_IMPOSSIBLE_REBOOK("update_impossible_rebook"),
    UPDATE_IMPOSSIBLE_DISMISS("update_impossible_dismiss"),
    BOARD_RIDE("board_ride"),
    OPEN_CAMERA_PERMISSION("open_camera_permission"),
    OPEN_URL("open_url"),
    OPEN_SSO_LOGIN("open_login_integration"),
    OPEN_LOGIN_SCREEN("open_login_screen"),
    OPEN_PURCHASE_CREDIT("open_purchase_credit"),
    OPEN_WEBVIEW("open_webview"),
    CANCEL_PRESCHEDULED_RIDE("cancel_prescheduled_ride"),
    ACCEPT_TERMS_AND_CONDITIONS("accept_terms_and_conditions");

    private String mActionName;

    AnnouncementButtonAction(String actionName) {
        this.mActionName = actionName;
    }

    @JsonCreator
    public static AnnouncementButtonAction forValue(String value) {
        // Scans the constants in order and compares case-insensitively, so "OPEN_URL" does not
        // match but "Open_Url" maps to OPEN_URL.
        for (AnnouncementButtonAction action: AnnouncementButtonAction.values()) {
            if(action.getActionName().equalsIgnoreCase(value)) {
                return action;
            }
        }

        // Unknown or null input returns null rather than throwing, so deserialized fields can hold
        // null and callers must handle that.
        return null;
    }

    @JsonValue
    public String getActionName() {
        return mActionName;
    }
}
