// Stand-in for com.yanzhenjie.permission.AndPermission of com.yanzhenjie:permission (no registry
// serves it): asks for runtime permissions, or for the notification switch, through the Android
// API (BridgeActivity brings up the system prompt or settings page) and reports granted or denied.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission
{
	/** The request whose prompt is on screen; BridgeActivity reports back to it. */
	static Request<?> pending;

	public static Option with(Activity activity)
	{
		return new Option(activity);
	}

	/** True when one of the denied permissions can no longer be asked for ("don't ask again"). */
	public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions)
	{
		for (String permission : deniedPermissions)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
				return true;
		}
		return false;
	}

	public static class Option
	{
		private final Activity activity;

		Option(Activity activity)
		{
			this.activity = activity;
		}

		public RuntimeOption runtime()
		{
			return new RuntimeOption(activity);
		}

		public NotifyOption notification()
		{
			return new NotifyOption(activity);
		}
	}

	public static class RuntimeOption
	{
		private final Activity activity;

		RuntimeOption(Activity activity)
		{
			this.activity = activity;
		}

		public Request<List<String>> permission(String... permissions)
		{
			return new Request<>(activity, permissions);
		}

		public Setting setting()
		{
			return new Setting(activity);
		}
	}

	public static class NotifyOption
	{
		private final Activity activity;

		NotifyOption(Activity activity)
		{
			this.activity = activity;
		}

		/** The notification switch of this app. */
		public Request<Void> permission()
		{
			return new Request<>(activity, null);
		}
	}

	/** This app's page in the system settings, where the user can grant permissions by hand. */
	public static class Setting
	{
		private final Activity activity;

		Setting(Activity activity)
		{
			this.activity = activity;
		}

		/**
		 * Always opens the standard app details page; AndPermission's settings page opens a phone
		 * maker's own permission screen instead on some makers' systems.
		 */
		public void start(int requestCode)
		{
			activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
					, Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
		}
	}

	/**
	 * A request for runtime permissions (data: the permissions) or for the notification switch
	 * (permissions null, data null).
	 */
	public static class Request<T> implements RequestExecutor
	{
		private final Activity activity;
		private final String[] permissions;
		private Rationale<T> rationale;
		private Action<T> grantedAction;
		private Action<T> deniedAction;

		Request(Activity activity, String[] permissions)
		{
			this.activity = activity;
			this.permissions = permissions;
		}

		public Request<T> rationale(Rationale<T> rationale)
		{
			this.rationale = rationale;
			return this;
		}

		public Request<T> onGranted(Action<T> granted)
		{
			this.grantedAction = granted;
			return this;
		}

		public Request<T> onDenied(Action<T> denied)
		{
			this.deniedAction = denied;
			return this;
		}

		/**
		 * Reports granted at once when nothing is missing. Otherwise the rationale is shown first
		 * when the system says so (the notification switch always has one), then the prompt.
		 */
		public void start()
		{
			List<String> denied = denied();
			if (denied.isEmpty())
			{
				dispatch();
				return;
			}
			boolean explain = permissions == null;
			for (String permission : denied)
				explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			if (rationale != null && explain)
				rationale.showRationale(activity, data(denied), this);
			else
				execute();
		}

		@Override
		public void execute()
		{
			pending = this;
			activity.startActivity(new Intent(activity, BridgeActivity.class)
					.putExtra(BridgeActivity.KEY_PERMISSIONS, permissions));
		}

		@Override
		public void cancel()
		{
			dispatch();
		}

		/** Checks again and calls onGranted with all permissions or onDenied with the denied ones. */
		void dispatch()
		{
			List<String> denied = denied();
			if (denied.isEmpty())
			{
				if (grantedAction != null)
					grantedAction.onAction(data(permissions == null ? null : Arrays.asList(permissions)));
			}
			else if (deniedAction != null)
				deniedAction.onAction(data(denied));
		}

		private List<String> denied()
		{
			List<String> denied = new ArrayList<>();
			if (permissions == null)
			{
				if (!NotificationManagerCompat.from(activity).areNotificationsEnabled())
					denied.add("notification");
				return denied;
			}
			for (String permission : permissions)
			{
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
					denied.add(permission);
			}
			return denied;
		}

		@SuppressWarnings("unchecked")
		private T data(List<String> list)
		{
			return permissions == null ? null : (T) list;
		}
	}
}
