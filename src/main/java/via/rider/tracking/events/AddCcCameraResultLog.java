/*
 * Records the outcome of the card camera step as an analytics event whose single result parameter
 * is "success" or "fail".
 */
package via.rider.tracking.events;

import via.rider.tracking.BaseAnalyticsLog;

public class AddCcCameraResultLog extends BaseAnalyticsLog {

    public AddCcCameraResultLog(boolean isSuccess) {
        getParameters().put("result", isSuccess ? "success" : "fail");
    }

    @Override
    public String getName() {
        return "add_cc_camera_result";
    }
}
