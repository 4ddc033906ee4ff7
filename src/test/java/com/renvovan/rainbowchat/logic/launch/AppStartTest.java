/*
 * Launches the app twice in one test. The first launch shows the welcome screen, whose login
 * button leads to the login screen; the second launch goes straight to login, so the first run
 * must be remembered between launches.
 */
package com.renvovan.rainbowchat.logic.launch;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;

import org.junit.Test;

/** Start: a first run shows the welcome screen, later starts the login screen. */
public class AppStartTest extends JobTestBase
{
	@Test
	public void firstRunWelcomesThenLoginFollows()
	{
		launch();
		WelcomeActivity welcome = next(WelcomeActivity.class);
		welcome.findViewById(R.id.welcome_loginBtn).performClick();
		next(LoginActivity.class);

		launch();
		next(LoginActivity.class);
	}
}
