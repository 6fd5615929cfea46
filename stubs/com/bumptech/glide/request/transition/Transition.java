// Stand-in for Glide 4's Transition (Glide's aars are not usable here): no animations; always passed as null.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
