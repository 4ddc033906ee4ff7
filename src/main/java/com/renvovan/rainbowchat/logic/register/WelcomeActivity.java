/*
 * Both buttons go through goOn. Login opens the login intent, and register opens PhoneCodeActivity
 * in its register type. goOn marks the first run as over, then starts the next screen and closes
 * this one.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.widget.ActivityRoot;

/**
 * The welcome screen: shown on the first run (AppStart) and when the login and register
 * screens go back. It goes on to log in, or to register with a phone number. Either way the
 * first run is over, so AppStart opens the login screen from then on.
 */
public class WelcomeActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.welcome_loginBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goOn(IntentFactory.createLoginIntent(WelcomeActivity.this));
			}
		});
		findViewById(R.id.welcome_registerBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The type extra selects PhoneCodeActivity's register type.
				goOn(new Intent(WelcomeActivity.this, PhoneCodeActivity.class)
						.putExtra(PhoneCodeActivity.INTENT_KEY_TYPE, PhoneCodeActivity.INTENT_KEY_TYPE_REGISTER));
			}
		});
	}

	private void goOn(Intent intent)
	{
		// commit writes synchronously, so isFirstIn is already false in AppStart's preferences
		// before the next screen starts. Finishing afterwards means Back on that screen does not
		// return here.
		getSharedPreferences(AppStart.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(intent);
		finish();
	}
}
