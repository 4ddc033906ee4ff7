/*
 * Puts a bitmap into an ImageView as a RoundedBitmapDrawable with the given corner radius. When
 * borderWidth is above 0, it draws the border by giving the view a rounded solid background and
 * padding the image in by the border width. The resource-id overload decodes the drawable first
 * and hands the bitmap to the Bitmap overload.
 */
package com.selsatec.android.x;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows an image with rounded corners, framed by a border of the given width and colour.
 */
public class RoundedBitmapDrawableUtility
{
	public static void toRound(Context context, int drawableResId, ImageView imageView, int cornerRadius, int borderWidth, int borderColor)
	{
		toRound(context, BitmapFactory.decodeResource(context.getResources(), drawableResId), imageView, cornerRadius, borderWidth, borderColor);
	}

	/**
	 * @param cornerRadius in pixels
	 * @param borderWidth in pixels; 0 for no border
	 */
	public static void toRound(Context context, Bitmap bitmap, ImageView imageView, int cornerRadius, int borderWidth, int borderColor)
	{
		RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
		d.setCornerRadius(cornerRadius);
		imageView.setImageDrawable(d);
		// With 0 or less, the view's background and padding stay as they were.
		if (borderWidth > 0)
		{
			GradientDrawable border = new GradientDrawable();
			border.setColor(borderColor);
			// The outer corners take the radius plus the border width, so the ring keeps an even
			// width round the curve; for example, radius 10 and border 2 give an outer radius of
			// 12.
			border.setCornerRadius(cornerRadius + borderWidth);
			imageView.setBackground(border);
			// Equal padding on all sides leaves exactly borderWidth of the coloured background
			// showing around the image.
			imageView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		}
	}
}
