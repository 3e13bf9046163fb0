// Stand-in for the vendor util library com.vbes.util (not served): reads an image-crop result
// (output uri in the intent's data, error in an extra).
package com.vbes.util;

import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Object error = data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR);
        return new ActivityResult(data.getData(), error instanceof Exception ? (Exception) error : null);
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
