// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. The scanner decodes upright QR codes in byte mode (see QrDecoder).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        if ((options.formats & Barcode.FORMAT_QR_CODE) == 0 || image.getMediaImage() == null) {
            return Tasks.forResult(Collections.emptyList());
        }
        android.media.Image.Plane luminance = image.getMediaImage().getPlanes()[0];
        Barcode found = QrDecoder.decode(luminance.getBuffer(), luminance.getRowStride(),
                image.getMediaImage().getWidth(), image.getMediaImage().getHeight());
        return Tasks.forResult(found == null ? Collections.emptyList() : Collections.singletonList(found));
    }
}
