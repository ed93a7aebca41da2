// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. BarcodeScanner hands the decoding to ZXing.
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
