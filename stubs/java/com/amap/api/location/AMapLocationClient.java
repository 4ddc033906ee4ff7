// Stand-in for com.amap.api.location.AMapLocationClient of AMap's location SDK (a registry refused
// com.amap.api:location). There is no positioning device or service here: the position is the
// setting rainbowchat.location, a system property "latitude,longitude[,place name]" (tests set it).
// Each startLocation reports it once, on the main thread, to the listener.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public class AMapLocationClient
{
	public static final String LOCATION_PROPERTY = "rainbowchat.location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null)
				listener.onLocationChanged(locate());
		}
	};

	public AMapLocationClient(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener)
	{
		this.listener = listener;
	}

	public void startLocation()
	{
		// Each call posts exactly one report; AMap's client, whose default option locates
		// continuously, keeps reporting every two seconds until stopLocation.
		handler.post(report);
	}

	public void stopLocation()
	{
		handler.removeCallbacks(report);
	}

	/** Error 12 without a location permission, as AMap's SDK does; 13 when no position is set. */
	private AMapLocation locate()
	{
		AMapLocation location = new AMapLocation("lbs");
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			location.errorCode = 12;
			location.errorInfo = "no location permission";
			return location;
		}
		String[] parts = System.getProperty(LOCATION_PROPERTY, "").split(",", 3);
		try
		{
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
		}
		catch (RuntimeException e)
		{
			location.errorCode = 13;
			location.errorInfo = "no position: set " + LOCATION_PROPERTY + " to latitude,longitude";
			return location;
		}
		if (parts.length > 2)
		{
			location.description = parts[2].trim();
			location.setAddress(location.description);
		}
		return location;
	}
}
