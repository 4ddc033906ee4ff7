/*
 * Walks the app screen by screen from the launcher intent. Each screen runs for 500 ms of looper
 * time and is drawn to a PNG; then the next started activity is built from its intent, until none
 * starts. Files are numbered in order of arrival, e.g. 1-AppStart.png.
 */
package com.renvovan.rainbowchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the app in its host from the launcher intent, with the server stand-in
 * on 127.0.0.1, and writes a PNG of each screen it reaches to target/screens/. Not part of the
 * test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ServerStandIn.start("127.0.0.1");
		// the user allows storage when the splash asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
		Activity screen = Robolectric.buildActivity(AppStart.class, intent).setup().get();
		for (int n = 1; screen != null; n++)
		{
			// 500 ms of looper time lets layout and posted work settle before drawing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			save(screen, n);
			screen = null;
			// Up to 50 polls of 100 ms looper time each, about 5 s of app time; if no screen
			// starts in that span, screen stays null and the outer loop ends.
			for (int i = 0; i < 50 && screen == null; i++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Intents without a component are skipped, since no class can be built from them.
				if (next != null && next.getComponent() != null)
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				Thread.sleep(20);
			}
		}
		ServerStandIn.stop();
	}

	private static void save(Activity screen, int n) throws Exception
	{
		View root = screen.getWindow().getDecorView();
		// Measured and laid out at a fixed 1080 by 1920, so the view fills the bitmap created
		// below and every PNG has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs() does nothing when the folder exists, so every screen can call it.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png")))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + n + ": " + screen.getClass().getName());
	}
}
