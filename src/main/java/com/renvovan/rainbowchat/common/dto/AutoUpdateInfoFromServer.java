/*
 * Read-only version check result. Fields that are never set keep false and null, so a reply
 * without them reads as no update. Version code and size stay strings.
 */
package com.renvovan.rainbowchat.common.dto;

/**
 * 服务端返回的版本检查结果（JSON）.
 */
public class AutoUpdateInfoFromServer
{
	private boolean needUpdate = false;
	private String latestClientAPKVercionCode = null;
	private String latestClientAPKFileSize = null;
	private String latestClientAPKURL = null;

	public boolean isNeedUpdate() { return needUpdate; }
	public String getLatestClientAPKVercionCode() { return latestClientAPKVercionCode; }
	public String getLatestClientAPKFileSize() { return latestClientAPKFileSize; }
	public String getLatestClientAPKURL() { return latestClientAPKURL; }
}
