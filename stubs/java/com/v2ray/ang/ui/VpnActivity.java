// Stand-in for com.v2ray.ang.ui.VpnActivity, the screen of another program (the v2rayNG VPN
// client). It is not rebuilt: this plain screen only shows its name.
package com.v2ray.ang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

public class VpnActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(R.string.libs_vpn_activity_name);
		setContentView(name);
	}
}
