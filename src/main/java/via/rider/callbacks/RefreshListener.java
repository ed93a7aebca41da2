/*
 * Signals a listener to refresh; no data is passed.
 */
package via.rider.callbacks;

public interface RefreshListener {
	void onRefresh();
}
