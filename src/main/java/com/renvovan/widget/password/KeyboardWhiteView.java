/*
 * Reuses the whole keypad through the protected constructor, swapping in light gray keys with
 * black text.
 */
package com.renvovan.widget.password;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 浅色的口令数字键盘（解锁界面用），行为同KeyboardBlackView.
 */
public class KeyboardWhiteView extends KeyboardBlackView
{
	public KeyboardWhiteView(Context context, AttributeSet attrs)
	{
		super(context, attrs, Color.rgb(0xF2, 0xF2, 0xF2), Color.BLACK);
	}
}
