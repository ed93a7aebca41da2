package via.rider.infra.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The language tag of the context's first locale, e.g. "en-US"; the device default when the
     * context is null.
     */
    public static String getLocale(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        return locale.toLanguageTag();
    }
}
