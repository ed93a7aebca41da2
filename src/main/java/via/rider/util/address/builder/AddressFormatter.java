/*
 * Contract for turning parsed AddressFields into one display string.
 */
package via.rider.util.address.builder;

public interface AddressFormatter {

    String format(AddressFields fields);

}
