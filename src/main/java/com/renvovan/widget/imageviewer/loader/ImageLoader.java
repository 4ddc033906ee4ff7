/*
 * Defines the one call a viewer uses to load imageInfo into an ImageView, passing the progress
 * views and both drawables so each implementation decides how to show loading state.
 */
package com.renvovan.widget.imageviewer.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface ImageLoader {
    void loadImage(Context context,
                    ImageView imageView,
                    ProgressBar progressBar,
                    TextView loadingText,
                    Object imageInfo,
                    Drawable placeholder,
                    Drawable failDrawable
                    );
}
