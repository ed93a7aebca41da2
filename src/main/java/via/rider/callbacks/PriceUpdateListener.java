/*
 * Receives a new price as a nullable Integer and, separately, two message strings.
 */
package via.rider.callbacks;

public interface PriceUpdateListener {

	void onPriceUpdated(Integer aPrice);

	void onMessageUpdated(String aText, String aText1);
}
