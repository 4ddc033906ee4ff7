package com.renvovan.rainbowchat.utils;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 交给ImagePicker的图片加载器（ImageLoader没有要实现的方法）.
 */
public class GlideLoader implements ImageLoader
{
}
