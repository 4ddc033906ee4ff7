/*
 * Loads an image into an ImageView through Picasso's shared instance, unwrapping an
 * ImageDataSource first. Only Uri, String, Integer and File sources produce a request. The
 * placeholder and fail drawables are applied when they are not null, and the progress bar and
 * loading text are never changed.
 */
package com.renvovan.widget.imageviewer.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvovan.widget.imageviewer.ImageDataSource;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, ImageView imageView, ProgressBar progressBar, TextView loadingText, Object imageInfo, Drawable placeholder, Drawable failDrawable) {
        RequestCreator requestCreator;
        if (imageInfo instanceof ImageDataSource){
            //如果是图片源
            requestCreator = getRequestCreate(((ImageDataSource) imageInfo).getDataSource());
        } else {
            requestCreator = getRequestCreate(imageInfo);
        }
        // getRequestCreate returns null for any other type, for example a Long; then nothing is
        // loaded and the ImageView keeps what it already shows.
        if (requestCreator != null){
            if (placeholder != null) {
                requestCreator.placeholder(placeholder);
            }
            if (failDrawable != null) {
                requestCreator.error(failDrawable);
            }
            requestCreator.into(imageView);
        }
    }

    /**
     * Checks the type in this order and calls the matching Picasso load overload; an Integer goes
     * to the resource-id overload.
     */
    private RequestCreator getRequestCreate(Object imageInfo) {
        RequestCreator create = null;
        if (imageInfo instanceof Uri){
            create = Picasso.get().load((Uri) imageInfo);
        } else if (imageInfo instanceof  String) {
            create = Picasso.get().load((String) imageInfo);
        } else if (imageInfo instanceof  Integer) {
            create = Picasso.get().load((Integer) imageInfo);
        } else if (imageInfo instanceof File) {
            create = Picasso.get().load((File) imageInfo);
        }
        return create;
    }
}
