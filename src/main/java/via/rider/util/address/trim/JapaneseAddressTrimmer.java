/*
 * Removes the "日本、" prefix text; addresses not starting with it are returned unchanged.
 */
package via.rider.util.address.trim;

public class JapaneseAddressTrimmer implements AddressTrimmer {

	@Override
	public String trim(String address) {

		if (address.startsWith("日本、")) {
			return address.replace("日本、", "");
		}

		return address;
	}
}
