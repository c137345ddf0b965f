/*
 * Static wrappers over Glide that pause or resume requests for a context and load an image URL
 * into a view with a placeholder.
 */
package com.syvetor.mizplayer.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Poster and thumbnail loading through Glide. */
public class ImageLoader {

    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /** Music ("artist") pictures are shown whole; film and show posters fill the view. */
    public static void loadThumbnail(Context context, String url, ImageView target, Drawable placeholder, String libraryType) {
        // The same drawable stands in while loading and on error.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if ("artist".equals(libraryType)) {
            request = request.fitCenter();
        } else {
            request = request.centerCrop();
        }
        request.into(target);
    }
}
