/*
 * Base for end-to-end tests under Robolectric. It starts one server per test class through
 * ServerStandIn, grants storage before each test, and tears down the IM connection and screens
 * after it. Helpers drive the app as a user does: launch() starts the launcher screen, next()
 * waits for and builds the screen the app starts, and logIn() walks the welcome and login screens
 * until ImServer sees the user. Peer opens a second IM connection that sends and records messages.
 * All waiting goes through waitFor(), which advances the main looper's clock while background
 * threads do network work.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.ServerStandIn;
import com.renvovan.standin.Store;
import com.selsatec.android.AppManager;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.android.event.ChatMessageEvent;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

import RSA.RSAEncrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Jobs run through the app as it joins itself: MyApplication from the manifest, the screens the
 * app starts, and the server stand-in on a loopback address in this JVM (rainbowchat.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		// A loopback address of this JVM's own, so that test runs side by side don't meet on the
		// stand-in's fixed ports; MyApplication reads it as it starts.
		if ("127.0.0.1".equals(System.getProperty("rainbowchat.server")))
			System.setProperty("rainbowchat.server", "127.0." + (1 + (int) (ProcessHandle.current().pid() % 250)) + "." + (2 + new java.util.Random().nextInt(250)));
		ServerStandIn.start(System.getProperty("rainbowchat.server"));
	}

	@Before
	public void grantStorage()
	{
		// Granted before each test, so screens that need storage find it allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	@After
	public void closeIm()
	{
		// Releasing the SDK first ends this test's IM connection before the next test logs in;
		// emptying the stack afterwards leaves AppManager with none of this test's screens.
		ClientCoreSDK.getInstance().release();
		// the screens of this test leave the window manager, so that the next test draws none of them
		for (Activity screen : AppManager.getAppManager().getActivityStack())
			if (screen.getWindow().getDecorView().isAttachedToWindow())
				screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
		AppManager.getAppManager().getActivityStack().clear();
	}

	/** A new account in the stand-in, as registration would make it. */
	protected static Store.User newUser(String nick, String psw)
	{
		Store.User user = Store.get().addUser(nick, psw, null, null, "1");
		// The uid in the address keeps each mail distinct even when two users share a nickname;
		// logIn() types this mail as the account name.
		user.mail = nick + user.uid + "@mail.example";
		return user;
	}

	/** Runs the main looper (and its clock) until the condition holds; network work runs on threads. */
	protected static void waitFor(String what, BooleanSupplier condition)
	{
		// The deadline is wall time, while each pass moves the looper clock by 100 ms, so app
		// timers run faster than the real clock while waiting.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives the network threads time to deliver before the condition is
			// checked again.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Starts the launcher screen as the phone's launcher does. */
	protected static AppStart launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
		// setup() runs create, start and resume, so the returned screen is live.
		return Robolectric.buildActivity(AppStart.class, intent).setup().get();
	}

	/** Logs in through the launcher, the welcome screen and the login form; gives the main screen. */
	protected static NavigationActivity logIn(Store.User user, String psw)
	{
		launch();
		// The welcome screen is built from the intent the launcher screen starts, and its login
		// button then opens the login form.
		next(WelcomeActivity.class).findViewById(R.id.welcome_loginBtn).performClick();
		return logIn(next(LoginActivity.class), user, psw);
	}

	/** Logs in on the login form; gives the main screen once the IM server sees the user. */
	protected static NavigationActivity logIn(LoginActivity login, Store.User user, String psw)
	{
		submit(login, user.mail, psw);
		NavigationActivity main = next(NavigationActivity.class);
		// Waits past the screen change until the IM server has the user online, so messages sent
		// next reach the app.
		waitFor("IM login", () -> ImServer.isOnline(user.uid));
		return main;
	}

	/** Types the account and password on the login form and submits it. */
	protected static void submit(LoginActivity login, String name, String psw)
	{
		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText(name);
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText(psw);
		// The click starts the login; its result shows later through next() or dialogSaying().
		login.findViewById(R.id.login_form_submigBtn).performClick();
	}

	/** Waits for an alert with this message and gives it. */
	protected static android.app.AlertDialog dialogSaying(int message)
	{
		String text = RuntimeEnvironment.getApplication().getString(message);
		// String.valueOf turns the dialog's CharSequence message into text for the comparison, and
		// makes a null message compare unequal.
		waitFor("\"" + text + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the screen the app starts next and brings it up. */
	protected static <T extends Activity> T next(Class<T> type)
	{
		// A one-slot array lets the lambda keep the intent it polled.
		Intent[] started = new Intent[1];
		// getNextStartedActivity() removes each intent it returns, so intents of other screens
		// polled while waiting are gone afterwards.
		waitFor(type.getSimpleName() + " to start", () ->
				(started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
						&& started[0].getComponent() != null
						&& started[0].getComponent().getClassName().equals(type.getName()));
		// The screen is built from the matched intent, so its extras reach it.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * The other party of a chat: a second IM connection made with the SDK stand-in. It shares the
	 * app's RSA key pair (RSAEncrypt is static in this JVM), so it re-sends its key before it sends.
	 */
	protected static class Peer implements ChatMessageEvent
	{
		public final Store.User user;
		/** What arrived: {typeu, from uid, decrypted data}. */
		public final List<Object[]> received = new CopyOnWriteArrayList<>();
		/**
		 * A separate ClientCoreSDK instance, apart from the app's getInstance(), so both
		 * connections run side by side in this JVM.
		 */
		private final ClientCoreSDK sdk = new ClientCoreSDK();

		public Peer(Store.User user)
		{
			this.user = user;
			// The token is set on the user before connect() presents it; the uid in it keeps each
			// peer's token distinct.
			user.token = "peer-" + user.uid;
			sdk.init(RuntimeEnvironment.getApplication());
			sdk.setChatMessageEvent(this);
			sdk.connect(user.uid, user.token);
			sdk.startReading();
			// The constructor blocks until ImServer lists the user online, so a new Peer can send
			// at once.
			waitFor(user.nickname + " online", () -> ImServer.isOnline(user.uid));
		}

		/** Sends plain data (encrypted for the server as the app does) with QoS. */
		public void send(String to, String data, int typeu)
		{
			// The key packet goes out on the same connection just before the data packet; both ask
			// for QoS.
			sdk.send(new Protocal(Protocal.DATA, user.uid, "0", RSAEncrypt.getClientDestMessage(RSAEncrypt.getClientPublicKey()), Protocal.genFingerPrint(), true, 99));
			// The data is encrypted with the server's message key through getClientDestMessage
			// before sending.
			sdk.send(new Protocal(Protocal.DATA, user.uid, to, RSAEncrypt.getClientDestMessage(data), Protocal.genFingerPrint(), true, typeu));
		}

		/** Waits for a message of this type and gives its data. */
		public String await(int typeu)
		{
			// A one-slot holder for the matched entry, written from inside the lambda.
			Object[][] hit = new Object[1][];
			waitFor(user.nickname + " to get typeu " + typeu, () -> {
				for (Object[] r : received)
					if ((Integer) r[0] == typeu) { hit[0] = r; return true; }
				return false;
			});
			// Removing the match means a second await() of the same type waits for a new message
			// instead of returning this one.
			received.remove(hit[0]);
			return (String) hit[0][2];
		}

		public void close()
		{
			sdk.release();
		}

		@Override
		public void onRecieveMessage(String fp, String from, String data, int typeu)
		{
			// Decrypted on arrival with the shared key pair, so await() hands back plain text;
			// received is a CopyOnWriteArrayList, so await() can scan it while entries are added.
			received.add(new Object[]{typeu, from, RSAEncrypt.getClientSrcMessage(data)});
		}

		@Override
		public void onErrorResponse(int errorCode, String errorMsg)
		{
			// On code 302 the error message is taken as the server's public key. A key pair is
			// made first if none exists, which shows as getClientPublicKey() throwing
			// NullPointerException. The client key is then sent again, encrypted with the new
			// server key.
			if (errorCode == 302)
			{
				try { RSAEncrypt.getClientPublicKey(); }
				catch (NullPointerException noKeyYet) { RSAEncrypt.produceRSAKey(); }
				RSAEncrypt.setServerMessagePublicKey(errorMsg);
				sdk.send(new Protocal(Protocal.DATA, user.uid, "0", RSAEncrypt.getClientDestMessage(RSAEncrypt.getClientPublicKey()), Protocal.genFingerPrint(), true, 99));
			}
		}
	}
}
