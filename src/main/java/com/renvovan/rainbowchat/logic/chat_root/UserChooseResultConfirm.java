/*
 * Confirmation dialog that is shown as soon as the object is constructed. It inflates the confirm
 * layout, fills in the recipient and the card text, and passes the button clicks to abstract hooks
 * that the subclass implements. Send calls doClickOK with the note text and then afterClickOK with
 * the input box; Cancel calls doClickCancel.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;

/**
 * 选好要分享的名片后的确认框：显示接收人和名片，可附一句话，构造时即弹出。
 */
public abstract class UserChooseResultConfirm
{
	public UserChooseResultConfirm(Activity parentActivity, String toNickName, String toUid, ContactMeta selectedUser)
	{
		View v = parentActivity.getLayoutInflater().inflate(R.layout.chatting_user_choose_confirm, null);
		// loadHeadIcon runs from this constructor, before any field initialisers of the subclass
		// have run. An override must therefore not rely on its own fields.
		loadHeadIcon((ImageView) v.findViewById(R.id.user_choose_confirm_headIconView));
		((TextView) v.findViewById(R.id.user_choose_confirm_toView)).setText(parentActivity.getString(R.string.user_choose_confirm_to) + toNickName);
		((TextView) v.findViewById(R.id.user_choose_confirm_cardView)).setText("[" + parentActivity.getString(R.string.general_contact_desc) + "] "
				+ selectedUser.getNickName() + " (" + selectedUser.getUid() + ")");
		final EditText toSayEditText = (EditText) v.findViewById(R.id.user_choose_confirm_toSayView);

		new AlertDialog.Builder(parentActivity)
			.setTitle(R.string.user_choose_confirm_title)
			.setView(v)
			.setPositiveButton(R.string.chat_send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doClickOK(toSayEditText.getText().toString());
					afterClickOK(toSayEditText);
				}
			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doClickCancel(toSayEditText);
				}
			})
			.show();
	}

	/** 显示接收人的头像 */
	protected abstract void loadHeadIcon(ImageView headIcon);
	/** 发送名片（toSayContent为附言，可能为空） */
	protected abstract void doClickOK(String toSayContent);
	protected abstract void afterClickOK(EditText toSayEditText);
	protected abstract void doClickCancel(EditText toSayEditText);
}
