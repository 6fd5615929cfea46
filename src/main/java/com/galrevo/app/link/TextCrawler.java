package com.galrevo.app.link;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds a link preview: reads the page behind a URL on a background thread and hands the result
 * to a LinkPreviewCallback on the main thread.
 */
public class TextCrawler {

    /**
     * onPre runs at once, on the caller's thread; onPos runs later on the main thread. isNull is
     * true when the page could not be read or gave no title.
     */
    public void makePreview(final LinkPreviewCallback callback, final String url, final int imageQuantity) {
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                // Only leer's result and the title decide isNull; a readable page with no og:title
                // and no title element also counts as failed.
                final boolean isNull = !leer(content, url, imageQuantity) || content.getTitle().isEmpty();
                // The result is built on the worker thread and only handed over through the main
                // looper, so onPos may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, isNull);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills content from the page; false when it could not be fetched or parsed (bad address,
     * nothing listening, HTTP error, content that is not a page).
     */
    private static boolean leer(SourceContent content, String url, int imageQuantity) {
        try {
            Connection.Response response = Jsoup.connect(url).followRedirects(true).execute();
            // The parsed document takes this final address as its base, so after a redirect
            // "/i.png" resolves against the target host.
            content.setFinalUrl(response.url().toString());
            Document doc = response.parse();

            String titulo = meta(doc, "og:title");
            content.setTitle(titulo.isEmpty() ? doc.title().trim() : titulo);
            content.setDescription(meta(doc, "og:description"));

            for (Element e : doc.select("meta[property=og:image]")) {
                // Checked before adding, so an imageQuantity of 0 or less yields no images at all.
                if (content.getImages().size() >= imageQuantity) {
                    break;
                }
                // Relative addresses are resolved against the page's final address.
                String img = e.absUrl("content");
                // jsoup's absUrl gives "" when it cannot build an absolute address; the raw
                // attribute is then kept as written.
                if (img.isEmpty()) {
                    img = e.attr("content").trim();
                }
                if (!img.isEmpty()) {
                    content.getImages().add(img);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The content of the page's meta tag with this property, or "" when there is none. */
    private static String meta(Document doc, String property) {
        Element e = doc.selectFirst("meta[property=" + property + "]");
        return e == null ? "" : e.attr("content").trim();
    }
}
