/*
 * Decodes, shrinks, renders and saves bitmaps; computeSampleSize2 reads only an image's bounds to
 * pick a power-of-two factor, which loadLocalBitmap then hands to the decoder.
 */
package com.selsatec.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers: load downsampled, scale, draw a drawable, save as JPEG.
 */
public class BitmapHelper
{
	/**
	 * @param sampleSize 1 loads full size, 2 half the width and height, and so on
	 */
	public static Bitmap loadLocalBitmap(String path, int sampleSize)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, o);
	}

	/**
	 * The smallest power of two that brings the image at path within maxWidth by maxHeight.
	 */
	public static int computeSampleSize2(String path, int maxWidth, int maxHeight)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels; for a file
		// that cannot be decoded they are -1, so the loop never runs and 1 is returned.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sampleSize = 1;
		// Example: 4000x3000 within 1000x1000 tries 1 (4000 wide), then 2 (2000), then 4, which
		// gives 1000x750 and fits, so the result is 4.
		while (o.outWidth / sampleSize > maxWidth || o.outHeight / sampleSize > maxHeight)
			sampleSize *= 2;
		return sampleSize;
	}

	/**
	 * @param scale e.g. 0.6f for 60% of the width and height
	 * @param filter true to smooth while scaling
	 */
	public static Bitmap decreaseBitmapSize(Bitmap bitmap, float scale, boolean filter)
	{
		// Math.max keeps each side at least 1 pixel, since a zero size is rejected; e.g. a 3-pixel
		// width at 0.2f gives 0 and becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale))
				, Math.max(1, (int) (bitmap.getHeight() * scale)), filter);
	}

	public static Bitmap drawableToBitmap(Context context, int drawableResId)
	{
		Drawable d = ContextCompat.getDrawable(context, drawableResId);
		// Drawables without a natural size, such as plain colors, report -1 and are drawn into a
		// 1x1 bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, c.getWidth(), c.getHeight());
		d.draw(c);
		return b;
	}

	/**
	 * Saves the bitmap as JPEG at the given quality (0-100), replacing the file.
	 *
	 * @return true when it was written
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, int quality, File file)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			finally
			{
				// Closing in finally releases the file even when compress throws; any exception,
				// from opening, compressing or closing, yields false.
				out.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
