/*
 * One progress dialog per screen for the IM login wait, with a timeout on the main thread.
 * showProgressDialogForPairing(true) shows the dialog and schedules timeoutRunnable. Calling it
 * with false, or with true again, cancels the pending timeout first, so only the latest show
 * counts. When the timeout fires, it hides the dialog and calls retryObsrver with null arguments.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.AProgressDialog;

import java.util.Observer;

/**
 * The "connecting to the chat server" progress shown while the IM login waits for its answer.
 * When no answer has come RETRY_TIMEOUT ms after it was shown (nobody hid it), it closes and
 * tells the retry observer, which offers to try again.
 */
public class OnLoginIMServerDialogProgress
{
	/** how long (ms) the IM server's login answer is waited for */
	public static final int RETRY_TIMEOUT = 15000;

	/**
	 * One shared instance, replaced whenever a different activity asks for it.
	 */
	private static OnLoginIMServerDialogProgress instance = null;

	private final Activity parentActivity;
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread, where the dialog can be
	 * dismissed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AProgressDialog progressDialog = null;
	private Observer retryObsrver = null;

	private final Runnable timeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			showProgressDialogForPairing(false);
			if (retryObsrver != null)
				retryObsrver.update(null, null);
		}
	};

	private OnLoginIMServerDialogProgress(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	/** the progress of this screen (the same one for every call with the same screen) */
	public static OnLoginIMServerDialogProgress getInstance(Activity parentActivity)
	{
		// Compared by identity, so a recreated activity gets a fresh instance with its own dialog.
		if (instance == null || instance.parentActivity != parentActivity)
			instance = new OnLoginIMServerDialogProgress(parentActivity);
		return instance;
	}

	/**
	 * @param show true shows the progress and starts waiting for the answer, false hides it and
	 * stops waiting
	 */
	public void showProgressDialogForPairing(boolean show)
	{
		handler.removeCallbacks(timeoutRunnable);
		if (show)
		{
			// The dialog is created once and reused on later shows.
			if (progressDialog == null)
				progressDialog = new AProgressDialog(parentActivity, parentActivity.getString(R.string.login_form_connecting_to_chatserver));
			progressDialog.show();
			// Example: shown at t=0 and hidden at t=8000 ms gives no retry. Still showing at
			// t=15000 ms, the dialog closes and the observer fires.
			handler.postDelayed(timeoutRunnable, RETRY_TIMEOUT);
		}
		else if (progressDialog != null)
			progressDialog.dismiss();
	}

	/** @param retryObsrver told when the answer did not come in time */
	public void setRetryObsrver(Observer retryObsrver)
	{
		this.retryObsrver = retryObsrver;
	}
}
