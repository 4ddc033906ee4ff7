/*
 * Wraps Glide image loading behind one shared instance: getManager lazily creates it on the
 * application context, and each load method builds a Glide request from that static context and
 * sends the result into an ImageView. Most methods apply one of the private RequestOptions
 * builders (centre crop, rounded corners or circle), with the same drawable as placeholder and
 * error image. Several URL methods first rewrite one known image-host prefix. Two methods fetch a
 * Bitmap synchronously, and saveNetImage loads asynchronously, then writes the result as a JPEG
 * through saveImage.
 */
package com.renvovan.rainbowchat.framewok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class ImageManager {
    /**
     * Static, so every instance shares it: calling the public constructor replaces it, which also
     * changes the context the cached instance uses.
     */
    private static Context mContext;
    /**
     * Created on the first getManager call and returned unchanged afterwards.
     */
    private static ImageManager mImageManager;
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FOREWARD_SLASH = "/";
    public static final String HTTP_URL = "http://";


    public Uri resourceIdToUri(int resId) {
        return Uri.parse(ANDROID_RESOURCE + mContext.getPackageName() + FOREWARD_SLASH + resId);
    }

    public ImageManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's context is used, converted to the application context so the static
     * field holds no Activity.
     */
    public static ImageManager getManager(Context context) {
        if (mImageManager == null) {
            mImageManager = new ImageManager(context.getApplicationContext());
        }
        return mImageManager;
    }

    private RequestOptions getRequestOptionsDefault() {
        // Centre-crops and caches both source and transformed images on disk (ALL); the same
        // drawable shows while loading and on failure.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_avatar_for_chattingui_40_3x)
                .error(R.drawable.default_avatar_for_chattingui_40_3x)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }
//---------------------------圆角----------------
    private RequestOptions getRequestOptionsRound(int round) {
        // transform replaces the earlier centerCrop, so the crop is repeated inside the
        // MultiTransformation; cropping first means the corners, with radius round in pixels, are
        // cut on the final visible rectangle.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new MultiTransformation<Bitmap>(new CenterCrop(),
                        new  RoundedCorners(round)))
                .placeholder(R.drawable.default_avatar_for_chattingui_40_3x)
                .error(R.drawable.default_avatar_for_chattingui_40_3x)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }
    //---------------------------圆形----------------
    private RequestOptions getRequestOptionsCircle() {
        // circleCrop cuts the image to a centred circle.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.default_avatar_for_chattingui_40_3x)
                .error(R.drawable.default_avatar_for_chattingui_40_3x)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }

    /**
     * 加载网络图片
     *
     * @param url
     * @param imageView
     */
    public void loadUrlImage(String url, ImageView imageView) {
        // Swaps one known HTTPS image prefix for the image host, still over HTTPS, before loading;
        // other URLs pass unchanged.
        if (url.contains("https://images.media.example/book_dinner/")) {
            url = url.replace("https://images.media.example/book_dinner/", "https://203.0.113.10/book_dinner/");
        }
        // Using the application context ties the request to the application lifecycle, so it is
        // not paused or cancelled when a screen stops; url must be non-null because contains is
        // called on it.
        Glide.with(mContext)
                .load(url)
                .apply(getRequestOptionsDefault())
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载网络圆角图片
     *
     * @param url
     * @param imageView
     */
    public void loadRuondUrlImage(String url, ImageView imageView) {
        if (url.contains("https://images.media.example/book_dinner/")) {
            url = url.replace("https://images.media.example/book_dinner/", "https://203.0.113.10/book_dinner/");
        }
        // Only a fixed 20-pixel corner radius is applied: unlike loadRoundedImage there is no
        // centre crop, placeholder, error image or disk cache setting.
        RequestOptions myOptions = RequestOptions.bitmapTransform(new RoundedCorners(20));
        Glide.with(mContext)
                .load(url)
                .apply(myOptions)
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载图片Bitmap
     *
     * @param url
     */
    public Bitmap loadUrlBitMap(String url) {
        if (url.contains("https://images.media.example/book_dinner/")) {
            url = url.replace("https://images.media.example/book_dinner/", "https://203.0.113.10/book_dinner/");
        }
        Bitmap resource = null;
        try {
            // submit(480, 480).get() blocks until the bitmap is ready for a 480 by 480 target, so
            // this must run off the main thread; Glide rejects get() there, and that or any load
            // failure is caught and yields null.
            resource = Glide.with(mContext)
                    .asBitmap()
                    .load(url)
                    .submit(480, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     *本地保存Bitmap
     *@param url
     *@param name
     */
    public void saveNetImage(String url, String name) {
        // Loads asynchronously and saves once ready; the prefix rewrite is not applied, a failed
        // load saves nothing, and the path saveImage returns is discarded. onResourceReady runs on
        // the main thread, so the file write happens there.
        Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                saveImage(resource, name);
            }
        });
    }

    private String saveImage(Bitmap bitmap, String name) {
        String savedImagePath = null;

        new Random();
        // Saving twice with the same name overwrites the earlier file.
        String imageFileName = name + ".jpg";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "test");
        boolean success = true;
        // If the directory is missing and mkdirs fails, nothing is written, no toast appears and
        // null is returned.
        if (!storageDir.exists()) {
            success = storageDir.mkdirs();
        }
        if (success) {
            File imageFile = new File(storageDir, imageFileName);
            savedImagePath = imageFile.getAbsolutePath();
            try {
                OutputStream fOut = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting; any transparency is lost since JPEG has
                // no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A write failure returns null instead of the path and skips the toast.
                return null;
            }

            // Reached only after a successful write; Toast needs a Looper thread, which holds when
            // called from onResourceReady.
            Toast.makeText(mContext, "IMAGE SAVED", Toast.LENGTH_LONG).show();
        }
        return savedImagePath;
    }

    private void galleryAddPic(String imagePath) {
        // Asks the media scanner to index the file so gallery apps list it; the file URI is built
        // straight from the path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * 加载资源图片
     */
    public void loadResImage(int resId, ImageView imageView) {
        // Loads a drawable resource by id with the default centre-crop options.
        Glide.with(mContext)
                .load(resId)
                .apply(getRequestOptionsDefault())
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }


    /**
     * Writes nothing: it decodes the image at path synchronously for a 1080 by 1920 target and
     * returns it, or null on any failure; call it off the main thread.
     */
    public Bitmap saveLocalImage(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(mContext)
                    .asBitmap()
                    .load(path)
                    .submit(1080, 1920).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 加载SD卡图片
     */
    public void loadLocalImage(String url, ImageView imageView) {
        // Same as loadUrlImage but with no prefix rewrite, so url may be a local file path or any
        // other string Glide can load.
        Glide.with(mContext)
                .load(url)
                .apply(getRequestOptionsDefault())
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载用户头像,设置为圆
     *
     * @param url
     * @param imageView
     */
    public void loadCircleImage(String url, ImageView imageView) {
        // Circle-cropped with the default drawable; unlike the three-argument overload, no prefix
        // rewrite is done.
        Glide.with(mContext)
                .load(url)
                .apply(getRequestOptionsCircle())
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载用户头像
     */
    public void loadCircleImage(String url, int resId, ImageView imageView) {
        if (url.contains("https://images.media.example/book_dinner/")) {
            url = url.replace("https://images.media.example/book_dinner/", "https://203.0.113.10/book_dinner/");
        }
        // Options are built inline so the caller's resId serves as both placeholder and error
        // image instead of the default drawable.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(resId)
                .error(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext)
                .load(url)
                .apply(options)
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载资源用户头像
     */
    public void loadCircleResImage(int resId, ImageView imageView) {
        // Loads a drawable resource cut to a circle.
        Glide.with(mContext)
                .load(resId)
                .apply(getRequestOptionsCircle())
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }


    /**
     * 加载网络圆角图片
     *
     * @param url
     * @param round
     * @param imageView
     */
    public void loadRoundedImage(String url, int round, ImageView imageView) {
        // round is in pixels: round 20 on a 100-pixel square view cuts a 20-pixel arc at each
        // corner; no prefix rewrite is done.
        Glide.with(mContext)
                .load(url)
                .apply(getRequestOptionsRound(round))
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    /**
     * 加载资源圆角头像
     */
    public void loadRoundedResImage(int resId, int round, ImageView imageView) {
        // Applies the same rounded-corner options to a local drawable resource.
        Glide.with(mContext)
                .load(resId)
                .apply(getRequestOptionsRound(round))
                //设置图片渐变过渡
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

}
