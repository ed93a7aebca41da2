/*
 * Keeps the first max(2, n − 2) of n comma-separated parts, e.g. "A, B, C, D, E" becomes "A, B, C"
 * and three parts keep two.
 */
package via.rider.util.address.trim;

public class DefaultAddressTrimmer implements AddressTrimmer {

	@Override
	public String trim(String address) {
		StringBuilder builder = new StringBuilder();
		String[] split = address.split(",");
		int max = Math.max(2, split.length - 2);
		for (int i = 0; i < Math.min(max, split.length); i++) {
			if (i != 0) {
				builder.append(",");
			}
			builder.append(split[i]);
		}

		return builder.toString();
	}
}
