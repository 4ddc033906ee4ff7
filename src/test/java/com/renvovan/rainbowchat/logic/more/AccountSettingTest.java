/*
 * Tests the account screen reached from the "me" tab. A mail address and a phone are bound through
 * a code screen, with the code read back from Store. A three-month self-destruction period is
 * picked; Store must save it and the screen must show it, also when opened again. Destroying the
 * account must restart the app, mark the user destroyed in Store and show an account error dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.DateUtils;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screen: bind a mail address and a phone, self-destruction period, destroy now. */
public class AccountSettingTest extends JobTestBase
{
	/** Logs in and opens the account screen from the "me" tab. */
	static NavigationActivity meTab(Store.User user)
	{
		// Logs in with the password kept in the user record itself.
		NavigationActivity main = logIn(user, user.psw);
		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_system);
		// Idling lets the tab switch finish, so the "me" tab's views can be found and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static AccountSetting openAccount(Store.User user)
	{
		meTab(user).findViewById(R.id.setting).performClick();
		return next(AccountSetting.class);
	}

	/**
	 * Fills the code field with the last code Store issued for target, which must be the exact
	 * string typed into the form.
	 */
	private static void typeCode(android.app.Activity screen, String target)
	{
		((TextView) screen.findViewById(R.id.widget_sms_code_input)).setText(Store.get().lastCode(target));
	}

	@Test
	public void bindAMailAddress()
	{
		Store.User user = newUser("hank", "secret7");
		// Built from the uid, so the address differs for each user.
		String mail = "new" + user.uid + "@mail.example";
		openAccount(user).findViewById(R.id.email).performClick();
		BindEmailActivity form = next(BindEmailActivity.class);
		((TextView) form.findViewById(R.id.et_email)).setText(mail);
		form.findViewById(R.id.btnSend).performClick();
		typeCode(next(BindEmaliCodeActivity.class), mail);

		BindEmaliSuccessActivity done = next(BindEmaliSuccessActivity.class);
		// Store already holds the new address by the time the success screen appears.
		assertEquals(mail, Store.get().user(user.uid).mail);
		((TextView) done.findViewById(R.id.etPhone)).setText(mail);
		done.findViewById(R.id.tv_complete).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void bindAPhone()
	{
		Store.User user = newUser("ivy", "secret8");
		String phone = "555" + user.uid;
		openAccount(user).findViewById(R.id.set_phone).performClick();
		BindPhoneActivity form = next(BindPhoneActivity.class);
		((TextView) form.findViewById(R.id.etPhone)).setText(phone);
		form.findViewById(R.id.btnSend).performClick();
		typeCode(next(BindPhoneCodeActivity.class), phone);

		BindPhoneSuccessActivity done = next(BindPhoneSuccessActivity.class);
		assertEquals(phone, Store.get().user(user.uid).phone);
		((TextView) done.findViewById(R.id.etPhone)).setText(phone);
		done.findViewById(R.id.tv_complete).performClick();
		assertTrue(done.isFinishing());
		// A freshly built account screen must show the bound number.
		AccountSetting back = Robolectric.buildActivity(AccountSetting.class).setup().get();
		assertEquals(phone, ((TextView) back.findViewById(R.id.myPhoneNum)).getText().toString());
	}

	@Test
	public void selfDestructionPeriodIsSavedAndShown()
	{
		Store.User user = newUser("jack", "secret9");
		NavigationActivity main = meTab(user);
		main.findViewById(R.id.setting).performClick();
		AccountSetting account = next(AccountSetting.class);
		account.findViewById(R.id.account_self_destruction).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_three_months).performClick();

		// The expected stored value is DateUtils.dataOne("3"), polled until Store's
		// destructionTime equals it.
		waitFor("the period saved", () -> DateUtils.dataOne("3").equals(Store.get().user(user.uid).destructionTime));
		waitFor("the period shown", () -> account.getString(R.string.month_c).equals(
				((TextView) account.findViewById(R.id.set_month)).getText().toString()));
		// opened again, the screen asks the server for the saved period
		main.findViewById(R.id.setting).performClick();
		AccountSetting again = next(AccountSetting.class);
		// Compared with the month_c text; the freshly opened screen gets it only once its server
		// reply arrives.
		waitFor("the saved period shown", () -> account.getString(R.string.month_c).equals(
				((TextView) again.findViewById(R.id.set_month)).getText().toString()));
	}

	@Test
	public void destroyNowThenLoginIsRefused()
	{
		Store.User user = newUser("kate", "secret0");
		openAccount(user).findViewById(R.id.btn_destroy_account).performClick();
		// Confirming destroys the account now.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The app restarts at AppStart; the destroyed flag in Store is checked after that.
		next(AppStart.class);
		assertTrue(Store.get().find(user.mail).destroyed);
		dialogSaying(R.string.account_exception);
	}
}
