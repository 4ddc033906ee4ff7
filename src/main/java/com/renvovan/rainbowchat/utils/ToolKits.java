/*
 * Static helpers used across the app: time stamps, dp to pixel conversion, email checking, file
 * MD5, toasts through WidgetUtils, and bitmap shaping. toRound crops the centred square and hands
 * it to getRoundedCornerBitmap with half the side as radius, which masks a full circle.
 * fetalErrorAlert may be called from any thread because it posts its toast to the main looper.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.WidgetUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 本应用的常用工具方法.
 */
public class ToolKits
{
	private final static String TAG = ToolKits.class.getSimpleName();

	/** 当前时间（毫秒） */
	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/** 当前本地时间，格式同sqlite的datetime()："yyyy-MM-dd HH:mm:ss" */
	public static String getDate()
	{
		// A new formatter is made per call, using the default locale and time zone;
		// SimpleDateFormat is not thread-safe, so nothing is shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int dip2px(Context context, float dip)
	{
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5 rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isEmail(String str)
	{
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str.trim());
	}

	/** 文件内容的MD5（32位小写十六进制） */
	public static String getFileMD5(String filePath) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(filePath);
		try
		{
			byte[] buf = new byte[64 * 1024];
			int n;
			// Reads 64 KB at a time so large files are hashed without loading them whole.
			while((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
		}
		finally
		{
			// Closed in finally so the file handle is released even when reading throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for(byte b : md.digest())
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/**
	 * 本地用户信息丢失（应用状态异常）时的提示，可在任何线程调用.
	 */
	public static void fetalErrorAlert(final Context context)
	{
		Log.e(TAG, "本地用户信息为null，应用状态异常！");
		// Posting to the main looper lets a worker thread trigger the toast, which must be shown
		// on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WidgetUtils.showToastLong(context, context.getString(R.string.general_fetal_error), WidgetUtils.ToastType.ERROR);
			}
		});
	}

	/** 成功或失败的短提示 */
	public static void showCommonTosat(Activity activity, boolean ok, int msgResId, int duration)
	{
		WidgetUtils.ToastType type = ok ? WidgetUtils.ToastType.OK : WidgetUtils.ToastType.ERROR;
		// Only Toast.LENGTH_LONG selects the long toast; any other duration value gives the short
		// one.
		if(duration == android.widget.Toast.LENGTH_LONG)
			WidgetUtils.showToastLong(activity, activity.getString(msgResId), type);
		else
			WidgetUtils.showToast(activity, activity.getString(msgResId), type);
	}

	/** 把图片设为文本左边的图标 */
	public static void setDrawLeft(Context context, int drawableResId, TextView view)
	{
		Drawable d = context.getResources().getDrawable(drawableResId);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		view.setCompoundDrawables(d, null, null, null);
	}

	/** 圆形头像：取中间的正方形部分裁成圆形 */
	public static Bitmap toRound(Context context, Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200x100 bitmap gives size 100 and offsets (50,0), keeping the middle square.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		return getRoundedCornerBitmap(square, size / 2f);
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
	{
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}
}
