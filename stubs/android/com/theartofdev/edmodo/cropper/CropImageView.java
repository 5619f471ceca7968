/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by any
 * registry). Only its nested enum Guidelines is used (CreateJobActivity and EnlargeImageActivity pass
 * ON to the builder); the view itself is not needed, as the stand-in's crop activity shows no crop
 * window.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
