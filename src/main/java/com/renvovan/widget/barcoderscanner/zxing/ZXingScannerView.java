/*
 * Turns camera frames or bitmaps into zxing luminance sources and runs them through one shared
 * MultiFormatReader. resultHandler doubles as the armed flag: decode does nothing while it is null
 * and clears it before delivering a hit, so each handler receives at most one result until
 * setResultHandler or resumeCameraPreview arms it again.
 */
package com.renvovan.widget.barcoderscanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scanner view over the camera preview. The camera (a device) hands it its frames
 * (onPreviewFrame) or a picture (decodeImage); it decodes them with zxing and gives the first
 * code it finds to the ResultHandler. After a result it waits until resumeCameraPreview.
 */
public class ZXingScannerView extends FrameLayout
{
	public interface ResultHandler
	{
		void handleResult(Result rawResult);
	}

	private final MultiFormatReader reader = new MultiFormatReader();
	private ResultHandler resultHandler = null;

	public ZXingScannerView(Context context)
	{
		super(context);
	}

	public ZXingScannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setResultHandler(ResultHandler resultHandler)
	{
		this.resultHandler = resultHandler;
	}

	/** scans again, giving the next code found to resultHandler */
	public void resumeCameraPreview(ResultHandler resultHandler)
	{
		this.resultHandler = resultHandler;
	}

	/** a preview frame of the camera (NV21: its first width*height bytes are the luminance) */
	public void onPreviewFrame(byte[] data, int width, int height)
	{
		// The crop rectangle is the whole frame and false means no horizontal flip; data must hold
		// at least width*height bytes.
		decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
	}

	/** a picture, for example one chosen from the gallery */
	public void decodeImage(Bitmap bitmap)
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// getPixels fills the array row by row with stride w, giving the packed ARGB ints
		// RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		decode(new RGBLuminanceSource(w, h, pixels));
	}

	private void decode(LuminanceSource source)
	{
		if (resultHandler == null)
			return;
		Result result;
		try
		{
			// HybridBinarizer turns luminance into black and white before the reader searches
			// every format; a frame with no code throws NotFoundException, which is ignored.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		}
		catch (NotFoundException e)
		{
			return;
		}
		finally
		{
			// reset runs on both paths, hit or miss, so reader state from one frame never carries
			// into the next.
			reader.reset();
		}
		ResultHandler h = resultHandler;
		// Cleared before the callback so frames arriving while the handler runs are dropped until
		// it re-arms the view.
		resultHandler = null;
		h.handleResult(result);
	}
}
