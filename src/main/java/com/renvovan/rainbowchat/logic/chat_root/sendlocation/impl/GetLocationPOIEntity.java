/*
 * Point-of-interest value that extends the AMap PoiItem. It is built through the PoiItem
 * constructor and carries one extra display string.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * 选择位置时的一个兴趣点：在AMap的PoiItem之外多了一行用于显示的完整地址.
 */
public class GetLocationPOIEntity extends PoiItem
{
	/** 显示用的完整地址 */
	private String contentForShow;

	public GetLocationPOIEntity(String poiId, LatLonPoint latLonPoint, String title, String snippet)
	{
		super(poiId, latLonPoint, title, snippet);
	}

	public void setContentForShow(String contentForShow)
	{
		this.contentForShow = contentForShow;
	}
}
