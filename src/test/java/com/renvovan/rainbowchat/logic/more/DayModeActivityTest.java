package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatDelegate;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

/** Night mode: the switch turns the whole app dark and back, and returns to the main screen. */
public class DayModeActivityTest extends SettingsJobTest
{
	/** Forgets the open screens, so the mode change recreates none (in Robolectric that can loop). */
	private static void forgetScreens() throws Exception
	{
		Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		delegates.setAccessible(true);
		((Collection<?>) delegates.get(null)).clear();
	}

	@Test
	public void nightModeSwitchesTheAppAndIsKept() throws Exception
	{
		DayModeActivity day = open(DayModeActivity.class);
		forgetScreens();
		try
		{
			day.findViewById(R.id.switch_day_mode).performClick();
			assertTrue(PreferencesUtils.getBoolean(day, DayModeActivity.DAY_MODE));
			assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
			assertTrue(day.isFinishing());
			assertEquals(NavigationActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
		finally
		{
			forgetScreens();
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}
}
