package app.viewmodel;

/**
 * A one-off instruction from a view model to its views (show a dialog, move the camera...): a
 * name and an optional payload.
 */
public class UiAction<Payload> {

    /**
     * Observers tell actions apart by this name, such as SHOW_ALERT_DIALOG_ACTION. There is no
     * equals, so equal names are still distinct actions.
     */
    private final String mActionName;
    private final Payload mPayload;

    public UiAction(String actionName) {
        this(actionName, null);
    }

    public UiAction(String actionName, Payload payload) {
        mActionName = actionName;
        mPayload = payload;
    }

    public String getActionName() {
        return mActionName;
    }

    public Payload getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "UiAction{" + mActionName + ", payload=" + mPayload + "}";
    }
}
