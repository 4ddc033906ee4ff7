/*
 * Replaces every regex match in the text with an image span of the drawable whose resource name
 * equals the matched text, sized 20dp square. Matches with no such drawable stay as plain text.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文本中的表情key（ee_01等，即表情图片的drawable名）显示为表情图片.
 */
public class EmojiUtil
{
	public static SpannableString getExpressionString(Context context, String str, String regex)
	{
		SpannableString ss = new SpannableString(str);
		int size = ToolKits.dip2px(context, 20);
		Matcher m = Pattern.compile(regex).matcher(str);
		while(m.find())
		{
			// getIdentifier returns 0 when no drawable has that name, for example for a match that
			// only looks like a key.
			int resId = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
			if(resId == 0)
				continue;
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
