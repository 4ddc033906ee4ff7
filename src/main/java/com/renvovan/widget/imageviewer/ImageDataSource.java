/*
 * Holds one untyped source object for the image viewer; it is set once in the constructor and only
 * read afterwards.
 */
package com.renvovan.widget.imageviewer;

/**
 * 图片查看器的一张图片的数据源（文件、URL、Uri等，交给图片加载器去加载）.
 */
public class ImageDataSource
{
	private Object dataSource;

	public ImageDataSource(Object dataSource)
	{
		this.dataSource = dataSource;
	}

	public Object getDataSource()
	{
		return dataSource;
	}
}
