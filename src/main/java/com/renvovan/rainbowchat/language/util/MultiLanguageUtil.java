/*
 * The saved choice lives under one SharedPreferences key. getSavedLanguage reads it,
 * getLanguageName and attachBaseContext build on it, and updateLanguage writes it and then posts
 * OnChangeLanguageEvent. The instance has no fields, so the lazy singleton only shares methods.
 */
package com.renvovan.rainbowchat.language.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renvovan.rainbowchat.utils.LanguageUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 应用内语言：用户选的语言（保存在SharedPreferences中），未选时跟随系统.
 */
public class MultiLanguageUtil
{
	private final static String KEY_LANGUAGE = "__app_language__";
	private static MultiLanguageUtil instance;

	public static synchronized MultiLanguageUtil getInstance()
	{
		if(instance == null)
			instance = new MultiLanguageUtil();
		return instance;
	}

	/** Activity的attachBaseContext中使用：返回带上所选语言的context */
	public static Context attachBaseContext(Context context)
	{
		// Passes null on to LanguageUtil when nothing has been saved yet.
		return LanguageUtil.attachBaseContext(context, getInstance().getSavedLanguage(context));
	}

	/** 当前使用的语言代码（如"en"、"zh"） */
	public String getLanguageName(Context context)
	{
		String lang = getSavedLanguage(context);
		// Both null and "" fall back to the system locale, so an empty saved value on a German
		// device gives "de".
		return TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
	}

	/**
	 * 切换语言（语言设置界面用）：保存并发出OnChangeLanguageEvent，打开着的界面据此重建.
	 *
	 * @param language 语言代码，null或""表示跟随系统
	 */
	public void updateLanguage(Context context, String language)
	{
		// commit writes synchronously, so the event is posted only after the new value is stored,
		// and rebuilt screens read the new language.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).commit();
		EventBus.getDefault().post(new OnChangeLanguageEvent());
	}

	private String getSavedLanguage(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, null);
	}
}
