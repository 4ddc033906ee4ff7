// Stand-in for com.yanzhenjie.permission.runtime.Permission of com.yanzhenjie:permission (no
// registry serves it): readable names for the permissions the app asks for.
package com.yanzhenjie.permission.runtime;

import android.Manifest;
import android.content.Context;

import com.renvovan.rainbowchat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permission
{
	public static List<String> transformText(Context context, String... permissions)
	{
		return transformText(context, Arrays.asList(permissions));
	}

	/** One name per permission group, each once; an unknown permission keeps its own name. */
	public static List<String> transformText(Context context, List<String> permissions)
	{
		List<String> names = new ArrayList<>();
		// Only camera, microphone, location and storage are named here and any other permission
		// keeps its raw string; AndPermission also names calendar, contacts, phone, sensors and
		// SMS.
		for (String permission : permissions)
		{
			String name;
			if (Manifest.permission.CAMERA.equals(permission))
				name = context.getString(R.string.libs_permission_name_camera);
			else if (Manifest.permission.RECORD_AUDIO.equals(permission))
				name = context.getString(R.string.libs_permission_name_microphone);
			else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission))
				name = context.getString(R.string.libs_permission_name_location);
			else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
					|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
				name = context.getString(R.string.libs_permission_name_storage);
			else
				name = permission;
			if (!names.contains(name))
				names.add(name);
		}
		return names;
	}
}
