package via.rider.infra.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error of a request: a server error response, or a call that got no usable response. Server
 * errors name their kind in frontendError and may carry an announcement to show the user.
 */
public class APIError extends Exception {

    private String mFrontendError;
    private String mUUID;
    private Announcement mAnnouncement;
    private boolean mFinishedRetries = true;

    public APIError() {
        super();
    }

    public APIError(String message) {
        super(message);
    }

    public APIError(String message, Throwable cause) {
        super(message, cause);
    }

    public APIError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message);
        mFrontendError = frontendError;
        mUUID = uuid;
        mAnnouncement = announcement;
    }

    public String getFrontendError() {
        return mFrontendError;
    }

    public void setFrontendError(String frontendError) {
        mFrontendError = frontendError;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    public void setAnnouncement(Announcement announcement) {
        mAnnouncement = announcement;
    }

    /**
     * False while the request that failed will still be retried.
     */
    public boolean isFinishedRetries() {
        return mFinishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        mFinishedRetries = finishedRetries;
    }
}
