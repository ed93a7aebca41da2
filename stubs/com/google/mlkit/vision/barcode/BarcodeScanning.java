// Stand-in for ML Kit barcode scanning (com.google.mlkit), which no reachable registry serves. The scanner decodes upright QR codes in byte mode (see QrDecoder).
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
