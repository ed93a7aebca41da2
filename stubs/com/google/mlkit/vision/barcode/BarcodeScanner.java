// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. The scanner hands the frame's luminance plane to ZXing (com.google.zxing:core) for the formats asked for.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<BarcodeFormat> formats = new ArrayList<>();
        // Only the QR and Aztec bits of the mask are read; any other format asked for is dropped,
        // while ML Kit scans for it too.
        if ((options.formats & Barcode.FORMAT_QR_CODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((options.formats & Barcode.FORMAT_AZTEC) != 0) {
            formats.add(BarcodeFormat.AZTEC);
        }
        if (formats.isEmpty() || image.getMediaImage() == null) {
            return Tasks.forResult(Collections.emptyList());
        }
        android.media.Image.Plane luminance = image.getMediaImage().getPlanes()[0];
        ByteBuffer buffer = luminance.getBuffer().duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int width = image.getMediaImage().getWidth();
        int height = image.getMediaImage().getHeight();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, luminance.getRowStride(),
                data.length / luminance.getRowStride(), 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            // One decode finds at most one code and the rotation is never passed on; ML Kit can
            // return several and uses the rotation.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            Barcode found = new Barcode(result.getText(), result.getText().getBytes(StandardCharsets.ISO_8859_1));
            return Tasks.forResult(Collections.singletonList(found));
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        }
    }
}
