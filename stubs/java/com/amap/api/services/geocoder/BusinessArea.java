// Stand-in for com.amap.api.services.geocoder.BusinessArea of AMap's search SDK (no registry
// serves it): a named business area near a reverse-geocoded point.
package com.amap.api.services.geocoder;

public class BusinessArea
{
	private final String name;

	public BusinessArea(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
