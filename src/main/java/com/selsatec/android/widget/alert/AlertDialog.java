/*
 * Builds dialogs through a builder that records title, message, icon, custom view, cancelability
 * and up to three buttons, then applies them to a new dialog in create. Button texts and listeners
 * are held in parallel arrays at indexes 0, 1 and 2, which WHICH maps to the positive, negative
 * and neutral button ids.
 */
package com.selsatec.android.widget.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog, made with {@link Builder}. A button whose listener is null just closes it.
 */
public class AlertDialog extends android.app.AlertDialog
{
	protected AlertDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private final Context context;
		private CharSequence title, message;
		private int iconResId;
		private View view;
		private boolean cancelable = true;
		private final CharSequence[] buttonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
		/**
		 * Same order as the button slots: index 0 is positive, 1 negative, 2 neutral.
		 */
		private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId)
		{
			return setTitle(context.getText(resId));
		}

		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder setMessage(int resId)
		{
			return setMessage(context.getText(resId));
		}

		public Builder setIcon(int resId)
		{
			this.iconResId = resId;
			return this;
		}

		public Builder setView(View view)
		{
			this.view = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return button(0, text, listener);
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener)
		{
			return button(0, context.getText(resId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return button(1, text, listener);
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener)
		{
			return button(1, context.getText(resId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return button(2, text, listener);
		}

		public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener)
		{
			return button(2, context.getText(resId), listener);
		}

		private Builder button(int i, CharSequence text, DialogInterface.OnClickListener listener)
		{
			buttonTexts[i] = text;
			// Calling a setter again for the same button overwrites its earlier text and listener.
			buttonListeners[i] = listener;
			return this;
		}

		public AlertDialog create()
		{
			// Each call builds a fresh dialog from the stored settings, so one builder can create
			// several dialogs.
			AlertDialog d = new AlertDialog(context);
			d.setTitle(title);
			d.setMessage(message);
			// An icon id of 0 means none was set, so the dialog keeps its default.
			if (iconResId != 0)
				d.setIcon(iconResId);
			if (view != null)
				d.setView(view);
			// This defaults to true, so the back key can close the dialog unless
			// setCancelable(false) was called.
			d.setCancelable(cancelable);
			for (int i = 0; i < 3; i++)
			{
				// Slots never given text are skipped, so only the buttons set on the builder
				// appear.
				if (buttonTexts[i] != null)
					d.setButton(WHICH[i], buttonTexts[i], buttonListeners[i]);
			}
			return d;
		}

		public AlertDialog show()
		{
			// The dialog is returned so the caller can dismiss or change it later.
			AlertDialog d = create();
			d.show();
			return d;
		}
	}
}
