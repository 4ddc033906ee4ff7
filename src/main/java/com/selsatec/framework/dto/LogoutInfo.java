/*
 * Holds the user id, device description and OS type of a logout as a bean, with a getter and
 * setter for each; fields stay null until set.
 */
package com.selsatec.framework.dto;

/**
 * The logout notice sent to the HTTP server.
 */
public class LogoutInfo
{
	private String uid;
	private String deviceInfo;
	/** "0" is Android */
	private String osType;

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getDeviceInfo()
	{
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public String getOsType()
	{
		return osType;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}
}
