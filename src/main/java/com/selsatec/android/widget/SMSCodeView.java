/*
 * Takes a verification code in a text field whose watcher reports the code once it reaches 6
 * characters. Its resend button runs a countdown on a main-thread handler. startCountDown disables
 * the button and runs tick, which reposts itself every second until secondsLeft reaches 0, then
 * enables the button again. The countdown is cancelled before each restart and when the view
 * leaves its window.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvovan.rainbowchat.R;

/**
 * Entry of a 6-digit verification code, with a resend button that counts down before it can be
 * used again. The callback gets the code once 6 digits are typed, and each tap on resend (which
 * starts the countdown again).
 */
public class SMSCodeView extends LinearLayout
{
	private static final int CODE_LENGTH = 6;

	private final EditText codeInput;
	private final Button resendBtn;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * setCountDownTime changes this value only for the next startCountDown.
	 */
	private int countDownTime = 60;
	private int secondsLeft;
	private Callback callback;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			// With countDownTime 60, the button shows 60, 59, down to 1, one per second. The tick
			// 60 seconds after the start finds 0 and enables the button again. A countDownTime of
			// 0 or less enables it at once.
			if (secondsLeft > 0)
			{
				resendBtn.setText(getContext().getString(R.string.widget_sms_code_countdown, secondsLeft--));
				handler.postDelayed(this, 1000);
			}
			else
			{
				resendBtn.setText(R.string.widget_sms_code_resend);
				resendBtn.setEnabled(true);
			}
		}
	};

	public SMSCodeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_sms_code_view, this, true);
		codeInput = (EditText) findViewById(R.id.widget_sms_code_input);
		resendBtn = (Button) findViewById(R.id.widget_sms_code_resendBtn);
		codeInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// This fires on every change that leaves exactly 6 characters, so deleting one and
				// retyping it reports the code again.
				if (s.length() == CODE_LENGTH && callback != null)
					callback.onInputFinished(s.toString());
			}
		});
		resendBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The callback runs before the countdown starts, so the button is still enabled
				// while it runs.
				if (callback != null)
					callback.onClickBtn();
				startCountDown();
			}
		});
	}

	/** @param seconds how long resend stays disabled after a code was sent */
	public void setCountDownTime(int seconds)
	{
		this.countDownTime = seconds;
	}

	public void startCountDown()
	{
		// Any pending tick is removed first, so a restart keeps a single countdown running.
		handler.removeCallbacks(tick);
		secondsLeft = countDownTime;
		resendBtn.setEnabled(false);
		tick.run();
	}

	/** focuses the code entry and opens the keyboard */
	public void popKeyboard()
	{
		codeInput.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the reposting tick, so it no longer touches the button once the view is detached.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	public interface Callback
	{
		/** the user typed the whole code */
		void onInputFinished(String code);

		/** the user tapped resend */
		void onClickBtn();
	}
}
