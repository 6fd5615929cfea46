// Stand-in for Glide 4's ObjectKey (Glide's aars are not usable here): a cache signature value, unused since nothing is cached.
package com.bumptech.glide.signature;

/**
 * Lacks Glide's value-based equals and hashCode.
 */
public final class ObjectKey {
    private final Object value;

    public ObjectKey(Object value) {
        this.value = value;
    }
}
