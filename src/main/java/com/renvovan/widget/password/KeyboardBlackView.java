/*
 * Builds a 4x3 grid of Buttons from KEYS and routes each click to press, which edits the input
 * string and reports the whole of it to the callback. DEL trims one character. The protected
 * constructor lets subclasses supply their own key and text colors.
 */
package com.renvovan.widget.password;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 输入口令用的数字键盘（深色）：每按一个键就把当前输入回调出去；
 * 回调过4位之后再按数字键则开始新的一次输入.
 */
public class KeyboardBlackView extends LinearLayout
{
	public interface KeyboardCallback
	{
		void keys(String str);
	}

	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};

	private KeyboardCallback callback;
	private String input = "";

	public KeyboardBlackView(Context context, AttributeSet attrs)
	{
		// Default colors: dark gray keys with white text.
		this(context, attrs, Color.rgb(0x42, 0x42, 0x42), Color.WHITE);
	}

	protected KeyboardBlackView(Context context, AttributeSet attrs, int keyColor, int textColor)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for(int i = 0; i < KEYS.length; i++)
		{
			// A new row starts at indexes 0, 3, 6 and 9, giving four rows of three.
			if(i % 3 == 0)
			{
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final String k = KEYS[i];
			Button b = new Button(context);
			b.setText(k);
			b.setTextColor(textColor);
			b.setBackgroundColor(keyColor);
			// Only the empty label is disabled, so the bottom-left cell is an inert spacer.
			b.setEnabled(k.length() > 0);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { press(k); }
			});
			// Width 0 with weight 1 splits each row equally among its three keys.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(2, 2, 2, 2);
			row.addView(b, lp);
		}
	}

	private void press(String key)
	{
		if(key.equals("DEL"))
		{
			if(input.length() > 0)
				input = input.substring(0, input.length() - 1);
		}
		else
		{
			// Example: after 1234, pressing 5 clears and reports "5"; DEL on an empty input still
			// reports "".
			if(input.length() >= 4)
				input = "";
			input += key;
		}
		if(callback != null)
			callback.keys(input);
	}

	public void setKeyboardListener(KeyboardCallback callback)
	{
		this.callback = callback;
	}

	/** 清空已输入的内容 */
	public void reset()
	{
		// No callback fires, so a listening screen is not told the input was cleared.
		input = "";
	}
}
