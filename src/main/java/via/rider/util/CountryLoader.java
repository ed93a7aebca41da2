/*
 * Builds the list of dialing-code countries from a JSON raw resource whose top-level keys are
 * country keys and whose values hold a name and a dialing code. loadCountries parses the whole
 * file, parseCountries turns each entry into a Country with a flag drawable looked up by name, and
 * the list is sorted by Country's own ordering.
 */
package via.rider.util;

import android.content.Context;

import hall.georgia.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.configurations.Country;

public final class CountryLoader {

    public static List<Country> loadCountries(Context context) {
        final InputStream inputStream = IoUtils.openRawResource(context, R.raw.countries_dialing_code);

        try {
            final JSONObject jCountriesObject = new JSONObject(IoUtils.readStreamAsString(inputStream));
            return parseCountries(context, jCountriesObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the file itself is not valid JSON, so callers get null rather than an
        // empty list.
        return null;
    }

    private static Country buildCountry(Context context, JSONObject jObject, String key) throws JSONException {
        JSONObject jCountryObject = jObject.getJSONObject(key);
        return new Country(jCountryObject.getString("name"),
                key,
                jCountryObject.getString("code"),
                getFlagResourceId(context, key + "_flag"));
    }

    /**
     * getIdentifier returns 0 when no mipmap has that name; lowercasing with a fixed English
     * locale means key "US" always looks up "us_flag", whatever the device locale.
     */
    private static int getFlagResourceId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName.toLowerCase(Locale.ENGLISH),
                "mipmap",
                context.getPackageName());
    }

    private static List<Country> parseCountries(Context context, JSONObject jCountriesObject) {
        List<Country> countries = new ArrayList<>();

        Iterator<String> iter = jCountriesObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();

            try {
                // An entry missing "name" or "code" is logged and skipped, and the other entries
                // are still added.
                countries.add(buildCountry(context, jCountriesObject, key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(countries);
        return countries;
    }
}
