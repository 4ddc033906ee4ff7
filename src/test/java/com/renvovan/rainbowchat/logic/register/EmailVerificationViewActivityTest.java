/*
 * Checks the mail-code flows from the first screen: registering a new account with a mailed code,
 * logging in with one, and having a wrong code refused. requestCode sends a code to an address,
 * and typeCode fills the code input, which is enough to submit it, since the tests click nothing
 * after it. The sent code is read back from the Store by address, and a successful flow must log
 * in to the IM server. The helpers that fill the register form and type the code are
 * package-visible for other register tests.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register and log in with a code sent by mail; a wrong code is refused. */
public class EmailVerificationViewActivityTest extends JobTestBase
{
	/** Types the mail address and asks for a code; gives the code screen. */
	private static EmailVerificationViewActivity requestCode(EmailCodeActivity form, String mail)
	{
		((TextView) form.findViewById(R.id.etEmail)).setText(mail);
		// The send button stays disabled until the typed address is accepted, so the test waits
		// before clicking it.
		waitFor("send to enable", () -> form.findViewById(R.id.btnSend).isEnabled());
		form.findViewById(R.id.btnSend).performClick();
		return next(EmailVerificationViewActivity.class);
	}

	/** Fills the register form and submits it; gives the main screen the app logs in to. */
	static NavigationActivity fillRegisterForm(String nick, String psw)
	{
		RegisterActivity form = next(RegisterActivity.class);
		((TextView) form.findViewById(R.id.resigter_form_nicknameEdit)).setText(nick);
		((TextView) form.findViewById(R.id.register_form_passwordEdit)).setText(psw);
		((TextView) form.findViewById(R.id.register_form_conformPswEdit)).setText(psw);
		// The register form is submitted with its agreement box ticked.
		form.findViewById(R.id.register_form_agreeLisenseCb).performClick();
		form.findViewById(R.id.register_form_submitBtn).performClick();
		// A successful registration logs in and opens the main screen, which is returned.
		return next(NavigationActivity.class);
	}

	static void typeCode(Activity screen, String code)
	{
		((TextView) screen.findViewById(R.id.widget_sms_code_input)).setText(code);
	}

	@Test
	public void registerWithMailCodeLogsInTheNewAccount()
	{
		// nanoTime makes the address unique, so no earlier registration in the Store owns it.
		String mail = "dora" + System.nanoTime() + "@mail.example";
		launch();
		next(WelcomeActivity.class).findViewById(R.id.welcome_registerBtn).performClick();
		// Registration starts on the phone-code screen; tvRegister switches it to the mail-code
		// form.
		next(PhoneCodeActivity.class).findViewById(R.id.tvRegister).performClick();
		EmailVerificationViewActivity verify = requestCode(next(EmailCodeActivity.class), mail);
		typeCode(verify, Store.get().lastCode(mail));
		fillRegisterForm("dora", "secret9");

		// The account is looked up by mail to check the nickname and password from the form.
		Store.User dora = Store.get().find(mail);
		assertEquals("dora", dora.nickname);
		assertEquals("secret9", dora.psw);
		// Registration is complete only when the new uid is online on the IM server.
		waitFor("IM login", () -> ImServer.isOnline(dora.uid));
	}

	@Test
	public void logInWithMailCode()
	{
		Store.User user = newUser("erin", "secret4");
		launch();
		next(WelcomeActivity.class).findViewById(R.id.welcome_loginBtn).performClick();
		next(LoginActivity.class).findViewById(R.id.tvLoginByEmail).performClick();
		EmailVerificationViewActivity verify = requestCode(next(EmailCodeActivity.class), user.mail);
		typeCode(verify, Store.get().lastCode(user.mail));

		next(NavigationActivity.class);
		waitFor("IM login", () -> ImServer.isOnline(user.uid));
	}

	@Test
	public void wrongCodeIsRefused()
	{
		Store.User user = newUser("fred", "secret5");
		launch();
		next(WelcomeActivity.class).findViewById(R.id.welcome_loginBtn).performClick();
		next(LoginActivity.class).findViewById(R.id.tvLoginByEmail).performClick();
		EmailVerificationViewActivity verify = requestCode(next(EmailCodeActivity.class), user.mail);
		String code = Store.get().lastCode(user.mail);
		// Picks a code that differs from the sent one: "111111" when the sent code is "000000",
		// otherwise "000000".
		typeCode(verify, code.equals("000000") ? "111111" : "000000");

		// The refusal is an alert dialog whose message must read "Wrong verification code"; the
		// check waits until it appears.
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Wrong verification code".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// No screen may be started after a refused code.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
