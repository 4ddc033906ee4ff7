// Stand-in for com.amap.api.services.geocoder.RegeocodeResult of AMap's search SDK (no registry
// serves it): a reverse-geocoding answer, the query and the address found. The app only converts
// one (LocationUtils.changeToPoiItem); no geocoding service runs here.
package com.amap.api.services.geocoder;

public class RegeocodeResult
{
	private final RegeocodeQuery regeocodeQuery;
	private final RegeocodeAddress regeocodeAddress;

	public RegeocodeResult(RegeocodeQuery regeocodeQuery, RegeocodeAddress regeocodeAddress)
	{
		this.regeocodeQuery = regeocodeQuery;
		this.regeocodeAddress = regeocodeAddress;
	}

	public RegeocodeQuery getRegeocodeQuery()
	{
		return regeocodeQuery;
	}

	public RegeocodeAddress getRegeocodeAddress()
	{
		return regeocodeAddress;
	}
}
