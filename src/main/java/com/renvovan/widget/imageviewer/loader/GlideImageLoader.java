/*
 * Loads an image into an ImageView through Glide, showing the placeholder while loading and the
 * fail drawable on error. An ImageDataSource is unwrapped and loaded without touching the progress
 * views. Any other object goes to Glide as it is, and the given progress bar and loading text are
 * hidden once the request ends, whether it succeeds or fails.
 */
package com.renvovan.widget.imageviewer.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvovan.widget.imageviewer.ImageDataSource;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, ImageView imageView, final ProgressBar progressBar, final TextView loadingText, Object imageInfo, Drawable placeholder, Drawable failDrawable) {
        // Glide loads the wrapped source, and in this branch progressBar and loadingText stay as
        // the caller left them.
        if (imageInfo instanceof ImageDataSource){
            //如果是图片源
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(context)
                        .load(((ImageDataSource) imageInfo).getDataSource())
                        .placeholder(placeholder);
            requestBuilder = requestBuilder.error(failDrawable);
            requestBuilder.into(imageView);
        } else {
            // The bar is shown before the request starts, so it stays visible until one of the
            // listener callbacks below hides it; progressBar and loadingText must not be null on
            // this path.
            progressBar.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(context)
                        .load(imageInfo)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                loadingText.setVisibility(View.GONE);
                                // Returning false leaves the event unhandled, so Glide still puts
                                // failDrawable into the ImageView; returning true would stop Glide
                                // from applying it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loadingText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                // False here as well, so Glide sets the loaded drawable on the
                                // ImageView itself.
                                return false;
                            }
                        })
                        .placeholder(placeholder);
            requestBuilder = requestBuilder.error(failDrawable);
            requestBuilder.into(imageView);
        }
    }
}
