/*
 * Temporary chat screen with a non-friend, built on the shared simple chatting base. It takes the
 * other user's uid and nickname from the intent and shows messages from the same provider used for
 * friend chats, keyed by that uid. It sends text through TMessageHelper with both values. While
 * resumed it records the uid with the IM client manager as the front temporary chat, and it clears
 * it on pause.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractSimpleChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 与陌生人的临时聊天界面（IntentFactory.createTempChatIntent打开），经TMessageHelper发出.
 */
public class TempChattingActivity extends AbstractSimpleChattingActivity
{
	private String tempChatUid;
	private String tempChatNickname;

	@Override
	protected void initDataFromIntent()
	{
		// Index 0 is the other user's uid and index 1 is the nickname shown as the title.
		ArrayList<String> data = IntentFactory.parseTempChatIntent(getIntent());
		tempChatUid = data.get(0);
		tempChatNickname = data.get(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(tempChatUid);
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(8, tempChatUid, 0, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(null);
	}

	protected String getConversationId() { return tempChatUid; }
	protected String getConversationTitle() { return tempChatNickname; }

	protected ArrayListObservable<Message> loadChattingDatas()
	{
		return MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, tempChatUid);
	}

	protected void sendText(String text, Observer o)
	{
		TMessageHelper.sendPlainTextMessageAsync(this, tempChatUid, tempChatNickname, text, o);
	}
}
