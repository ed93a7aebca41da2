// Stand-in for Android Image Cropper (com.canhub.cropper) under the names the code uses (some shrunken: CropImage.b, CropImageView.b, g(), c()), which no reachable registry serves.
package com.canhub.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    public static final String CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /** getActivityResult: the crop result carried by the crop screen's result intent, or null. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        return b(data);
    }

    /** getActivityResult under its shrunken name. */
    public static CropImageView.b b(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR);
        return new CropImageView.b(uri, error);
    }
}
