// Stand-in for Glide 4's RequestBuilder (Glide's aars are not usable here): fetches the url over HTTP on a background thread, scales/circle-crops it and hands a BitmapDrawable to the view or target on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

public class RequestBuilder {
    private final Context context;
    private final String url;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        // Earlier loads into the same ImageView are not cancelled, so whichever finishes last is
        // shown; Glide clears a view's previous request when a new one starts.
        start(view::setImageDrawable);
    }

    public <Y extends SimpleTarget<Drawable>> Y into(Y target) {
        // A new request replaces the one the target had, as RequestManager.clear does.
        Object request = new Object();
        target.setRequest(request);
        start(d -> {
            if (target.getRequest() == request) target.onResourceReady(d, null);
        });
        return target;
    }

    private void start(Consumer<Drawable> deliver) {
        // A null or empty url leaves the view or target untouched; Glide treats such a load as
        // failed and, for an ImageView, sets its error or fallback drawable, or clears it.
        if (url == null || url.isEmpty()) return;
        // Options are shared and mutated by callers, so their values are copied now.
        final int w = options.getOverrideWidth(), h = options.getOverrideHeight();
        final boolean circle = options.isCircleCrop(), inside = options.isCenterInside();
        // Nothing is cached in memory or on disk, so each call downloads and decodes the image
        // again, unlike Glide.
        Thread t = new Thread(() -> {
            Bitmap bmp;
            try {
                bmp = transform(fetch(url), w, h, circle, inside);
            } catch (Exception e) {
                return;
            }
            if (bmp == null) return;
            final Bitmap result = bmp;
            new Handler(Looper.getMainLooper()).post(
                    () -> deliver.accept(new BitmapDrawable(context.getResources(), result)));
        }, "glide-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private static Bitmap fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("GET");
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        try (InputStream in = c.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            c.disconnect();
        }
    }

    private static Bitmap transform(Bitmap src, int w, int h, boolean circle, boolean inside) {
        if (src == null) return null;
        int bw = src.getWidth(), bh = src.getHeight();
        if (w > 0 && h > 0) {
            if (inside) {
                float s = Math.min(w / (float) bw, h / (float) bh);
                src = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(bw * s)), Math.max(1, Math.round(bh * s)), true);
            } else if (circle) {
                // Centre-crop to fill w x h, like Glide's circleCrop with an override size.
                float s = Math.max(w / (float) bw, h / (float) bh);
                int cw = Math.round(w / s), ch = Math.round(h / s);
                int x = (bw - cw) / 2, y = (bh - ch) / 2;
                Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                new Canvas(out).drawBitmap(src, new Rect(x, y, x + cw, y + ch), new Rect(0, 0, w, h),
                        new Paint(Paint.FILTER_BITMAP_FLAG));
                src = out;
            } else {
                src = Bitmap.createScaledBitmap(src, w, h, true);
            }
        }
        if (circle) src = circle(src);
        return src;
    }

    private static Bitmap circle(Bitmap src) {
        int bw = src.getWidth(), bh = src.getHeight(), side = Math.min(bw, bh);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-(bw - side) / 2f, -(bh - side) / 2f);
        shader.setLocalMatrix(m);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(shader);
        float r = side / 2f;
        new Canvas(out).drawCircle(r, r, r, p);
        return out;
    }
}
