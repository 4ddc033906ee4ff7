package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.standin.ServerStandIn;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Jobs run through the app as it joins itself: MyApplication from the manifest, the screens the
 * app starts, and the server stand-in on 127.0.0.1 in this JVM (surefire sets rainbowchat.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		ServerStandIn.start("127.0.0.1");
	}

	@Before
	public void grantStorage()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	@After
	public void closeIm()
	{
		ClientCoreSDK.getInstance().release();
	}

	/** A new account in the stand-in, as registration would make it. */
	protected static Store.User newUser(String nick, String psw)
	{
		return Store.get().addUser(nick, psw, nick + "@mail.example", null, "1");
	}

	/** Runs the main looper (and its clock) until the condition holds; network work runs on threads. */
	protected static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Starts the launcher screen as the phone's launcher does. */
	protected static AppStart launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
		return Robolectric.buildActivity(AppStart.class, intent).setup().get();
	}

	/** Waits for the screen the app starts next and brings it up. */
	protected static <T extends Activity> T next(Class<T> type)
	{
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () ->
				(started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
						&& started[0].getComponent() != null
						&& started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
