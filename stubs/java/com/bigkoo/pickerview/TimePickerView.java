// Stand-in for com.bigkoo.pickerview.TimePickerView (com.contrarywind:Android-PickerView, which a
// registry refused): a date picker dialog (the platform DatePickerDialog) that starts on the given
// date, stays within the given range and reports the picked date when confirmed.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView
{
	private final Builder builder;

	private TimePickerView(Builder builder)
	{
		this.builder = builder;
	}

	/** Opens the dialog on the last picked date, or on the builder's date. */
	public void show()
	{
		final Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// clear() leaves the time of day at midnight, so the reported Date never carries
				// hours or minutes, unlike the library's wheel, which returns those columns when
				// setType shows them.
				picked.clear();
				picked.set(year, month, dayOfMonth);
				// The next show starts where this one ended, as the wheel does.
				builder.date = picked;
				builder.listener.onTimeSelect(picked.getTime(), view);
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (builder.startDate != null)
			dialog.getDatePicker().setMinDate(builder.startDate.getTimeInMillis());
		if (builder.endDate != null)
			dialog.getDatePicker().setMaxDate(builder.endDate.getTimeInMillis());
		if (builder.submitText != null)
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.submitText, dialog);
		if (builder.cancelText != null)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, dialog);
		dialog.show();
	}

	public interface OnTimeSelectListener
	{
		void onTimeSelect(Date date, View v);
	}

	/**
	 * The wheel's look (columns shown, labels, divider colour, text size, where it is attached)
	 * has no counterpart in the platform dialog, which always shows year, month and day: those
	 * settings are accepted and left out.
	 */
	public static class Builder
	{
		private final Context context;
		private final OnTimeSelectListener listener;
		private String submitText;
		private String cancelText;
		private Calendar date;
		private Calendar startDate;
		private Calendar endDate;

		public Builder(Context context, OnTimeSelectListener listener)
		{
			this.context = context;
			this.listener = listener;
		}

		public Builder setType(boolean[] type)
		{
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds)
		{
			return this;
		}

		public Builder isCenterLabel(boolean centerLabel)
		{
			return this;
		}

		public Builder setDividerColor(int dividerColor)
		{
			return this;
		}

		public Builder setContentSize(int contentSize)
		{
			return this;
		}

		public Builder setDecorView(ViewGroup decorView)
		{
			return this;
		}

		public Builder setSubmitText(String submitText)
		{
			this.submitText = submitText;
			return this;
		}

		public Builder setCancelText(String cancelText)
		{
			this.cancelText = cancelText;
			return this;
		}

		public Builder setDate(Calendar date)
		{
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar startDate, Calendar endDate)
		{
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public TimePickerView build()
		{
			return new TimePickerView(this);
		}
	}
}
