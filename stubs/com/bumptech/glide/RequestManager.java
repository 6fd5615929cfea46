// Stand-in for Glide 4's RequestManager (Glide's aars are not usable here): starts a request for a url and clears a target's request.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.target.SimpleTarget;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }

    public void clear(SimpleTarget<?> target) {
        target.setRequest(null);
    }
}
