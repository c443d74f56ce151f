/*
 * Runs on each subscription: it starts a Picasso load into a fresh Target, then emits the bitmap
 * or the load error, and disposing the subscriber cancels the request. The source comes from the
 * builder: a url with "://" is loaded as is, any other url as a resource name, and with no url the
 * resource id.
 */
package com.privolor.keyboard.theme.supercolor.helper.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads a bitmap with Picasso, from a URL, a resource name ("package:type/name") or a resource id.
 */
public class PaletteLoader implements SingleOnSubscribe<Bitmap> {

    private final Picasso picasso;
    private final String url;
    private final int resourceId;
    /**
     * Held here so the target is not collected before the load completes; a second subscribe
     * replaces it.
     */
    private Target target; // Picasso keeps targets weakly

    private PaletteLoader(BitmapLoaderBuilder builder) {
        this.picasso = builder.picasso;
        this.url = builder.url;
        this.resourceId = builder.resourceId;
    }

    public static BitmapLoaderBuilder builder() {
        return new BitmapLoaderBuilder();
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                emitter.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // tryOnError does nothing once the Single is disposed, instead of sending the
                // error to RxJava's global handler.
                emitter.tryOnError(e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Set before the load starts, so disposing at any later point cancels it.
        emitter.setCancellable(() -> picasso.cancelRequest(target));
        RequestCreator request;
        if (url == null) {
            request = picasso.load(resourceId);
        } else if (url.contains("://")) {
            request = picasso.load(url);
        } else {
            request = picasso.load("android.resource://" + url.replaceFirst(":", "/"));
        }
        request.into(target);
    }

    public static class BitmapLoaderBuilder {
        private Picasso picasso;
        private String url;
        private int resourceId;

        public BitmapLoaderBuilder picasso(Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        /**
         * A url set here takes precedence over any resource id, since subscribe checks the url
         * first.
         */
        public BitmapLoaderBuilder url(String url) {
            this.url = url;
            return this;
        }

        public BitmapLoaderBuilder resource(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public PaletteLoader build() {
            return new PaletteLoader(this);
        }
    }
}
