/*
 * Static helpers that show toasts, coloured by ToastType when enabled, and simple OK dialogs built
 * with the app's AlertDialog builder.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.alert.AlertDialog;

/**
 * Toasts and message dialogs.
 */
public class WidgetUtils
{
	/**
	 * The toast types shown in their own colour, one bit per type (1 &lt;&lt; ToastType.ordinal());
	 * the other types show a plain toast. 31 colours them all.
	 */
	public static int toastTypeSurport = 0;

	public enum ToastType
	{
		OK(0xFF2E7D32), WARN(0xFFE65100), ERROR(0xFFC62828), INFO(0xFF1565C0);

		private final int color;

		ToastType(int color)
		{
			this.color = color;
		}
	}

	public static void showToast(Context context, CharSequence text)
	{
		show(context, text, null, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text, ToastType type)
	{
		show(context, text, type, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int textResId, ToastType type)
	{
		// getText keeps any styling in the string resource.
		show(context, context.getText(textResId), type, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, CharSequence text, ToastType type)
	{
		show(context, text, type, Toast.LENGTH_LONG);
	}

	private static void show(Context context, CharSequence text, ToastType type, int duration)
	{
		Toast t = Toast.makeText(context, text, duration);
		// Each type's bit comes from its ordinal: OK 1, WARN 2, ERROR 4, INFO 8. With
		// toastTypeSurport set to 4, only ERROR toasts get the coloured view. A null type always
		// shows the plain toast.
		if (type != null && (toastTypeSurport & (1 << type.ordinal())) != 0)
		{
			TextView v = new TextView(context);
			v.setText(text);
			v.setTextColor(Color.WHITE);
			v.setBackgroundColor(type.color);
			v.setPadding(32, 20, 32, 20);
			// The coloured TextView replaces the toast's own view; its padding is in pixels.
			t.setView(v);
		}
		t.show();
	}

	/**
	 * A dialog with a title, a message and an OK button.
	 */
	public static void showWithDialog(Context context, String title, String message)
	{
		// A null listener on the OK button means a tap only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
