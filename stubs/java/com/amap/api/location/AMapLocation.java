// Stand-in for com.amap.api.location.AMapLocation of AMap's location SDK (a registry refused
// com.amap.api:location): a located position with its address parts and, when locating failed, an
// error code (0 = located).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location
{
	/**
	 * Set directly by AMapLocationClient from the same package; this stub has no setErrorCode or
	 * setErrorInfo, which AMap's AMapLocation offers.
	 */
	int errorCode;
	String errorInfo;
	String description;
	private String adCode;
	private String address;
	private String city;
	private String cityCode;
	private String district;
	private String poiName;
	private String province;
	private String street;

	public AMapLocation(String provider)
	{
		super(provider);
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}

	/** A few words on where this is. */
	public String getDescription()
	{
		return description;
	}

	/** The building the position is in; this stand-in knows no buildings. */
	public String getBuildingId()
	{
		return null;
	}

	public String getAdCode()
	{
		return adCode;
	}

	public void setAdCode(String adCode)
	{
		this.adCode = adCode;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getCityCode()
	{
		return cityCode;
	}

	public void setCityCode(String cityCode)
	{
		this.cityCode = cityCode;
	}

	public String getDistrict()
	{
		return district;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getPoiName()
	{
		return poiName;
	}

	public void setPoiName(String poiName)
	{
		this.poiName = poiName;
	}

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}
}
