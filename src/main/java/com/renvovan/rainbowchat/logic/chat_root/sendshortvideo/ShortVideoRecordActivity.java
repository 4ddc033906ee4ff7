/*
 * Activity without its own layout that hands video recording to the system camera and turns the
 * result into extras for the caller. onCreate picks a timestamped file in the video folder and
 * starts the capture with a 10-second limit. onSaveInstanceState keeps that path, so a recreated
 * activity does not start a second capture. onActivityResult reads the duration and always
 * finishes.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 录制短视频：交给系统相机录制（最长10秒），完成后返回"path"、"duration"（毫秒）
 * 和"reachedMaxRecordTime".
 */
public class ShortVideoRecordActivity extends Activity
{
	private static final int MAX_SECONDS = 10;
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After recreation, only the file path is restored and no new capture starts. The pending
		// result still arrives in onActivityResult.
		if(savedInstanceState != null && savedInstanceState.getString("videoFile") != null)
		{
			videoFile = new File(savedInstanceState.getString("videoFile"));
			return;
		}
		File dir = new File(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash());
		dir.mkdirs();
		videoFile = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
		Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.gxapp.hello.provider", videoFile));
		it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// This is the only request the activity makes, so onActivityResult does not check the
		// request code.
		startActivityForResult(it, 1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(videoFile != null)
			outState.putString("videoFile", videoFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// length() > 0 rejects an OK result whose file was never written. In that case the
		// activity finishes with no result set, which the caller sees as RESULT_CANCELED.
		if(resultCode == RESULT_OK && videoFile.length() > 0)
		{
			long duration = 0;
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try
			{
				r.setDataSource(videoFile.getAbsolutePath());
				// If the duration cannot be read or parsed, it stays 0 and the video is still
				// returned.
				duration = Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			}
			catch(Exception e)
			{
			}
			setResult(RESULT_OK, new Intent().putExtra("path", videoFile.getAbsolutePath()).putExtra("duration", duration)
					.putExtra("reachedMaxRecordTime", duration >= MAX_SECONDS * 1000));
		}
		finish();
	}
}
