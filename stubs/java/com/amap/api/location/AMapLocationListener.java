// Stand-in for com.amap.api.location.AMapLocationListener of AMap's location SDK (a registry
// refused com.amap.api:location): receives each location, or the failure, of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener
{
	void onLocationChanged(AMapLocation location);
}
