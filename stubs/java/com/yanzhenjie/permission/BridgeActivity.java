// Stand-in for the bridge screen of com.yanzhenjie:permission (no registry serves it): an invisible
// activity that brings up the system permission prompt, or the notification settings page, and
// hands the outcome back to the pending AndPermission request.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class BridgeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	static final String KEY_PERMISSIONS = "permissions";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
		if (permissions != null)
			ActivityCompat.requestPermissions(this, permissions, 1);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()), 1);
		else
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
					, Uri.fromParts("package", getPackageName(), null)), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		finishAndReport();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		finishAndReport();
	}

	private void finishAndReport()
	{
		finish();
		AndPermission.Request<?> request = AndPermission.pending;
		AndPermission.pending = null;
		if (request != null)
			request.dispatch();
	}
}
