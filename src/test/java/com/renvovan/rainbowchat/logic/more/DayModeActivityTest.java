/*
 * Checks that the night-mode switch stores the choice, sets the app-wide default night mode and
 * relaunches the main screen in dark colours. The test logs in, opens the day-mode screen directly
 * and empties AppCompat's list of live screens before clicking. After clicking it reads the stored
 * flag, the global mode and the colours of a row on the "me" tab. The finally block empties the
 * list again and sets the mode back to day, because the default night mode is static and would
 * otherwise carry into later tests.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collection;

/** Night mode: the switch turns the whole app dark, and returns to the main screen, dark. */
public class DayModeActivityTest extends SettingsJobTest
{
	/** Forgets the open screens, so the mode change recreates none (in Robolectric that can loop). */
	private static void forgetScreens() throws Exception
	{
		// The field is private and static, so it is opened by reflection and read with a null
		// receiver; the cast assumes it holds a Collection.
		Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		delegates.setAccessible(true);
		((Collection<?>) delegates.get(null)).clear();
	}

	@Test
	public void nightModeSwitchesTheAppAndIsKept() throws Exception
	{
		logIn(newUser("nina", "pw1234"), "pw1234");
		DayModeActivity day = open(DayModeActivity.class);
		// Called after the screen is built so the day-mode screen itself is dropped from the list
		// before the switch changes the mode.
		forgetScreens();
		try
		{
			day.findViewById(R.id.switch_day_mode).performClick();
			assertTrue(PreferencesUtils.getBoolean(day, DayModeActivity.DAY_MODE));
			assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
			// The switch also closes its own screen, and the next step expects a fresh main screen
			// to have been started.
			assertTrue(day.isFinishing());
			// the relaunched main screen is dark, its text light
			TextView row = meTab(next(NavigationActivity.class)).findViewById(R.id.setting);
			// The background is cast to ColorDrawable, so the row must be painted with a plain
			// colour; luminance below 0.1 means near black, and text above 0.6 means light.
			assertTrue(Color.luminance(((ColorDrawable) row.getBackground()).getColor()) < 0.1);
			assertTrue(Color.luminance(row.getCurrentTextColor()) > 0.6);
		}
		finally
		{
			// Emptied again before the reset so the change back to day mode recreates none of the
			// screens this test left open.
			forgetScreens();
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}
}
