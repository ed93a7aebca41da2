package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

import via.rider.configurations.Country;

/**
 * Finds the rider's country for phone number entry, and puts phone numbers in international form.
 */
public final class CountryLocator {

    private CountryLocator() {
    }

    /**
     * The country of the given ISO code among the dialing codes the app knows, or null.
     */
    public static Country getCountryByIso(Context context, String iso) {
        List<Country> countries = CountryLoader.loadCountries(context);
        if (countries == null || iso == null) {
            return null;
        }
        for (Country country : countries) {
            // Case is ignored because telephony reports codes in lower case ("us") and the locale
            // in upper case ("US").
            if (iso.equalsIgnoreCase(country.getIso())) {
                return country;
            }
        }
        return null;
    }

    /**
     * The country of the device's locale.
     */
    public static Country getDefaultCountry(Context context) {
        return getCountryByIso(context, Locale.getDefault().getCountry());
    }

    /**
     * The country of the SIM card or, without one, of the mobile network; the locale's country
     * when neither is known.
     */
    public static Country getCurrentCountry(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso();
            // An empty SIM code, for example with no SIM inserted, falls back to the network's
            // code.
            if (TextUtils.isEmpty(iso)) {
                iso = telephonyManager.getNetworkCountryIso();
            }
        }
        // A code missing from the app's list gives null, not the locale's country.
        return TextUtils.isEmpty(iso) ? getDefaultCountry(context) : getCountryByIso(context, iso);
    }

    /**
     * Only the digits of the number, after a plus sign, e.g. "+1 (212) 555-0100" becomes
     * "+12125550100".
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        // The plus is always added, so the number must already begin with its country code.
        return "+" + phoneNumber.replaceAll("[^0-9]", "");
    }

    /**
     * The number in E.164 form; a number that cannot be parsed is only normalized.
     */
    public static String formatE164(String phoneNumber) {
        String normalized = normalizePhoneNumber(phoneNumber);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // No default region is given, so parsing relies on the leading plus to find the
            // country.
            Phonenumber.PhoneNumber number = util.parse(normalized, null);
            return util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return normalized;
        }
    }

    public static String formatPhoneNumber(String phoneNumber) {
        return formatE164(phoneNumber);
    }
}
