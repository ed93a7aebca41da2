/*
 * Holds one ButtonActionListener in a lazily created singleton: getInstance builds the instance on
 * its first call, later calls return that same object, and the listener is stored and read back
 * unchanged.
 */
package via.rider.managers;

import via.rider.callbacks.ButtonActionListener;

public class SessionManager {

    private static SessionManager instance;
    private ButtonActionListener session;

    public static SessionManager getInstance() {
        if(instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public ButtonActionListener getSession() {
        return session;
    }

    public void setSession(ButtonActionListener session) {
        this.session = session;
    }
}
