// Stand-in for Glide 4's DiskCacheStrategy (Glide's aars are not usable here): a marker only, nothing is cached.
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy { ALL }
