/*
 * Reads an InputStream, a raw resource or an asset into a String or a stream.
 */
package via.rider.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class IoUtils {

    public static String readStreamAsString(InputStream inputStream) {
        // The \\A delimiter matches only at the very start of input, so next() returns the whole
        // stream as one token; an empty stream yields "".
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static InputStream openRawResource(Context context, int id) {
        return context.getResources().openRawResource(id);
    }

    /**
     * Returns null when context is null or when opening or reading the asset throws IOException.
     * The bytes are decoded as UTF-8.
     */
    public static String readAssetAsString(Context context, String fileName) {
        String json = null;
        if (context == null) return json;
        try (
            InputStream is = context.getAssets().open(fileName);
        ) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
