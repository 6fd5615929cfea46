// Stand-in for Glide 4's SimpleTarget (Glide's aars are not usable here): receives the loaded resource of the request it holds.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleTarget<T> {
    // The request now loading into this target; results of any other request are dropped.
    private Object request;

    public void setRequest(Object request) {
        this.request = request;
    }

    public Object getRequest() {
        return request;
    }

    // @NotNull lets Kotlin subclasses of SimpleTarget<Drawable?> take a non-null `resource: Drawable`.
    public abstract void onResourceReady(@NotNull T resource, Transition<? super T> transition);
}
