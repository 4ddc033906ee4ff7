/*
 * Draws the 27 labels of LETTERS in equal horizontal bands and highlights the one at index choose.
 * A touch maps its y position to a band; a new valid band updates choose, calls the listener and
 * shows the label in the optional text view. Lifting or cancelling clears the highlight and hides
 * that text view.
 */
package com.renvovan.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的A-Z字母索引条：手指按到哪个字母就回调哪个字母，并在提示框中放大显示.
 */
public class SideBar extends View
{
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface OnTouchingLetterChangedListener
	{
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * -1 means no letter is pressed.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** 按下字母时放大显示它的提示框 */
	public void setTextView(TextView textDialog)
	{
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Example: a height of 540 gives 20 px bands, and each label's baseline sits 0.8 of the
		// way down its band.
		float h = (float) getHeight() / LETTERS.length;
		for(int i = 0; i < LETTERS.length; i++)
		{
			paint.setColor(i == choose ? Color.rgb(0x3F, 0x7F, 0xBF) : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Example: height 540 and y 45 give 45/540*27 = 2.25, which maps to C; a y past the bottom
		// gives 27 or more and is ignored.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			choose = -1;
			if(textDialog != null)
				textDialog.setVisibility(View.GONE);
		}
		else if(c != choose && c >= 0 && c < LETTERS.length)
		{
			choose = c;
			if(listener != null)
				listener.onTouchingLetterChanged(LETTERS[c]);
			if(textDialog != null)
			{
				textDialog.setText(LETTERS[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture, its moves and its up event, coming to this
		// view.
		return true;
	}
}
