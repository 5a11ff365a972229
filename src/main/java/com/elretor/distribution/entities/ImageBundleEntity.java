package com.elretor.distribution.entities;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

/**
 * A downloaded image on its way from AsyncImageLoader's worker thread to the main thread, inside a
 * Message's Bundle. The Bundle stays in this process and is never parcelled, so the bitmap and
 * the view travel as references.
 */
public class ImageBundleEntity implements Serializable {
    public Bitmap bitmap;

    /**
     * The view the image is for.
     */
    public View iv;

    public String imageUrl;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public View getIv() {
        return iv;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
