// Stand-in for com.google.zxing.activity.CaptureActivity of the zxing Android scanner module (no
// registry serves it), the camera scanner screen. A camera is a device, so this screen reads the
// QR code, with zxing core, from the image file named by EXTRA_IMAGE_PATH (what the camera would
// have seen) and returns its text as "qr_scan_result". Without a readable code it says so and
// stays until Back (RESULT_CANCELED).
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvovan.rainbowchat.R;

public class CaptureActivity extends Activity
{
	/** The image file to scan. */
	public static final String EXTRA_IMAGE_PATH = "qr_image_path";
	/** The decoded text, in the result. */
	public static final String RESULT_TEXT = "qr_scan_result";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		String text = path == null ? null : decode(path);
		if (text != null)
		{
			setResult(RESULT_OK, new Intent().putExtra(RESULT_TEXT, text));
			finish();
			return;
		}
		TextView hint = new TextView(this);
		hint.setText(R.string.libs_capture_no_code);
		setContentView(hint);
	}

	/** The QR code's text, or null when the file is no image or holds no readable code. */
	private static String decode(String path)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try
		{
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		}
		catch (ReaderException e)
		{
			return null;
		}
	}
}
