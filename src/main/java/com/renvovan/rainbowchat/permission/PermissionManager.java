/*
 * Wraps runtime permission requests made through AndPermission and opens several system settings
 * screens. Each requestPermission_* wrapper fixes a permission set and, in most cases, supplies a
 * default denial observer that toasts the readable permission names. It then delegates to
 * requestPermission, which reports the granted or denied names to Observer callbacks and, when
 * asked, offers a dialog that leads to the app's settings. Other helpers request notification
 * access, the battery-optimization whitelist and vendor autostart pages chosen by Build.BRAND or
 * Build.MANUFACTURER. The only persisted state is a pair of preference flags; the methods start
 * activities or dialogs, so they need a live Activity.
 */
package com.renvovan.rainbowchat.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.AutostartSettingUtils;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 动态权限管理器。
 *
 */
public class PermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * Passed when launching the settings screen in setPermission, so the return from that screen
     * can be told apart in the activity's result callback.
     */
    private static final int REQUEST_CODE_SETTING = 7001;

    /**
     * 申请位置权限<br>
     *
     * @param activity 当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied 权限被拒绝取消时将要执行的方法
     */
    public static void requestPermission_LOCATION(final Activity activity
            , Observer onGranted, Observer onDenied) {
        // Both location permissions are asked for in one request, and the grant or denial is
        // reported for the pair together.
        String[] permissions = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        // A caller-supplied onDenied replaces the default toast completely. withPrompt is fixed at
        // true, so a permanent denial still offers the settings dialog.
        requestPermission(activity, onGranted, onDenied != null ? onDenied : new Observer() {
            @Override
            public void update(Observable Observation, Object explainMsg) {
                explainMsg = (List<String>)explainMsg;

                // 权限被拒绝取消时的提示信息
                String msg = MessageFormat.format(
                        activity.getResources().getString(R.string.rb_permission_fail_to_cancel)
                        , explainMsg);
                Log.w(TAG, "[动态权限onDenied]"+msg);
                WidgetUtils.showToastLong(activity, msg, WidgetUtils.ToastType.WARN);
            }
        }, true, permissions);
    }

    /**
     * 申请SD对文件读写权限<br>
     *
     * @param activity  当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied  权限被拒绝取消时将要执行的方法
     * @param withPrompt <true>表示在不动态权限直接报错时要提示用户到设置中设定此权限，否则不提示
     */
    public static void requestPermission_STORAGE(final Activity activity
            , Observer onGranted, Observer onDenied, boolean withPrompt) {
        String[] permissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Unlike the other wrappers, this passes onDenied and withPrompt straight through, so a
        // null onDenied means a denial produces no toast at all.
        requestPermission(activity, onGranted, onDenied, withPrompt, permissions);
    }

    /**
     * 申请摄像头和录音权限<br>
     *
     * @param activity 当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied 权限被拒绝取消时将要执行的方法
     */
    public static void requestPermission_CAMERA_$_RECORD_AUDIO(final Activity activity
            , Observer onGranted, Observer onDenied) {
        String[] permissions = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // Same default denial handling as the location wrapper, but for the camera and microphone
        // pair.
        requestPermission(activity, onGranted, onDenied != null ? onDenied : new Observer() {
            @Override
            public void update(Observable Observation, Object explainMsg) {
                explainMsg = (List<String>)explainMsg;

                // 权限被拒绝取消时的提示信息
                String msg = MessageFormat.format(
                        activity.getResources().getString(R.string.rb_permission_fail_to_cancel)
                        , explainMsg);
                Log.w(TAG, "[动态权限onDenied]"+msg);
                WidgetUtils.showToastLong(activity, msg, WidgetUtils.ToastType.WARN);
            }
        }, true, permissions);
    }

    /**
     * 申请摄像头权限<br>
     *
     * @param activity 当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied 权限被拒绝取消时将要执行的方法
     */
    public static void requestPermission_CARMERA(final Activity activity
            , Observer onGranted, Observer onDenied) {
        String[] permissions = new String[] {"android.permission.CAMERA"};
        // Camera only; the default denial toast and withPrompt=true match the other wrappers.
        requestPermission(activity, onGranted, onDenied != null ? onDenied : new Observer() {
            @Override
            public void update(Observable Observation, Object explainMsg) {
                explainMsg = (List<String>)explainMsg;

                // 权限被拒绝取消时的提示信息
                String msg = MessageFormat.format(
                        activity.getResources().getString(R.string.rb_permission_fail_to_cancel)
                        , explainMsg);
                Log.w(TAG, "[动态权限onDenied]"+msg);
                WidgetUtils.showToastLong(activity, msg, WidgetUtils.ToastType.WARN);
            }
        }, true, permissions);
    }

    /**
     * 申请忽略电池优化权限<br>
     *
     * @param activity 当前activity
     */
    public static void requestPermission_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS(final Activity activity) {
        // Opens the system whitelist request only when the app is not yet exempt, so calls made
        // after the user accepted do nothing.
        if (!isIgnoringBatteryOptimizations(activity)) {
            requestIgnoreBatteryOptimizations(activity);
        }
    }

    /**
     * 是否是三星手机<br>
     *
     */
    public static boolean isSamsung() {
        // BRAND is lowercased before comparing, so any letter case matches, and a null BRAND
        // yields false instead of throwing.
        if(Build.BRAND != null &&"samsung".equals(Build.BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }
    private static void goSamsungSetting(Activity activity) {
        try {
            // If launching the first package throws, the second is tried; an exception from the
            // second reaches the caller.
            showActivity("com.samsung.android.sm_cn",activity);
        } catch (Exception e) {
            showActivity("com.samsung.android.sm",activity);
        }
    }
    /**
     * 是否是VIVO手机<br>
     *
     */
    public static boolean isVIVO() {
        if(Build.BRAND != null &&"vivo".equals(Build.BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }
    private static void goVIVOSetting(Activity activity) {
        // Single target with no fallback; a launch failure reaches the caller.
        showActivity("com.iqoo.secure",activity);
    }
    /**
     * 是否是OPPO手机<br>
     *
     */
    public static boolean isOPPO() {
        if(Build.BRAND != null &&"oppo".equals(Build.BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }
    private static void goOPPOSetting(Activity activity) {
        try {
            // Four packages are tried in order, each only when the previous launch threw; a
            // failure of the last one reaches the caller.
            showActivity("com.coloros.phonemanager",activity);
        } catch (Exception e) {
            try {
                showActivity("com.oppo.safe",activity);
            } catch (Exception e1) {
                try {
                    showActivity("com.coloros.oppoguardelf",activity);
                } catch (Exception e2) {
                    showActivity("com.coloros.safecenter",activity);
                }
            }
        }
    }
    /**
     * 是否是小米手机<br>
     *
     */
    public static boolean isXiaomi() {
        if(Build.BRAND != null &&"xiaomi".equals(Build.BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }
    private static void goXiaomiSetting(Activity activity) {
        // Uses the explicit package-and-class overload, so a specific screen inside the package is
        // opened instead of its launcher entry.
        showActivity("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity",activity);
    }
    /**
     * 是否是华为手机<br>
     *
     */
    public static boolean isHuawei() {
        // The null check must come before toLowerCase; two brand strings are accepted.
        if(Build.BRAND == null){
            return false;
        }
        else if(Build.BRAND.toLowerCase().equals("huawei")||Build.BRAND.toLowerCase().equals("honor"))
            return true;
        else
            return false;
    }
    private static void goHuaweiSetting(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            // Branches run from the highest API level down, so the first match wins; for example,
            // SDK 27 is at least O but below P, so it takes the second branch.
            if (sdkInt >= Build.VERSION_CODES.P) {//9.0
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (sdkInt >= Build.VERSION_CODES.O) {//8.0
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
            } else if (sdkInt >= Build.VERSION_CODES.M) {//6.0
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity");
            }
            // Below LOLLIPOP the component stays null, leaving the intent without a target;
            // whatever startActivity throws is caught and dropped, so a failed launch here goes
            // unreported.
            intent.setComponent(componentName);
            activity.startActivity(intent);
        }catch (Exception e) {
        }
    }

    /**
     * 申请录音权限<br>
     *
     * @param activity 当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied 权限被拒绝取消时将要执行的方法
     */
    public static void requestPermission_RECORD_AUDIO(final Activity activity
            , Observer onGranted, Observer onDenied) {
        String[] permissions = new String[] {"android.permission.RECORD_AUDIO"};
        // Microphone only, with the same default denial toast and settings prompt as the other
        // wrappers.
        requestPermission(activity, onGranted, onDenied != null ? onDenied : new Observer() {
            @Override
            public void update(Observable Observation, Object explainMsg) {
                explainMsg = (List<String>)explainMsg;

                // 权限被拒绝取消时的提示信息
                String msg = MessageFormat.format(
                        activity.getResources().getString(R.string.rb_permission_fail_to_cancel)
                        , explainMsg);
                Log.w(TAG, "[动态权限onDenied]"+msg);
                WidgetUtils.showToastLong(activity, msg, WidgetUtils.ToastType.WARN);
            }
        }, true, permissions);
    }

    /**
     * 动态权限申请顶层方法。<br>
     *
     * @param activity 当前activity
     * @param onGranted 权限确保成功将要执行的方法
     * @param onDenied 权限被拒绝取消时将要执行的方法
     * @param withPrompt <true>表示在不动态权限直接报错时要提示用户到设置中设定此权限，否则不提示
     * @param permissionsName 需要申请的权限
     */
    public static void requestPermission(final Activity activity
            , final Observer onGranted
            , final Observer onDenied
            , final boolean withPrompt
            , String... permissionsName){
        // Readable names of the full request, captured once for the two log lines; each callback
        // works out its own names from the list the library hands it.
        final List<String> permissions = Permission.transformText(activity, permissionsName);

        // The library checks and requests the raw permission strings; RuntimeRationale handles the
        // explanation step before the system prompt is shown again.
        AndPermission.with(activity).runtime().permission(permissionsName)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissionsName) {
                        Log.i(TAG, "[动态权限onGranted]权限"+Arrays.toString(permissions.toArray())+"获取成功。");

                        // This local list shadows the outer one: the observer gets readable names
                        // of what the library reports as granted, with a null Observable.
                        List<String> permissions = Permission.transformText(activity, permissionsName);
                        if(onGranted != null) onGranted.update(null, permissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissionsName) {
                        Log.e(TAG, "[动态权限onDenied]权限"+Arrays.toString(permissions.toArray())+"获取失败！");

                        List<String> permissions = Permission.transformText(activity, permissionsName);
                        // The caller's observer runs before the optional settings dialog, so the
                        // default toast and the dialog can both appear for one denial.
                        if(onDenied != null) onDenied.update(null, permissions);

                        if(withPrompt) {
                            // 这些权限被用户总是拒绝时显示提示信息
                            if (AndPermission.hasAlwaysDeniedPermission(activity, permissionsName)) {
                                showSettingDialog(activity, permissionsName);
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * 动态权限授权失败时的提示弹出框.
     *
     * @param activity
     * @param permissionsName
     */
    public static void showSettingDialog(final Activity activity, List<String> permissionsName){
        List<String> permissionNames = Permission.transformText(activity, permissionsName);
        // The template takes the app name as its first argument and the readable permission list
        // as its second.
        String message = MessageFormat.format(
                            activity.getResources().getString(R.string.rb_permission_setting_content)
                            , ToolKits.getAppName(activity)
                            , permissionNames);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rb_permission_setting_title)
                .setMessage(message)
                .setPositiveButton(R.string.rb_permission_setting_btn_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission(activity);
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }
    /**
     * Set permissions.
     */
    public static void setPermission(Activity activity) {
        // Opens this app's permission settings through the library and tags the launch with
        // REQUEST_CODE_SETTING.
        AndPermission.with(activity)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    /**
     * 申请通知权限<br>
     *
     * @param activity 当前activity
     */
    public static void requestNotification(final Activity activity) {
        // Requests notification access; a grant is only logged, while a denial is logged and shown
        // as an error toast, with NotifyRationale handling the explanation step.
        AndPermission.with(activity)
                .notification()
                .permission()
                .rationale(new NotifyRationale())
                .onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        Log.i(TAG, "[动态权限onGranted]系统通知权限获取成功。");
                    }
                })
                .onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        String msg = activity.getResources().getString(R.string.rb_message_notification_fail);
                        Log.e(TAG, "[动态权限onDenied]"+msg);
                        WidgetUtils.showToastLong(activity, msg, WidgetUtils.ToastType.ERROR);
                    }
                })
                .start();
    }

    /**
     * 申请忽略电池优化（加入白名单）<br>
     *
     * @param activity 当前activity
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            // The flag is stored before the launch, so it is recorded even when the launch below
            // throws.
            SharePreferenceUtils.setFirstWHITELISTOpen("1");
            Log.e(TAG, "requestIgnoreBatteryOptimizations: "+activity.getPackageName());
            Intent intent = new
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The action needs a package: URI naming the app to exempt; without it the system does
            // not know which app is meant.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Launch failures, for example no activity handling the action, are printed and
            // swallowed, so the caller gets no sign of them.
            e.printStackTrace();
        }
    }

    /**
     * 弹窗提醒跳转设置自启（仅提示一次）<br>
     *
     * @param activity 当前activity
     */
    public static void setAutostartSetting(Activity activity) {
        // The dialog appears only while the stored flag reads true.
        if (PreferencesUtils.getBoolean(activity, "AutostartSetting")) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.general_prompt))
                    .setMessage(activity.getString(R.string.autostart_setting_title))
                    .setPositiveButton(activity.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AutostartSettingUtils.startToAutoStartSetting(activity);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.general_cancel), null)
                    .show();
            // The flag is cleared right after show(), before the user answers, so later calls skip
            // the dialog whichever button was pressed.
            PreferencesUtils.putBoolean(activity, "AutostartSetting", false);
        }
    }

    /**
     * 显示activity
     *
     * @param pkgName 包名
     */
    private static void showActivity(String pkgName, Activity activity) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; the go*Setting callers catch exceptions from this method to move on to their
        // next package.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        activity.startActivity(intent);
    }
    /**
     * 显示activity
     *
     * @param pkgName 、ClassName 包名、activity名
     */
    private static void showActivity(String pkgName,
                                     String activityDir,Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, activityDir));
        // NEW_TASK lets the other app's screen open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 是否忽略了电池优化<br>
     *
     * @param activity 当前activity
     */
    private static boolean isIgnoringBatteryOptimizations(Activity activity) {
        // Before API 23 there is no battery optimization, so it counts as already ignored; SDK 22
        // returns true without a query, while SDK 29 asks PowerManager, and a null PowerManager
        // leaves the result false.
        boolean isIgnoring = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (!isIgnoring && powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
        Log.e(TAG, "isIgnoringBatteryOptimizations: "+isIgnoring);
        return isIgnoring;
    }

    /**
     * 获取自启动设置页面<br>
     *
     * @param context 当前activity
     */
    public static Intent getAutostartSettingIntent(Context context) {
        String manufacturer = Build.MANUFACTURER;
        ComponentName componentName = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The manufacturer is lowercased to match the lower-case labels; any value not listed goes
        // to the default branch.
        switch (manufacturer.toLowerCase()) {
            case "xiaomi":
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
                break;
            case "samsung":
                componentName = new ComponentName("com.samsung.android.sm",
                        "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                break;
            case "huawei":
                componentName = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                break;
            case "meizu":
                componentName = new ComponentName("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity");
                break;
            case "oneplus":
                componentName = new ComponentName("com.oneplus.security",
                        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
                break;
            case "yulong":
            case "360":
                componentName = new ComponentName("com.yulong.android.coolsafe",
                        "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
                break;
            case "oppo":
                componentName = new ComponentName("com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                break;
            case "vivo":
                componentName = new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                break;
            case "letv":
                intent.setAction("com.letv.android.permissionautoboot");
            default:
                // The default branch opens the standard app details screen for this package
                // through a package URI.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
        }
        // Listed vendors get an explicit component with no action; in the default case
        // componentName is still null, so the intent is resolved by its action and data.
        intent.setComponent(componentName);
        return intent;
    }
}
