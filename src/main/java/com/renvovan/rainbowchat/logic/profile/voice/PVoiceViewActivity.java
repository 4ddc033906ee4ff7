/*
 * Specializes the profile resource list for voices. Every row shows the same voice icon, and a tap
 * downloads the file into the voice directory and plays it. One VoicePlayer serves the whole
 * screen: it is created on the first play and released when the screen is destroyed.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.Intent;
import android.widget.ImageView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.profile.ProfileResListActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.WidgetUtils;

import java.util.ArrayList;

/**
 * A user's profile voices (createPVoiceViewActivityIntent). A tap downloads the voice (from
 * BinaryDownloader, action pvoice_d) and plays it; on my own list a long press deletes one.
 */
public class PVoiceViewActivity extends ProfileResListActivity
{
	private VoicePlayer voicePlayer;

	@Override
	protected int getResType()
	{
		// 1 selects voices in the shared list query and delete request.
		return 1;
	}

	@Override
	protected ArrayList<Object> parseIntent(Intent intent)
	{
		return IntentFactory.parsePVoiceViewActivityIntent(intent);
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.user_info_voices;
	}

	@Override
	protected void showIcon(ImageView view, String fileName)
	{
		view.setImageResource(R.drawable.chatting_voice_normal_l);
	}

	@Override
	protected void view(String fileName)
	{
		// The owner's uid and the file name go into the query string, e.g. user_uid=7 and
		// file_name=v1 give ?action=pvoice_d&user_uid=7&file_name=v1 after the root.
		new HttpFileDownloadHelper.DownloadAsyncRoot(this, MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT
				+ "?action=pvoice_d&user_uid=" + uid + "&file_name=" + fileName, UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(this))
		{
			@Override
			protected void onPostExecute_onSucess(String fileSavedAbsolutePath)
			{
				try
				{
					// Created on first use and kept, so later taps reuse the same player.
					if (voicePlayer == null)
						voicePlayer = new VoicePlayer(context);
					voicePlayer.play(fileSavedAbsolutePath);
				}
				catch (Exception e)
				{
					// Playback errors take the download-failure path, so both show the same toast.
					onPostExecute_onException(e);
				}
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player only if a tap created one.
		if (voicePlayer != null)
			voicePlayer.release();
		super.onDestroy();
	}
}
