/*
 * Static string helpers: title casing, two-decimal and cents formatting, Base64 of an object's
 * text, typeface spans over highlighted substrings, case-insensitive search, and reading raw
 * resources or streams as UTF-8 text. The number helpers share one DecimalFormat. Stream reading
 * is done by readAllBytes, which readStreamAsString and readRawResource build on.
 */
package via.rider.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTypefaceSpan;

@Deprecated
public class StringUtils2 {

    /**
     * The pattern always prints two decimals, and DecimalFormat uses the default locale's decimal
     * separator. This instance is shared by formatDecimal and formatCents.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Underscores become spaces, runs of whitespace are collapsed, and each word is capitalised in
     * the US locale. For example, "hello_WORLD  foo" becomes "Hello World Foo". A blank input
     * splits into one empty word, which hits the break and yields "".
     */
    public static String toTitleCase(String givenString) {

        String[] arr = givenString.trim().replace("_", " ").toLowerCase(Locale.US).split("\\s+");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : arr) {
            if (s.equals("")) break;
            stringBuilder.append(s.substring(0, 1).toUpperCase(Locale.US))
                    .append(s.substring(1))
                    .append(" ");
        }
        return stringBuilder.toString().trim();
    }

    public static String formatDecimal(double value) {
        return decimalFormat.format(value);
    }

    /**
     * Encodes the UTF-8 bytes of value.toString() without line breaks. A null value makes toString
     * throw, which is caught, so null is returned.
     */
    public static String toBase64(Object value) {
        try {
            return Base64.encodeToString(value.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The whole text first gets the base typeface. Then only the first occurrence of each
     * non-empty highlighted string gets the highlighted typeface, because indexOf finds the
     * earliest match.
     */
    public static SpannableStringBuilder buildTypefaceSpannable(@NonNull Context context, String text, List<String> highlightedStrings,
                                                                int typefaceId, int highlightedTypefaceId) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(context, typefaceId)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (highlightedStrings != null && !highlightedStrings.isEmpty()) {
            for (String highlightedString : highlightedStrings) {
                if (!TextUtils.isEmpty(highlightedString)) {
                    final int highlightedStringIndex = text.indexOf(highlightedString);
                    // skip strings that do not occur in the text
                    if (highlightedStringIndex < 0) {
                        continue;
                    }
                    spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(context, highlightedTypefaceId)), highlightedStringIndex,
                            highlightedStringIndex + highlightedString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Whole amounts drop the decimals and others keep two. For example, 300 gives "3" because 300
     * % 100 is 0, and 250 gives "2.50". Zero and negative amounts give "0".
     */
    public static String formatCents(int cents) {
        final String centsValue;

        if (cents > 0) {
            int full = cents % 100;
            if (full == 0) {
                centsValue = String.valueOf(cents / 100);
            } else {
                centsValue = decimalFormat.format(((double) cents) / 100);
            }
        } else {
            centsValue = String.valueOf(0);
        }

        return centsValue;
    }

    /**
     * Returns null when reading the resource fails with an IOException.
     */
    @Nullable
    public static String readRawResource(@RawRes int resource) {
        InputStream inputStream = ViaRiderApplication.getInstance2().getResources().openRawResource(resource);
        String resourceContent = null;
        try {
            resourceContent = StringUtils2.readStreamAsString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resourceContent;
    }

    public static String readStreamAsString(@NonNull InputStream inputStream) throws IOException {
        return new String(readAllBytes(inputStream), StandardCharsets.UTF_8);
    }

    /**
     * A null or empty source is false whatever sub is. Both strings are lowercased in the US
     * locale before the search.
     */
    public static boolean containsIgnoreCase(@Nullable String source,
                                             @NonNull String sub) {

        return !TextUtils.isEmpty(source) && source.toLowerCase(Locale.US).contains(sub.toLowerCase(Locale.US));
    }

    /**
     * The output buffer starts at the stream's available() estimate, but at least 32 bytes. It is
     * then filled in 8 KB chunks until read returns -1. Only the output buffer is closed here, and
     * the input stream stays open for the caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufferSize = Math.max(32, inputStream.available());

        try ( ByteArrayOutputStream outStream = new ByteArrayOutputStream(bufferSize) ) {
            final byte[] buffer = new byte[8 * 1024];
            int readCount = 0;
            while ((readCount = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readCount);
            }
            return outStream.toByteArray();
        }
    }
}
