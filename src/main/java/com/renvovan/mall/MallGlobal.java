/*
 * Lets the mall code reach its host app. The host's provider hands out one subclass instance,
 * built with the two root URLs, and that instance answers every question about the user, payment
 * settings, exiting and the picture cache.
 */
package com.renvovan.mall;

import android.app.Activity;

import java.util.Map;

/**
 * 商城模块对宿主应用的要求：服务端地址，以及登陆用户、PayPal配置、退出和图片缓存目录.
 */
public abstract class MallGlobal
{
	/** 宿主应用（Application）由此提供商城的全局对象 */
	public interface RobotimeMallProvider
	{
		MallGlobal getRobotimeMall();
	}

	/** HTTP接口的根地址 */
	protected final String httpControllerUrl;
	/** 商品图片的下载根地址 */
	protected final String goodsPicsUrlRoot;

	public MallGlobal(String httpControllerUrl, String goodsPicsUrlRoot)
	{
		this.httpControllerUrl = httpControllerUrl;
		this.goodsPicsUrlRoot = goodsPicsUrlRoot;
	}

	public abstract String getLoginedUserUid();

	public abstract String getLoginedUserMail();

	/** PayPal快速结账的配置：卖家帐号、结账地址和返回地址 */
	public abstract Map<String, String> getPayPalExpressCheckOutConfig();

	public abstract void doExit(Activity fromActivity);

	public abstract String getGoodPicsCachedDirPath();
}
