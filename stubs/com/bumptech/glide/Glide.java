// Stand-in for Glide 4 (its aars need the Android support library, not served here): the entry point Glide.with(context).
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
