/*
 * Picks the Japanese trimmer only when the device language is Japanese and the configured country
 * is JP; otherwise it uses the comma-based default.
 */
package via.rider.util.address.trim;

import java.util.Locale;

import via.rider.managers.PlatformConfigManager;

public class AddressTrimmerFactory {

	public static AddressTrimmer create() {
		boolean isJpn = Locale.getDefault().getISO3Language().contentEquals("jpn");
		boolean isJp = PlatformConfigManager.LocationManagerHelper.getCountry().getIso().contentEquals("JP");
		if (isJpn && isJp) {
			return new JapaneseAddressTrimmer();
		}
		return new DefaultAddressTrimmer();
	}
}
