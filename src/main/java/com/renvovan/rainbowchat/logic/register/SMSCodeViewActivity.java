/*
 * Handles the code-entry step for phone login or registration. Both verifying and resending run
 * through one background task whose flag chooses the server call and the reply parser. A finished
 * input triggers verification and the code view's button triggers a resend. Server errors open
 * dialogs, and a successful resend shows a toast.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import besa.RequestResBean;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.SMSCodeView;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * Second step of the phone flow (PhoneCodeActivity): the user enters the 6-digit code sent to
 * the number. Success leads to RegisterActivity for registration, or logs in with the number
 * (login type "1") otherwise. Extras: "userName" (the number), "tpye" and "area=".
 */
public class SMSCodeViewActivity extends DataLoadableActivity
{
	private SMSCodeView smsCodeView;
	private String userName;
	/**
	 * Shown in front of the number and sent with every verify or resend request.
	 */
	private String area_code;
	/** PhoneCodeActivity's type: "1" log in, "2" register */
	private String type = PhoneCodeActivity.INTENT_KEY_TYPE_LOGIN;
	/** the code the user entered */
	private String code = "";

	@Override
	protected void initDataFromIntent()
	{
		userName = getIntent().getStringExtra("userName");
		area_code = getIntent().getStringExtra("area=");
		// If the extra is absent, the type stays login.
		if (getIntent().getStringExtra(PhoneCodeActivity.INTENT_KEY_TYPE) != null)
			type = getIntent().getStringExtra(PhoneCodeActivity.INTENT_KEY_TYPE);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_view_smscode);
		smsCodeView = (SMSCodeView) findViewById(R.id.smsCodeView);
		((TextView) findViewById(R.id.phoneNum)).setText(area_code + " " + userName);
		((TextView) findViewById(R.id.tvTitle)).setText(isRegister() ? R.string.phone_register : R.string.phone_login);
		// No load runs on create; queryData and refreshToView do nothing, and all server work goes
		// through CodeSubmitAsyncTask.
		setLoadDataOnCreate(false);
		// the code was sent just before this screen opened
		smsCodeView.setCountDownTime(60);
		smsCodeView.startCountDown();
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		smsCodeView.setCallback(new SMSCodeView.Callback()
		{
			@Override
			public void onInputFinished(String userInputCode)
			{
				// The task reads this field in doInBackground, so it has to be set before execute.
				code = userInputCode;
				// Each submission runs on a newly created cached thread pool rather than the
				// default serial executor.
				new CodeSubmitAsyncTask(true).executeOnExecutor(Executors.newCachedThreadPool());
			}

			@Override
			public void onClickBtn()
			{
				// Resending leaves code as last entered, or "" if nothing was entered yet, and
				// that value still goes into the request bean.
				new CodeSubmitAsyncTask(false).executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
	}

	private boolean isRegister()
	{
		// Any type other than the register constant counts as login.
		return PhoneCodeActivity.INTENT_KEY_TYPE_REGISTER.equals(type);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object result)
	{
	}

	/** login goes on with the number and an empty password, like EmailVerificationViewActivity */
	private void afterVerified()
	{
		if (isRegister())
		{
			// RegisterActivity takes type "1" as "userName is a phone number"
			startActivity(new Intent(this, RegisterActivity.class).putExtra("userName", userName)
					.putExtra(PhoneCodeActivity.INTENT_KEY_TYPE, "1").putExtra("area=", area_code));
			// Finishing drops this screen from the back stack, so pressing back in
			// RegisterActivity does not come back to code entry.
			finish();
		}
		else
		{
			// On success the observer runs the shared post-login step and then closes this screen.
			new LoginHelper.Login$CheckUpdateAsyc(this, LoginHelper.constructLoginInfo(this, userName, "", "1"), null, new Observer()
			{
				@Override
				public void update(Observable o, Object arg)
				{
					LoginHelper.afterLoginIMServerSucess(SMSCodeViewActivity.this);
					finish();
				}
			}).execute();
		}
	}

	/**
	 * Verifies the entered code (action 6 to log in, 2 to register) or sends a new one (action
	 * 4 or 1, as PhoneCodeActivity does).
	 */
	private class CodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * true verifies the entered code; false asks the server for a new one.
		 */
		private final boolean verify;

		CodeSubmitAsyncTask(boolean verify)
		{
			super(SMSCodeViewActivity.this, $$(R.string.general_submitting));
			this.verify = verify;
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			VerificationCodePostBean vcpb = new VerificationCodePostBean();
			vcpb.setUser_phone(userName);
			vcpb.setArea_code(area_code);
			vcpb.setCode(code);
			// The same bean, with number, area code and code, is sent whichever call the flag
			// picks.
			return verify ? HttpRestHelper.submitVerificationToServer(vcpb, isRegister() ? 2 : 6)
					: HttpRestHelper.submitVCToServer(vcpb, isRegister() ? "1" : "4");
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// A null result skips parsing; otherwise the parser that matches the call turns the
			// reply into text, which is mapped to a ReturnValueBean.
			RequestResBean.ReturnValueBean bean = result == null ? null : GsonUtlils.jsonToBean(
					verify ? HttpRestHelper.parseVerificationFromServer((String) result) : HttpRestHelper.parseVCFromServer((String) result)
					, RequestResBean.ReturnValueBean.class);
			// An empty bean shows a generic form error. Any code other than 1, including null,
			// shows the server's msg, since Integer 1 never equals null. Only code 1 goes on: to
			// afterVerified when verifying, or to a sent toast when resending.
			if (EmptyUtils.isEmpty(bean))
				new AlertDialog.Builder(SMSCodeViewActivity.this).setTitle(R.string.general_error)
						.setMessage(R.string.form_error_message).setPositiveButton(R.string.general_ok, null).show();
			else if (!Integer.valueOf(1).equals(bean.getCode()))
				new AlertDialog.Builder(SMSCodeViewActivity.this).setTitle(R.string.general_faild)
						.setMessage(bean.getMsg()).setPositiveButton(R.string.general_ok, null).show();
			else if (verify)
				afterVerified();
			else
				WidgetUtils.showToast(SMSCodeViewActivity.this, R.string.code_send, WidgetUtils.ToastType.OK);
		}
	}
}
