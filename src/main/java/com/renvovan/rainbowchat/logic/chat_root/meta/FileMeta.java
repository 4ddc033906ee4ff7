/*
 * File message payload parsed from JSON by Gson, which maps the private field names to JSON keys.
 * Everything is fixed at construction except the local path, which setFilePath can fill in later.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

/**
 * 文件（及短视频）消息的内容（以JSON作为消息文本）：文件名、MD5、长度和本地路径.
 */
public class FileMeta
{
	private String fileName;
	private String fileMd5;
	private long fileLength;
	/** 本地完整路径（发出的消息中为null） */
	private String filePath;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public static FileMeta fromJSON(String json)
	{
		return new Gson().fromJson(json, FileMeta.class);
	}

	public String getFileName() { return fileName; }
	public String getFileMd5() { return fileMd5; }
	public long getFileLength() { return fileLength; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
}
