/*
 * Builds a Context whose resources use a chosen locale, or the device's first preferred locale
 * when none is given.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    /**
     * An empty or null language selects the system locale; otherwise the whole string becomes the
     * locale's language. On Android N and above the returned context is a new configuration
     * context that the caller must use; below N the existing resources are updated in place and
     * the same context comes back.
     */
    public static Context attachBaseContext(Context context, String language)
    {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        Locale selectLanguage ;
        if(TextUtils.isEmpty(language)){
            selectLanguage = getSystemFirstLanguage();
        }else {
            selectLanguage = new Locale(language);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            config.setLocale(selectLanguage);
            context = context.createConfigurationContext(config);
        }
        else
        {
            config.locale = selectLanguage;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return context;
    }

    /**
     * Reads the first entry of the default locale list on N and above, and the JVM default locale
     * before that.
     */
    private static Locale getSystemFirstLanguage(){
        Locale locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = LocaleList.getDefault().get(0);
        }
        else
        {
            locale = Locale.getDefault();
        }
        return locale;
    }
}
