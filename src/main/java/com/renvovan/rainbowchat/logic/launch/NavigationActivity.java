/*
 * Hosts the three main screens as fragments in one container and switches between them from a
 * bottom navigation bar; each fragment is added on first selection and then shown while the others
 * are hidden. The activity also subscribes to EventBus, and when an UpVersion event arrives it
 * compares the installed version with the server's update info and may show a non-cancelable
 * update dialog. Registered touch listeners receive every touch event before normal dispatch.
 * EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.next.easynavigation.view.EasyNavigationBar;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.language.util.MultiLanguageUtil;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.UpVersion;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.utils.BottomNavigationViewHelper;
import com.renvovan.rainbowchat.utils.GsonUtlils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录成功后的主界面，通过底部导航在聊天、通讯录、更多三个页面之间切换
 */
public class NavigationActivity extends ActivityRoot {

    private Context mContext = this;
    /**
     * Starts as a color resource ID; setNavigationBarBg overwrites it, and lineColor, with a
     * resolved color value.
     */
    private int bg_corlor = R.color.white;
    private int lineColor = R.color.white;


    private FragmentManager fm;
    private String[] tabText;
    private int[] normalIcon = {
            R.drawable.ic_btn_home_chat_24,
            R.drawable.ic_btn_home_contact_24,
            R.drawable.ic_btn_home_me_24,

    };
    private int[] selectIcon = {
            R.drawable.ic_btn_home_chated_24,
            R.drawable.ic_btn_home_contacted_24,
            R.drawable.ic_btn_home_med_24,
    };
    /**
     * Holds exactly three fragments in tab order (index 0, 1, 2), filled once by initFragments;
     * the menu listener and showFragment both index into it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each menu ID maps to a fixed index; adding first puts the fragment in the container
            // before showFragment shows it and hides the other two.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    addFragment(fragments.get(0));
                    showFragment(0);
                    return true;
                case R.id.navigation_project:
                    addFragment(fragments.get(1));
                    showFragment(1);
                    return true;
                case R.id.navigation_system:
                    addFragment(fragments.get(2));
                    showFragment(2);
                    return true;
            }
            return false;
        }
    };


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Only the uiMode of the incoming override survives; every other field is replaced by
            // the base context's configuration, so the override can switch night mode without also
            // replacing the locale or other settings held by the base.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private EasyNavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);


        this.tabText = new String[]{getString(R.string.portal_activity_news), getString(R.string.portal_activity_partner), getString(R.string.portal_activity_more)};

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);

        //设置状态选择及文字状态颜色
        Resources resource = (Resources) getResources();
        ColorStateList csl = resource.getColorStateList(R.color.navigation_menu_item_color);
        navigation.setItemTextColor(csl);
        navigation.setItemIconTintList(csl);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        fm = getSupportFragmentManager();
        // After a restore, the fragment manager re-creates the old fragments inside the container
        // while initFragments builds fresh instances; removing the restored ones first keeps two
        // copies of a screen from stacking in the same container.
        if (savedInstanceState != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fm.getFragments()) {
                if (f.getId() == R.id.fragment_container) {
                    ft.remove(f);
                }
            }
            ft.commit();
        }
        initFragments();
        Log.e("TAG", "onCreate: "+fragments.size()+"-----"+fragments.get(0).toString());
        // The first tab is shown on every creation, whichever tab was selected before a restore.
        addFragment(fragments.get(0));
        showFragment(0);

        goHomeOnBackPressed = true;

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(UpVersion msg) {
        Log.e("TAG", "onErrorResponse: " + msg + "-------" + getAppVersion(mContext));
        // Only the message payload is handed on; a null event is ignored.
        if (msg != null) checkVersion(msg.message);
    }

    /**
     * True while an update dialog is pending, so repeated UpVersion events do not stack dialogs;
     * it is cleared only when the user taps the update button, which is the only way out of the
     * non-cancelable dialog.
     */
    boolean isCheck = false;

    public void checkVersion(String mobdata) {

        // The same JSON is parsed into two types: the first supplies the version code, file size,
        // URL and update flag, the second only the description text.
        final AutoUpdateInfoFromServer autoUpdateDIF2010 = GsonUtlils.json2b(mobdata, AutoUpdateInfoFromServer.class);
        AutoUpdateDaemon autoUpdateDIF2011 = new Gson().fromJson(mobdata, AutoUpdateDaemon.class);
        int oldVer = 0;
        try {
            oldVer = MyApplication.getInstance2().getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to a stock description when the server sends none.
        String versionContent = "";
        if (autoUpdateDIF2011.getVersionContent() != null) {
            versionContent = autoUpdateDIF2011.getVersionContent();
        } else {
            versionContent = getResources().getString(R.string.login_form_have_latest_version_descrption);
        }


        // The dialog needs all three conditions: the installed version differs from the server's
        // latest code, the server sets needUpdate, and no dialog is pending; for example installed
        // 120 against server 121 with needUpdate true shows it, while 120 against 120 shows
        // nothing whatever the flag says.
        if (!getAppVersion(this).equals(autoUpdateDIF2010.getLatestClientAPKVercionCode())) {
            if (autoUpdateDIF2010.isNeedUpdate()) {
                if (!isCheck) {
                    isCheck = true;
                    (new AlertDialog.Builder(mContext))
                            .setCancelable(false)
                            .setTitle(mContext.getString(R.string.login_form_have_latest_version))
                            .setMessage(versionContent)
                            .setPositiveButton(mContext.getString(R.string.login_form_have_latest_version_update_now),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (NavigationActivity.this != null) {
                                                // The download is built from the server's latest
                                                // version code, file size and URL; any exception
                                                // thrown while starting it is reported with an error
                                                // toast instead of ending the activity.
                                                AutoUpdateDaemon ad = new AutoUpdateDaemon(NavigationActivity.this,
                                                        autoUpdateDIF2010.getLatestClientAPKVercionCode(),
                                                        autoUpdateDIF2010.getLatestClientAPKFileSize(),
                                                        autoUpdateDIF2010.getLatestClientAPKURL());

                                                isCheck = false;
                                                try {
                                                    ad.doUpdate();
                                                } catch (Exception e) {
                                                    WidgetUtils.showToast(mContext, mContext.getString(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
                                                }
                                            }
                                        }
                                    }
                            )
                            .show();
                }
            }
        }
    }

    /**
     * Reads the installed version code from the package manager and returns it as a string; it
     * stays 0 if the lookup fails, and when ClientCoreSDK.DEBUG is set the first four characters
     * are dropped, so 12345678 becomes "5678".
     */
    public static String getAppVersion(Context context) {
        long version_code = 0;
        // Below Android P the int versionCode field is read; from P on getLongVersionCode is used,
        // which also carries the major version in its high 32 bits.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            final PackageManager packageManager = context.getPackageManager();//getPackageManager
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version_code = packInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            final PackageManager packageManager = context.getPackageManager();//getPackageManager
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version_code = packInfo.getLongVersionCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //内部版本用来联调尾号前四位去掉
        return ClientCoreSDK.DEBUG == true ? String.valueOf(version_code).substring(4) : version_code + "";
    }

    private void initFragments() {
        // Filling only when empty keeps repeated calls from appending duplicates.
        if (fragments.size() == 0) {
            fragments.add(AlarmsActivity.newInstance());
            fragments.add(FriendsListActivity.newInstance());
            fragments.add(MoreActivity.newInstance());
        }
    }

    private void addFragment(Fragment fragment) {
        // Each add and each show or hide is its own transaction committed asynchronously; the
        // isAdded check keeps a fragment from being added to the container a second time.
        if (!fragment.isAdded()) {
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    private void showFragment(int index) {
        // One transaction per fragment: for index 1 this hides fragment 0, shows fragment 1 and
        // hides fragment 2.
        for (int i = 0; i < fragments.size(); i++) {
            if (index == i) {
                fm.beginTransaction().show(fragments.get(index)).commit();
            } else {
                fm.beginTransaction().hide(fragments.get(i)).commit();
            }
        }
    }

    private void setNavigationBarBg(){
        // The "day_mode" preference selects the bg_navigathion color when true and white
        // otherwise.
        if(PreferencesUtils.getBoolean(this,"day_mode")) {
            bg_corlor = getResources().getColor(R.color.bg_navigathion);
            lineColor = getResources().getColor(R.color.bg_navigathion);
        }else {
            bg_corlor = Color.WHITE;
            lineColor = Color.WHITE;
        }

    }

    public void changeAppLanguage() {
        // The stored language name becomes a Locale and is written into the shared Resources
        // configuration in place; strings loaded after this call use it, while views already on
        // screen keep their text.
        String sta = MultiLanguageUtil.getInstance().getLanguageName(this);
        Locale myLocale = new Locale(sta);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.locale = myLocale;
        res.updateConfiguration(configuration, dm);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public EasyNavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * Lets other components observe raw touch events on this activity without consuming them.
     */
    public interface MyTouchListener{
        void onTouchEvent(MotionEvent event);
    }

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    /**
     * The same listener can be added twice and is then called twice per event;
     * unRegisterMyTouchListener removes one occurrence per call.
     */
    public void registerMyTouchListener(MyTouchListener listener){
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener){
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Listeners are notified before the normal dispatch and return nothing, so they cannot
        // stop the event from reaching the view hierarchy.
        for (MyTouchListener listener : myTouchListeners){
            listener.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed activity stops receiving
        // UpVersion events.
        EventBus.getDefault().unregister(this);
    }
}
