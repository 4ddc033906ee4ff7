/*
 * Loads images from content URIs at a power-of-two sample size and writes bitmaps into the
 * send-image directory. Both methods log any failure and return null.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtilts
{
	private final static String TAG = BitmapUtilts.class.getSimpleName();

	/**
	 * 解码图片，按2的幂缩小到不超过maxWidth x maxHeight.
	 *
	 * @return 出错时为null
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight)
	{
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions. It consumes the stream, which is why the
			// stream is reopened for the real decode.
			o.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int sample = 1;
			// Doubles the sample while halving once more would still reach a limit. For example,
			// 4000x3000 with limits 1000x1000 goes 1, 2, 4 and stops at 4 because 4000/8 is 500
			// and 3000/8 is 375, decoding about 1000x750.
			while(o.outWidth / (sample * 2) >= maxWidth || o.outHeight / (sample * 2) >= maxHeight)
				sample *= 2;
			// Fresh options are used so the second decode produces pixels rather than bounds only.
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return bm;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return null;
		}
	}

	/**
	 * 把图片存为待发送图片目录中的fileName（.png为PNG格式，其它为JPEG）.
	 *
	 * @return 保存后的完整路径，bitmap为null或出错时为null
	 */
	public static String saveBitmap(String fileName, Bitmap bitmap, Context context)
	{
		if(bitmap == null)
			return null;
		File f = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);
		f.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			// The extension check ignores case, so photo.PNG is saved as PNG. The quality value 90
			// only affects JPEG output.
			boolean png = fileName.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return f.getAbsolutePath();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return null;
		}
	}
}
