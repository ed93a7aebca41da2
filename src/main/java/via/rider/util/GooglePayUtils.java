package via.rider.util;

import java.util.Locale;

/**
 * Amount and currency formats used for Google Pay and the tip screens.
 */
public final class GooglePayUtils {

    private GooglePayUtils() {
    }

    /**
     * Cents as a decimal amount with two places and a dot, e.g. 1250 becomes "12.50".
     */
    public static String formatPriceFromCents(int cents) {
        // Locale.US fixes the dot as the separator; a German locale would give "12,50".
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /**
     * The total price in the form Google Pay expects, e.g. 1250 becomes "12.50".
     */
    public static String formatTotalPrice(int priceInCents) {
        return formatPriceFromCents(priceInCents);
    }

    /**
     * The ISO 4217 code of the currency, upper case; null stays null.
     */
    public static String getCurrencyCode(String currency) {
        // Locale.US keeps letters as they are in Turkish locales, where "i" upper-cases to a
        // dotted capital.
        return currency == null ? null : currency.toUpperCase(Locale.US);
    }

    public static String toCurrencyCode(String currency) {
        return getCurrencyCode(currency);
    }
}
