/*
 * Shows one image full screen, using DataLoadableActivity's hooks: initDataFromIntent reads the
 * source, initViews and initListeners set up the screen, and refreshToView loads the image. A URL
 * is first downloaded into mSavedDir; then the fields switch to the saved file, and it is shown
 * like any local file. File and Uri images are shown directly. The save button writes the shown
 * bitmap to the gallery. Function button 1 calls fireOpr, which subclasses override.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;
import com.selsatec.android.ToolKits;
import com.selsatec.framework.dto.DataFromServer;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The image viewer: shows an image from a file, a Uri or a URL (downloaded first), and can save
 * it to the gallery. Subclasses (e.g. the preview before sending an image) show the function bar,
 * whose button calls {@link #fireOpr()}. Opened with com.selsatec.android.IntentFactory.
 */
public class ImageViewActivity extends DataLoadableActivity
{
	/** where the image comes from */
	public interface ImageDataType
	{
		int FILE_PATH = 0;
		int URI = 1;
		int URL = 2;
	}

	/**
	 * Holds one of ImageDataType's values; it picks how showImage reads mImageDataSrc.
	 */
	protected int mImageDataType = ImageDataType.FILE_PATH;
	/** the file path, Uri or URL of the image (a URL becomes the file path once downloaded) */
	protected String mImageDataSrc = null;
	/** for a URL, the folder it is downloaded into */
	protected String mSavedDir = null;
	/** several picked image files, or null */
	protected ArrayList<String> mImagePaths = null;
	/**
	 * This class only stores mExData1 and mExData2 from the intent; it never reads them.
	 */
	protected String mExData1 = null;
	protected String mExData2 = null;
	/** the image shown, or null */
	protected Bitmap mBmOriginalForView = null;

	protected ImageView mImageView = null;
	protected TextView mHintView = null;
	protected Button mBtnSavePicToGalery = null;
	/** "send the original image" */
	protected CheckBox original = null;
	private ViewGroup functionBarLayout = null;
	private Button functionButton1 = null;

	@Override
	protected void initDataFromIntent()
	{
		// The list is positional: type, source, save folder, picked paths, then the two extra
		// values. The casts below depend on that order.
		ArrayList<Object> paras = IntentFactory.parseImageViewActivityIntent(getIntent());
		mImageDataType = (Integer) paras.get(0);
		mImageDataSrc = (String) paras.get(1);
		mSavedDir = (String) paras.get(2);
		mImagePaths = (ArrayList<String>) paras.get(3);
		mExData1 = (String) paras.get(4);
		mExData2 = (String) paras.get(5);
		// with only picked files, the first one is shown
		if (mImageDataSrc == null && mImagePaths != null && !mImagePaths.isEmpty())
			mImageDataSrc = mImagePaths.get(0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// This is set before setContentView and names the title bar view inside this layout.
		customeTitleBarResId = R.id.widget_image_view_titleBar;
		setContentView(R.layout.widget_image_view_activity);
		mImageView = (ImageView) findViewById(R.id.widget_image_view_imageView);
		mHintView = (TextView) findViewById(R.id.widget_image_view_hintView);
		mBtnSavePicToGalery = (Button) findViewById(R.id.widget_image_view_saveBtn);
		original = (CheckBox) findViewById(R.id.widget_image_view_original);
		functionBarLayout = (ViewGroup) findViewById(R.id.widget_image_view_functionBar);
		functionButton1 = (Button) findViewById(R.id.widget_image_view_functionBtn1);
		setTitle(R.string.widget_image_view_title);
	}

	@Override
	protected void initListeners()
	{
		mBtnSavePicToGalery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Short-circuit: with no bitmap loaded, nothing is saved and the failure toast
				// shows.
				boolean saved = mBmOriginalForView != null && ToolKits.saveBmp2Gallery(mImageDataSrc, ImageViewActivity.this, mBmOriginalForView);
				WidgetUtils.showToast(ImageViewActivity.this, $$(saved ? R.string.widget_image_view_saved : R.string.widget_image_view_save_failed)
						, saved ? WidgetUtils.ToastType.OK : WidgetUtils.ToastType.WARN);
			}
		});
		functionButton1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireOpr();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Nothing comes from the server here; refreshToView ignores its result and loads the image
		// itself.
		return null;
	}

	@Override
	protected void refreshToView(Object result)
	{
		if (mImageDataType == ImageDataType.URL)
		{
			mHintView.setText(R.string.widget_image_view_loading);
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, mImageDataSrc, mSavedDir)
			{
				@Override
				protected void onPostExecute_onSucess(String fileSavedAbsolutePath)
				{
					// Switching to FILE_PATH makes showImage, and any later refresh, read the
					// saved file instead of downloading again.
					mImageDataType = ImageDataType.FILE_PATH;
					mImageDataSrc = fileSavedAbsolutePath;
					showImage();
				}

				@Override
				protected void onPostExecute_onException(Exception e)
				{
					// The image view keeps whatever it showed before; only the hint changes.
					mHintView.setText(R.string.widget_image_view_load_failed);
				}
			}.execute();
		}
		else
			showImage();
	}

	/** shows the file or Uri image, at most 1080 by 1920 */
	private void showImage()
	{
		// Cleared first, so a failed load leaves no earlier bitmap behind for the save button.
		mBmOriginalForView = null;
		try
		{
			// showImage only sees FILE_PATH or URI, since a URL has become a file path before it
			// is called. File images are subsampled; Uri images are decoded at full size.
			if (mImageDataType == ImageDataType.FILE_PATH)
				mBmOriginalForView = BitmapHelper.loadLocalBitmap(mImageDataSrc, BitmapHelper.computeSampleSize2(mImageDataSrc, 1080, 1920));
			else
			{
				InputStream in = getContentResolver().openInputStream(Uri.parse(mImageDataSrc));
				try
				{
					mBmOriginalForView = BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (Exception e)
		{
			// mBmOriginalForView stays null: the failure hint shows
		}
		mImageView.setImageBitmap(mBmOriginalForView);
		// An empty hint means success. A null bitmap covers both an exception and a decode that
		// returned nothing.
		mHintView.setText(mBmOriginalForView == null ? getString(R.string.widget_image_view_load_failed) : "");
	}

	/** the bar holding the "original" check box and function button 1 (hidden at first) */
	public ViewGroup getFunctionBarLayout()
	{
		return functionBarLayout;
	}

	public Button getFunctionButton1()
	{
		return functionButton1;
	}

	/**
	 * What function button 1 does; the plain viewer just closes.
	 */
	protected void fireOpr()
	{
		// Overriding this changes only what function button 1 does; the save button works on its
		// own.
		finish();
	}
}
