package com.pelnolio.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from the network into an ImageView through Glide, with one image shown while it
 * loads and when it fails.
 */
public class ImageLoader {

    public static void loadImage(ImageView view, String url, int placeholderResId) {
        Glide.with(view.getContext())
                .load(AppConfig.host(url))
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(view);
    }
}
