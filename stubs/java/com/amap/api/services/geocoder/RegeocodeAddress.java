// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of AMap's search SDK (no registry
// serves it): the address of a reverse-geocoded point, whole and in parts.
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Holds a reverse-geocoded address, all fixed at construction, with the business area list kept as
 * given, null included; unlike AMap's RegeocodeAddress, it is not Parcelable.
 */
public class RegeocodeAddress
{
	private final String formatAddress, province, city, cityCode, district, adCode, township, neighborhood, building;
	private final List<BusinessArea> businessAreas;

	public RegeocodeAddress(String formatAddress, String province, String city, String cityCode, String district
			, String adCode, String township, String neighborhood, String building, List<BusinessArea> businessAreas)
	{
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.adCode = adCode;
		this.township = township;
		this.neighborhood = neighborhood;
		this.building = building;
		this.businessAreas = businessAreas;
	}

	public String getFormatAddress()
	{
		return formatAddress;
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getCityCode()
	{
		return cityCode;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getAdCode()
	{
		return adCode;
	}

	public String getTownship()
	{
		return township;
	}

	public String getNeighborhood()
	{
		return neighborhood;
	}

	public String getBuilding()
	{
		return building;
	}

	public List<BusinessArea> getBusinessAreas()
	{
		return businessAreas;
	}
}
