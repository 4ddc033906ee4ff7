// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of AMap's search SDK (no registry
// serves it): the point a reverse-geocoding request asks about.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery
{
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point)
	{
		this.point = point;
	}

	public LatLonPoint getPoint()
	{
		return point;
	}
}
