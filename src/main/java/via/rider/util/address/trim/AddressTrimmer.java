/*
 * Shortens an address string; the factory picks the implementation.
 */
package via.rider.util.address.trim;

public interface AddressTrimmer {
	String trim(String address);
}
