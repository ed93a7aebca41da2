/*
 * Receives failures such as a missing network or a failed geocode status.
 */
package via.rider.util.address.finder.base;

public interface ErrorCallback {
	void onError(Throwable throwable);
}
