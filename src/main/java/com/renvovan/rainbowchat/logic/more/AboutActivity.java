/*
 * Shows the app's about page with the version name and code, links to the terms and privacy pages,
 * the official site, a mail form and three share buttons. onCreate runs initViews, initListeners
 * and initDatas in that order. Web links go through startWebAcvitity, which starts an intent built
 * by IntentFactory. Terms and privacy choose a Chinese or English URL and ask for device info to
 * be appended, but the website does not. The Facebook, Twitter and Tumblr buttons share one
 * listener that opens the system share chooser with plain text.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;

public class AboutActivity extends  	ActivityRoot
{
	private Button termsBtn = null;
	private Button privacyBtn = null;
	private Button websiteBtn = null;
	private Button mailBtn = null;
	private Button facebookBtn = null;
	private Button twitterBtn = null;
	private Button tumblrBtn = null;
	private TextView versionView = null;
	/**
	 * Shared by all three social buttons. It ignores which view was clicked, so each one opens the
	 * same ACTION_SEND chooser with the same text.
	 */
	View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "The email subject text");
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, "Choose Share Client"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Order matters: initListeners dereferences the buttons that initViews finds, so running
		// it first would throw a NullPointerException.
		this.initViews();
		this.initListeners();
		this.initDatas();
	}

	private void initViews()
	{
		this.customeTitleBarResId = R.id.main_about_titleBar;

		//显示拥在此视图的根
		this.setContentView(R.layout.main_about);

		this.termsBtn =(Button) this.findViewById(R.id.main_about_terms_conditions);
		this.privacyBtn =(Button) this.findViewById(R.id.main_about_privacy_policy);
		this.facebookBtn =(Button) this.findViewById(R.id.main_about_facebook);
		this.twitterBtn =(Button) this.findViewById(R.id.main_about_twitter);
		this.tumblrBtn =(Button) this.findViewById(R.id.main_about_tumblr);

		this.websiteBtn =(Button) this.findViewById(R.id.main_about_official_website);
		this.mailBtn =(Button) this.findViewById(R.id.main_about_mail);

		this.versionView = (TextView) this.findViewById(R.id.main_about_versionView);
		// Name and code are joined as name(code); for example, name 1.2 and code 12 show as
		// "1.2(12)".
		this.versionView.setText(LoginHelper.getAPKVersionName()+"("+ LoginHelper.getAPKVersionCode() +")");

		this.setTitle(R.string.main_about_title);
	}

	private void initListeners()
	{
		//-- START 初始化联系我们块
		//mail
		this.mailBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The mail button opens the in-app SendMailActivity form, not an external mail
				// client.
				Intent intent = new Intent(AboutActivity.this, SendMailActivity.class);
				startActivity(intent);


			}
		});
		//-- END 初始化联系我们块

		//-- START 初始化法律与规定快
		//Terms & conditions 条款与条件
		this.termsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Simplified Chinese locales get the CN agreement page and every other locale gets
				// the EN one. Passing true asks for the device id and language to be appended.
				startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?MyApplication.RBCHAT_REGISTER_AGREEMENT_CN_URL
								:MyApplication.RBCHAT_REGISTER_AGREEMENT_EN_URL
						, $$(R.string.main_about_terms_conditions)
						,true);
			}
		});
		//Privacy policy 隐私政策
		this.privacyBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?MyApplication.RBCHAT_PRIVACY_CN_URL
								:MyApplication.RBCHAT_PRIVACY_EN_URL
						, $$(R.string.main_about_privacy_policy)
						,true);
			}
		});
		//-- END 初始化法律与规定快

		//-- START 初始化版权说明块
		//Official website 官方网站
		this.websiteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passing false opens the site URL as it stands, with no device info appended.
				startWebAcvitity(MyApplication.RBCHAT_OFFICAL_WEBSITE, $$(R.string.main_about_official_website), false);
			}
		});
		//-- END 初始化版权说明块
		//-- START 初始化友情链接块
		//facebook
		this.facebookBtn.setOnClickListener(shareOnClickListener);
		//twitter
		this.twitterBtn.setOnClickListener(shareOnClickListener);
		//tumblr
		this.tumblrBtn.setOnClickListener(shareOnClickListener);
	}
	/**
	 *
	 * @param url
	 * @param title
	 * @param needAppendDeviceInfo 决定url是否需要在后面加上设备id和语言，false：不加，true：加
	 */
	private void startWebAcvitity(String url, String title, boolean needAppendDeviceInfo)
	{
		// IntentFactory builds the web screen intent from this context, the URL, the title and the
		// append flag, and it is started on top of this screen.
		this.startActivity(IntentFactory.createCommonWebActivity2Intent(this,
				url,title, needAppendDeviceInfo));
	}

	/**
	 * Empty, but still called as the last step of onCreate.
	 */
	private void initDatas()
	{
	}
}
