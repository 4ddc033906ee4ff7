/*
 * Builds a rationale dialog for runtime permissions: the readable names of the requested
 * permissions are put into a localized template. The user's choice then continues or cancels the
 * pending request.
 */
package com.renvovan.rainbowchat.permission;

import android.content.Context;
import android.content.DialogInterface;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.alert.AlertDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.text.MessageFormat;
import java.util.List;

/**
 * 申请运行时权限前向用户说明要这些权限的原因，用户选择继续或取消.
 */
public class RuntimeRationale implements Rationale<List<String>>
{
	@Override
	public void showRationale(Context context, List<String> permissions, final RequestExecutor executor)
	{
		// Permission.transformText turns the permission strings into display text, which
		// MessageFormat substitutes as argument 0 of the resource string.
		String message = MessageFormat.format(context.getString(R.string.rb_permission_rationale_runtime)
				, Permission.transformText(context, permissions));
		// Not cancelable, so the request is resolved only through one of the two buttons.
		new AlertDialog.Builder(context)
				.setTitle(R.string.general_prompt)
				.setMessage(message)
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
