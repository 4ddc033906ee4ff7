// Stand-in for com.google.zxing.util.QRUtils of the zxing Android scanner module (no registry
// serves it): draws a QR code made with zxing core, and saves a bitmap to the gallery.
package com.google.zxing.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class QRUtils
{
	private static final int QR_SIZE = 400;

	/** Shows the text, UTF-8 encoded, as a QR code in the view. */
	public static void createQRImage(String content, ImageView imageView)
	{
		try
		{
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE
					, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++)
			{
				for (int x = 0; x < QR_SIZE; x++)
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
		}
		catch (WriterException e)
		{
			Log.w("QRUtils", "can't encode " + content, e);
		}
	}

	/** Writes the bitmap as a PNG into Pictures/dirName, has the media scanner add it and says where. */
	public static void saveImageToGallery(Context context, Bitmap bmp, String dirName)
	{
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
		dir.mkdirs();
		File file = new File(dir, "qr_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			Log.w("QRUtils", "can't save " + file, e);
			Toast.makeText(context, R.string.libs_qr_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		Toast.makeText(context, context.getString(R.string.libs_qr_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
	}
}
