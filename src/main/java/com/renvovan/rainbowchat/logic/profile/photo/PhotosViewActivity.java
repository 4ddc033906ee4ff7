/*
 * Specializes the profile resource list for photos. Rows show thumbnails loaded through
 * AsyncBitmapLoader, and a tap opens the full image in a viewer. For the owner, a photo picked
 * from the gallery is scaled and saved under the photo directory with a time-stamped name. It is
 * then uploaded in a background task, and on success the list reloads so the new entry comes from
 * the server.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.profile.ProfileResListActivity;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.utils.BitmapUtilts;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's profile photos (createPhotosViewActivityIntent). A tap shows the photo; on my own
 * album a photo from the gallery can be added (uploaded to MyPhotoUploder) and a long press
 * deletes one.
 */
public class PhotosViewActivity extends ProfileResListActivity
{
	/**
	 * Matched in onActivityResult to pick out the gallery result.
	 */
	private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

	private AsyncBitmapLoader asyncLoader;

	@Override
	protected int getResType()
	{
		// 0 selects photos in the shared list query and delete request.
		return 0;
	}

	@Override
	protected ArrayList<Object> parseIntent(Intent intent)
	{
		return IntentFactory.parsePhotosViewActivityIntent(intent);
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.user_info_photos;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		// One loader serves every row, caching files in the photo directory; it is created after
		// super.initViews so the layout is already in place.
		asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(this));
		View addBtn = findViewById(R.id.profile_res_addBtn);
		// Only the owner sees the add button.
		addBtn.setVisibility(canMgr ? View.VISIBLE : View.GONE);
		addBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_CHOOSE_PHOTO);
			}
		});
	}

	@Override
	protected void showIcon(ImageView view, String fileName)
	{
		// The placeholder goes in first, so a recycled row does not keep another photo while its
		// thumbnail loads.
		view.setImageResource(R.drawable.common_default_img_no_border_50dp_3x);
		// Thumbnails add the "th_" prefix to both the download name and the local file, e.g.
		// abc.jpg loads th_abc.jpg within 100 by 100.
		Bitmap bm = asyncLoader.loadBitmap(view, UploadPhotoHelper.getPhotoDownloadURL(this, "th_" + fileName), "th_" + fileName, new AsyncBitmapLoader.ImageCallBack()
		{
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap)
			{
				imageView.setImageBitmap(bitmap);
			}
		}, 100, 100);
		// A bitmap returned at once is shown now; otherwise the callback sets it later.
		if (bm != null)
			view.setImageBitmap(bm);
	}

	@Override
	protected void view(String fileName)
	{
		// The full image uses the plain file name without th_ and is saved in the same photo
		// directory as the thumbnails.
		startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(this
				, UploadPhotoHelper.getPhotoDownloadURL(this, fileName), UploadPhotoHelper.getSendPhotoSavedDirHasSlash(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled picks and results without data are ignored.
		if (requestCode != REQUEST_CODE_CHOOSE_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// Decoded within 1024 by 1024; an unreadable image gives null, which the check below
		// catches.
		final Bitmap bm = BitmapUtilts.decodeUri(this, data.getData(), 1024, 1024);
		// Joining uid and the current time in milliseconds gives each upload its own name, unless
		// two uploads by one user land in the same millisecond.
		final String fileName = uid + "_" + System.currentTimeMillis() + ".jpg";
		final File f = new File(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(this) + fileName);
		// Creates the photo directory if it is missing before the file is saved.
		f.getParentFile().mkdirs();
		if (bm == null || !BitmapHelper.saveBitmapToFile(bm, 90, f))
		{
			WidgetUtils.showToast(this, getString(R.string.file_error), WidgetUtils.ToastType.WARN);
			return;
		}
		new DataLoadingAsyncTask<Object, Integer, Boolean>(this, $$(R.string.general_submitting))
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("user_uid", uid);
				p.put("file_name", fileName);
				// The file goes to the photo upload URL with user_uid and file_name form fields.
				return HttpFileUploadHelper.uploadFile(f.getAbsolutePath(), fileName, MyApplication.MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT, p);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// Success reloads the list from the server; on failure only a toast is shown, and
				// the saved local file is kept either way.
				if (Boolean.TRUE.equals(result))
					loadData();
				else
					WidgetUtils.showToast(context, context.getString(R.string.request_failed), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}
}
