/*
 * Wraps a background request with a progress dialog and unpacks a DataFromServer result.
 * onPreExecute opens the dialog on the UI thread before doInBackground runs. onPostExecute closes
 * it, then routes to the subclass's success or failure hook. Subclasses supply doInBackground and
 * onPostExecuteImpl.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.R;
import com.selsatec.framework.dto.DataFromServer;

/**
 * An AsyncTask that shows a progress dialog while it runs (unless setShowProgress(false)). When
 * doInBackground returns a {@link DataFromServer}, a success hands its return value to
 * onPostExecuteImpl and a failure hands it to onPostExecuteFailImpl; any other result goes to
 * onPostExecuteImpl as it is.
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context context;
	private String progressMessage;
	private boolean showProgress = true;
	private AProgressDialog progressDialog;

	public DataLoadingAsyncTask(Context context)
	{
		this(context, context.getString(R.string.widget_loading));
	}

	public DataLoadingAsyncTask(Context context, boolean showProgress)
	{
		this(context);
		// This runs after the chained constructors, so the flag given here overrides the default
		// of true.
		this.showProgress = showProgress;
	}

	public DataLoadingAsyncTask(Context context, String progressMessage)
	{
		this.context = context;
		this.progressMessage = progressMessage;
	}

	public DataLoadingAsyncTask<Params, Progress, Result> setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
		return this;
	}

	/** the context as an Activity, or null when it is not one */
	public Activity getParentActivity()
	{
		return context instanceof Activity ? (Activity) context : null;
	}

	@Override
	protected void onPreExecute()
	{
		if (showProgress)
		{
			// The dialog is created only here, so progressDialog stays null when showProgress is
			// false, and onPostExecute skips the dismiss.
			progressDialog = new AProgressDialog(context, progressMessage);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		// A null result is not a DataFromServer, so it goes to onPostExecuteImpl(null).
		if (result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer) result;
			if (dfs.isSuccess())
				onPostExecuteImpl(dfs.getReturnValue());
			else
				onPostExecuteFailImpl(dfs.getReturnValue());
		}
		else
			onPostExecuteImpl(result);
	}

	/**
	 * @param result the server's return value, or doInBackground's result when that is no
	 * DataFromServer
	 */
	protected abstract void onPostExecuteImpl(Object result);

	/**
	 * Tells the user the request failed, with the server's reason when it gave one.
	 */
	protected void onPostExecuteFailImpl(Object returnValue)
	{
		// For a failed DataFromServer whose return value is "timeout", the toast shows the
		// request-failed text, a newline, then "timeout". A null value shows the text alone.
		WidgetUtils.showToastLong(context, context.getString(R.string.widget_request_failed)
				+ (returnValue != null ? "\n" + returnValue : ""), WidgetUtils.ToastType.ERROR);
	}
}
