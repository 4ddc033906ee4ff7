/*
 * Applies the app-wide night mode from a mode string and adjusts the activity navigation bar's
 * icon style and colour.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.renvovan.rainbowchat.R;

public class ThemeHelper {

    public static final String DARK_MODE = "dark";
    public static final String LIGHT_MODE = "light";
    public static final String DEFAULT_MODE = "default";

    /**
     * mode must be non-null, since switching on a string calls its hashCode. Any value other than
     * dark or light, including DEFAULT_MODE, follows the system setting on Android Q and above and
     * falls back to battery-saver-driven night mode below Q.
     */
    public static void applyTheme(String mode) {
        switch (mode) {
            case DARK_MODE:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case LIGHT_MODE:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
        }
    }


    public static void setLightNavigationBar(Activity activity, boolean lightNavigationBar) {
        // Reads the current flags first so that only the light-navigation-bar bit changes and
        // every other flag is kept.
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (lightNavigationBar) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public static void setNavbarColor(Activity activity) {

        Window window = activity.getWindow();

        // The window must draw system bar backgrounds for the navigation bar colour set next to
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(activity,R.color.rb_common_dark_gray));

    }



}
