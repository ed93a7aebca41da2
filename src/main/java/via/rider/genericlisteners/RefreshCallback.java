/*
 * Single callback invoked through onRefresh to request a refresh.
 */
package via.rider.genericlisteners;

public interface RefreshCallback {
    void onRefresh();
}
