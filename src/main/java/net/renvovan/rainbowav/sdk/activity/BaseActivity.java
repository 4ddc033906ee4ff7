/*
 * Base activity that, on creation, gets the shared P2PController instance, starts its networking
 * with the application context, and sets the window title.
 */
package net.renvovan.rainbowav.sdk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvovan.rainbowchat.R;
import com.vc.core.P2PController;

public class BaseActivity extends AppCompatActivity {

	public static String TAG = BaseActivity.class.getSimpleName();
	// 核心业务逻辑类
	protected P2PController p2pController  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得核心业务逻辑类实例
		this.p2pController = P2PController.getInstance();
		// Runs on every creation of any subclass, and passes the application context, which
		// outlives this activity.
		this.p2pController.initNet(getApplicationContext());

		setTitle(getString(R.string.app_title));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
