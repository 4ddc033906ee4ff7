/*
 * Gives the avatar view a long-press image picker. When the host forwards its result, the picked
 * image is scaled, written over the local user's cached avatar file, and that file is uploaded in
 * a background task. The picker is started on the parent activity, so the host must call
 * onParantActivityResult from its own onActivityResult. The view switches to the new bitmap only
 * after the upload reports success.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.utils.BitmapUtilts;

import java.io.File;
import java.util.HashMap;

/**
 * 更换本地用户头像：长按头像选一张图片，缩小后上传到服务端（UserAvatarUploader），
 * 成功后写入本地头像缓存并显示.
 */
public class ProfileAvatarChangeWrapper
{
	/** 选择图片的请求码（所在界面自己用了1和2） */
	private static final int REQUEST_CODE_CHOOSE_AVATAR = 3;

	private Activity parentActivity;
	/**
	 * Resolved once from parentView, so that view must contain main_more_settings_avatarView or
	 * the listener setup below fails.
	 */
	private ImageView viewAvatar;

	public ProfileAvatarChangeWrapper(Activity parentActivity, View parentView)
	{
		this.parentActivity = parentActivity;
		this.viewAvatar = (ImageView) parentView.findViewById(R.id.main_more_settings_avatarView);
		viewAvatar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent it = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				ProfileAvatarChangeWrapper.this.parentActivity.startActivityForResult(it, REQUEST_CODE_CHOOSE_AVATAR);
				// Returning true consumes the long press so no ordinary click also fires.
				return true;
			}
		});
	}

	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes, cancelled picks and empty data are ignored, so the host can forward
		// every result here.
		if(requestCode != REQUEST_CODE_CHOOSE_AVATAR || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		// Decoded within 300 by 300 bounds; an unreadable image gives null, which the check below
		// turns into a toast.
		final Bitmap bm = BitmapUtilts.decodeUri(parentActivity, data.getData(), 300, 300);
		final String uid = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid();
		// uid.jpg is the same name ShowUserAvatar reads from the cache, so the save below replaces
		// the cached avatar before the upload even starts.
		final String fileName = ShowUserAvatar.getCachedAvatarFileName(uid);
		final File f = new File(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity) + fileName);
		// Creates the avatar directory if it does not exist yet, so the save has a place to write.
		f.getParentFile().mkdirs();
		// The JPEG is written at quality 90; if decoding or saving fails, a toast is shown and no
		// upload starts.
		if(bm == null || !BitmapHelper.saveBitmapToFile(bm, 90, f))
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.file_error), WidgetUtils.ToastType.WARN);
			return;
		}
		new DataLoadingAsyncTask<Object, Integer, Boolean>(parentActivity, parentActivity.getString(R.string.general_submitting)) {
			@Override
			protected Boolean doInBackground(Object... params) {
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("user_uid", uid);
				p.put("file_name", fileName);
				// Sends the saved file with user_uid and file_name form fields; the Boolean
				// returned here is what onPostExecuteImpl checks.
				return HttpFileUploadHelper.uploadFile(f.getAbsolutePath(), fileName, MyApplication.AVATAR_UPLOAD_CONTROLLER_URL_ROOT, p);
			}
			@Override
			protected void onPostExecuteImpl(Object result) {
				// Only Boolean.TRUE counts as success. Null or false shows a failure toast, while
				// the rewritten cache file stays on disk.
				if(Boolean.TRUE.equals(result))
					viewAvatar.setImageBitmap(bm);
				else
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.request_failed), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}
}
