/*
 * Starts the system camera or the gallery picker from a fragment and tags each request with its
 * own code.
 */
package org.belrito.iris.crop;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/** Starts picking a picture to send; the result returns to the fragment's onActivityResult. */
public class ImageCropper {

    /**
     * The two codes let onActivityResult tell a camera result from a gallery pick.
     */
    public static final int REQUEST_CAMERA = 2001;
    public static final int REQUEST_GALLERY = 2002;

    public static void captureFromCamera(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void pickFromGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
