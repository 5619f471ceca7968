/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper,
 * com.theartofdev.edmodo:android-image-cropper), which no registry serves. Only what
 * CreateJobActivity and EnlargeImageActivity call: the request code, the activity() builder and
 * getActivityResult.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    /** The cropped file's Uri travels as an extra: a file Uri as the Intent's data would be refused on API 24+. */
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Null when there is no result Intent (the crop was cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {

        private int mAspectX;
        private int mAspectY;

        ActivityBuilder() {
        }

        /** The stand-in shows no crop window, so guidelines are not drawn. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            mAspectX = aspectRatioX;
            mAspectY = aspectRatioY;
            return this;
        }

        /** The stand-in shows no crop window, so there is nothing to rotate. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        /** Opens CropImageActivity; its result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /** The cropped JPEG in the app's cache directory. */
        public Uri getUri() {
            return mUri;
        }
    }
}
