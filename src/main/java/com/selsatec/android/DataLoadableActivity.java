/*
 * Gives screens a fixed start-up order: subclasses read their intent, build views and attach
 * listeners in onCreate's hooks, and then the first load runs unless it was turned off. loadData
 * can be called again later, and each call starts a new background task.
 */
package com.selsatec.android;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;

/**
 * A screen that loads its data in the background. onCreate calls initDataFromIntent(), then
 * initViews(savedInstanceState), then initListeners(), and then (unless setLoadDataOnCreate(false)
 * was called in those) {@link #loadData(String...)}: queryData runs on a worker thread and, when
 * it succeeds, its return value goes to refreshToView on the main thread.
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();
		// The flag is read after the three hooks, so it must be cleared inside one of them to skip
		// the first load.
		if (loadDataOnCreate)
			loadData();
	}

	/** reads what the screen was opened with */
	protected void initDataFromIntent()
	{
	}

	protected abstract void initViews(Bundle savedInstanceState);

	protected void initListeners()
	{
	}

	/**
	 * Loads the data again, showing a progress dialog.
	 *
	 * @param params handed to queryData
	 */
	public void loadData(String... params)
	{
		// Each call creates a fresh task, because an AsyncTask instance can run only once.
		new DataLoadingAsyncTask<String, Integer, DataFromServer>(this)
		{
			@Override
			protected DataFromServer doInBackground(String... p)
			{
				// p holds the strings given to execute, so queryData sees exactly what was passed
				// to loadData; with no arguments it gets an empty array.
				return queryData(p);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				refreshToView(result);
			}
		}.execute(params);
	}

	/**
	 * Runs on a worker thread.
	 *
	 * @return the data, or null when there is nothing to load (refreshToView then gets null)
	 */
	protected abstract DataFromServer queryData(String... params);

	/**
	 * @param result the return value of a successful queryData
	 */
	protected abstract void refreshToView(Object result);

	public boolean isLoadDataOnCreate()
	{
		return loadDataOnCreate;
	}

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}
}
