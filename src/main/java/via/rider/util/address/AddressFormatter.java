/*
 * Builds display strings from addresses: a comma-joined full address with its country, the street
 * name, and geocoder text stripped of fixed United States country suffixes.
 */
package via.rider.util.address;

import android.location.Address;

/**
 * Helper utilities for formatting addresses
 */
public class AddressFormatter {

    public static String formatFullAddress(Address address) {
        String addressString = address.getAddressLine(0);

        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            addressString += ", " + address.getAddressLine(i);
        }

        if (address.getCountryName() != null && !address.getCountryName().isEmpty()) {
            addressString += ", " + address.getCountryName();
        }

        return addressString;
    }


    public static String getThoroughfare(Address address) {
        return address.getThoroughfare();
    }

    public static String stripCountrySuffix(String addressText) {
        // Each pattern removes a space, any run of 5–7 digit groups and the country tail, e.g. "5
        // Elm St, Chicago 60601, Illinois, US" becomes "5 Elm St, Chicago".
        addressText = addressText.replaceAll(" (([0-9]{5,7})*, United States)", "");
        addressText = addressText.replaceAll(" (([0-9]{5,7})*, New York, US)", "");
        addressText = addressText.replaceAll(" (([0-9]{5,7})*, Illinois, US)", "");

        // A leftover trailing comma is cut at its last position, which also drops any spaces after
        // it.
        if (addressText.trim().endsWith(",")) {
            addressText = addressText.substring(0, addressText.lastIndexOf(","));
        }

        return addressText;
    }
}
