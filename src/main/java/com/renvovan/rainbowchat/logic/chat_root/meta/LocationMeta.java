/*
 * Location message payload parsed from JSON by Gson. It has no constructor, so a new object starts
 * with null strings and zero coordinates until the setters fill them.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 位置消息的内容（以JSON作为消息文本）：名称、地址、经纬度和地图预览图的文件名.
 */
public class LocationMeta implements Serializable
{
	private String locationTitle;
	private String locationContent;
	/**
	 * The coordinates are plain doubles with no range check here.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Gson uses the field name, spelling included, as the JSON key. Renaming this field stops
	 * existing message text from filling it.
	 */
	private String prewviewImgFileName;

	public static LocationMeta fromJSON(String json)
	{
		return new Gson().fromJson(json, LocationMeta.class);
	}

	public String getLocationTitle() { return locationTitle; }
	public void setLocationTitle(String locationTitle) { this.locationTitle = locationTitle; }
	public String getLocationContent() { return locationContent; }
	public void setLocationContent(String locationContent) { this.locationContent = locationContent; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public String getPrewviewImgFileName() { return prewviewImgFileName; }
	public void setPrewviewImgFileName(String prewviewImgFileName) { this.prewviewImgFileName = prewviewImgFileName; }
}
