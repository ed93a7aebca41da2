// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. The scanner decodes nothing: every image gives an empty result.
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
