/*
 * Shows a prompt explaining why notification permission is needed, then continues or cancels the
 * pending AndPermission request according to the button pressed.
 */
package com.renvovan.rainbowchat.permission;

import android.content.Context;
import android.content.DialogInterface;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.alert.AlertDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

/**
 * 打开通知权限前向用户说明原因，用户选择去打开或取消.
 */
public class NotifyRationale implements Rationale<Void>
{
	@Override
	public void showRationale(Context context, Void data, final RequestExecutor executor)
	{
		// The dialog cannot be closed by back or an outside touch, so it closes only through a
		// button, and each button either continues or cancels the request.
		new AlertDialog.Builder(context)
				.setTitle(R.string.general_prompt)
				.setMessage(R.string.rb_permission_rationale_notify)
				.setCancelable(false)
				.setPositiveButton(R.string.rb_permission_rationale_btn_go, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.cancel();
					}
				})
				.show();
	}
}
