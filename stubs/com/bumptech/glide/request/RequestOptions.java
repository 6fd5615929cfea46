// Stand-in for Glide 4's RequestOptions (Glide's aars are not usable here): mutable options, each setter returns the same instance; caching options are ignored.
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

public class RequestOptions {
    private int overrideWidth, overrideHeight;
    private boolean circleCrop, centerInside;

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public RequestOptions circleCrop() {
        circleCrop = true;
        return this;
    }

    public RequestOptions centerInside() {
        centerInside = true;
        return this;
    }

    /**
     * Ignored here; Glide turns off load animations.
     */
    public RequestOptions dontAnimate() {
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestOptions signature(ObjectKey key) {
        return this;
    }

    public int getOverrideWidth() { return overrideWidth; }

    public int getOverrideHeight() { return overrideHeight; }

    public boolean isCircleCrop() { return circleCrop; }

    public boolean isCenterInside() { return centerInside; }
}
