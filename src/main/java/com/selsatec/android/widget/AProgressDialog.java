/*
 * Shows a non-cancelable progress dialog whose message is set at construction, so code must
 * dismiss it.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, which Back does not close.
 */
public class AProgressDialog extends ProgressDialog
{
	public AProgressDialog(Context context, String message)
	{
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
