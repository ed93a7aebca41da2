// Stand-in for Android Image Cropper (com.canhub.cropper) under the names the code uses (some shrunken: CropImage.b, CropImageView.b, g(), c()), which no reachable registry serves.
package com.canhub.cropper;

import android.net.Uri;

public class CropImageView {
    /**
     * This class can't be made or laid out, unlike the library's CropImageView, which is a widget.
     */
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** The result of a crop: g() is the cropped image's uri, c() the error, if any. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri g() {
            return uri;
        }

        public Exception c() {
            return error;
        }
    }

    /** CropResult under its shrunken name. */
    public static class b extends CropResult {
        public b(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
