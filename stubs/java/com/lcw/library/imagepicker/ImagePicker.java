// Stand-in for com.lcw.library.imagepicker.ImagePicker (com.lcw.library:imagepicker, JitPack only):
// picks images (or videos) through the system picker and returns their file paths to the caller's
// onActivityResult as the string list extra EXTRA_SELECT_IMAGES.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class ImagePicker
{
	/** Result extra: ArrayList<String> of the picked files' paths. */
	public static final String EXTRA_SELECT_IMAGES = "selectItems";

	private static ImagePicker instance;

	private String title;
	private boolean showImage = true;
	private boolean showVideo = true;
	private int maxCount = 1;

	public static ImagePicker getInstance()
	{
		if (instance == null)
			instance = new ImagePicker();
		return instance;
	}

	/** The title of the system picker. */
	public ImagePicker setTitle(String title)
	{
		this.title = title;
		return this;
	}

	/** The system picker has no camera tile; the chat screens take photos through their own button. */
	public ImagePicker showCamera(boolean showCamera)
	{
		return this;
	}

	public ImagePicker showImage(boolean showImage)
	{
		this.showImage = showImage;
		return this;
	}

	public ImagePicker showVideo(boolean showVideo)
	{
		this.showVideo = showVideo;
		return this;
	}

	/** The system picker follows the system's night mode. */
	public ImagePicker setNightMode(boolean nightMode)
	{
		return this;
	}

	/** The system picker can't forbid mixing images and videos; the callers show images only. */
	public ImagePicker setSingleType(boolean singleType)
	{
		return this;
	}

	public ImagePicker setMaxCount(int maxCount)
	{
		this.maxCount = maxCount;
		return this;
	}

	public ImagePicker setImageLoader(ImageLoader imageLoader)
	{
		// The loader is ignored here, as the system picker draws its own thumbnails; the library's
		// picker draws the thumbnails of its grid through this loader.
		return this;
	}

	public void start(Activity activity, int requestCode)
	{
		String type = showImage && !showVideo ? "image/*" : (showVideo && !showImage ? "video/*" : "*/*");
		activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
				.putExtra(ImagePickerActivity.KEY_TITLE, title)
				.putExtra(ImagePickerActivity.KEY_TYPE, type)
				.putExtra(ImagePickerActivity.KEY_MAX_COUNT, maxCount), requestCode);
	}
}
