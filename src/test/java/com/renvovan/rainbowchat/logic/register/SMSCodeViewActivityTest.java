/*
 * Runs sign-up by phone from start to finish. It goes from the welcome screen's register button to
 * the phone form and sends a code. It then reads that code back from the Store for the same phone,
 * enters it on SMSCodeViewActivity and fills the register form through helpers of
 * EmailVerificationViewActivityTest. Finally it checks that the Store holds an account with that
 * nickname and phone, and waits for ImServer to report the new uid online.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import org.junit.Test;

/** Register with a code sent by SMS. */
public class SMSCodeViewActivityTest extends JobTestBase
{
	@Test
	public void registerWithSmsCodeLogsInTheNewAccount()
	{
		// The nanosecond clock modulo 10^10 keeps at most its last ten digits, e.g.
		// 123456789012345 % 10000000000 = 6789012345, so separate runs are unlikely to register
		// the same number.
		String phone = String.valueOf(System.nanoTime() % 10000000000L);
		launch();
		next(WelcomeActivity.class).findViewById(R.id.welcome_registerBtn).performClick();
		PhoneCodeActivity form = next(PhoneCodeActivity.class);
		((TextView) form.findViewById(R.id.etPhone)).setText(phone);
		form.findViewById(R.id.btnSend).performClick();
		SMSCodeViewActivity verify = next(SMSCodeViewActivity.class);
		EmailVerificationViewActivityTest.typeCode(verify, Store.get().lastCode(phone));
		EmailVerificationViewActivityTest.fillRegisterForm("gina", "secret6");

		Store.User gina = Store.get().find(phone);
		assertEquals("gina", gina.nickname);
		assertEquals(phone, gina.phone);
		waitFor("IM login", () -> ImServer.isOnline(gina.uid));
	}
}
