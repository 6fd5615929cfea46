/*
 * Callback with a no-argument hook and a hook receiving SourceContent plus a null flag.
 */
package com.galrevo.app.link;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
