// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. BarcodeScanner hands the decoding to ZXing.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image image;
    private final int rotationDegrees;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public Image getMediaImage() {
        return image;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, rotationDegrees);
    }

}
