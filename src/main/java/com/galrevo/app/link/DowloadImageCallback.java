/*
 * Callback receiving a bitmap loaded for an image view, with its URL.
 */
package com.galrevo.app.link;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface DowloadImageCallback {
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url);
}
