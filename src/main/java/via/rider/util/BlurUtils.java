/*
 * Makes a blurred copy of a bitmap with the RenderScript intrinsic blur and logs how long it took
 * in milliseconds. The input is wrapped in one allocation and blurred into a second allocation of
 * the same type. The result is then copied into a mutable copy of the input. If any step throws,
 * the error is logged and the unchanged input bitmap is returned instead.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import via.rider.infra.logging.ViaLogger;

public class BlurUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(BlurUtils.class);

    public static Bitmap blurBitmap(Context context, Bitmap input, int radius){
        long t1 = SystemClock.elapsedRealtime();
        Bitmap output = null;
        try{
            // The input is copied first so the blurred pixels are written into a separate mutable
            // bitmap and the caller's input keeps its pixels.
            output = input.copy(input.getConfig(), true);
            RenderScript rs = RenderScript.create(context);
            Allocation allocationInput = Allocation.createFromBitmap(rs, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation allocationOutput = Allocation.createTyped(rs, allocationInput.getType());
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // ScriptIntrinsicBlur accepts radii above 0 and up to 25 only. A radius outside that
            // range throws, and the catch below then returns the unblurred input.
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(allocationInput);
            scriptIntrinsicBlur.forEach(allocationOutput);
            allocationOutput.copyTo(output);
            logger.debug("Blur time " + (SystemClock.elapsedRealtime() - t1));
        } catch (Exception e) {
            logger.error("Exception " + e.toString());
            output = input;
        }
        return output;
    }
}
