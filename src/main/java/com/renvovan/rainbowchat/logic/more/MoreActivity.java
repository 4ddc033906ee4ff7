/*
 * Shows the signed-in user's own page: nickname, chat ID, avatar and VIP badge, a set of entries
 * that open other screens, a message-tone switch, logout, a version check and a "+" float menu for
 * adding friends or scanning a QR code. onCreate takes a snapshot of the local user from the IM
 * client manager and builds the avatar loader. onResume re-runs onCreate and then refreshDatas,
 * which fills the text views and shows the avatar. initViews must bind the views before
 * initListeners or refreshDatas use them. Results from the profile screen and the QR scanner come
 * back through onActivityResult, and the version check runs in a background task.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.activity.CaptureActivity;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.fragment.BaseFragment;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 我。
 */
public class MoreActivity extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MoreActivity";
    public boolean isNightMode;
    private TextView titleView;
    /**
     * Compared against the local user's vip field in initViews: "1" selects the VIP badge and "2"
     * the SVIP badge, and both also turn the nickname red.
     */
    public static final String VIP = "1";
    public static final String SVIP = "2";
    /**
     * Request code for UserActivity; onActivityResult matches it to redraw the avatar when that
     * screen returns RESULT_OK.
     */
    public final int REQUEST_CODE_FOR_GO_TO_USER_ACTIVITY = 1;
    // 当前用户自已的昵称相关控件
    private LinearLayout ll_all_down;
    private LinearLayout ll_setting;
    private LinearLayout ll_toast;
    private TextView nikeName;
    private TextView tv_userID;
    private Switch aSwitch;
    private Button msgToneBtn;
    private Button aboutUsBtn = null;
    private Button exitBtn = null;
    private Button helpBtn = null;
    private Button versionBtn = null;
    private CheckBox msgToneChkBox;
    private ViewGroup currentUserBtn;
    private ImageView viewlocalUserAvatar = null;
    private Button setting;
    private ImageView btn_govip;
    private Button more;
    private Button web;
    private Button my_cloud;
    private Button more_mall;
    private Button vip;
    private Button favorites;
    private Button c_service;
    private Button share;
    private Button help;
    private Button vpn;
    private ImageView my_qr;
    private SharedPreferences sharedPreferences;
    /**
     * 表示本地用户头像是否已从服务器获取过。
     */
    private boolean tryGetAvatarFromServer = false;
    /**
     * Avatar loader for the local user, rebuilt on every onCreate run; refreshDatas tells it
     * whether to try the server and then asks it to show the cached image.
     */
    private ShowUserAvatar showUserAvatarWrapper = null;

    /**
     * Local user snapshot taken in onCreate and read by initViews for the VIP badge; refreshDatas
     * and the click handlers fetch their own fresh copy instead.
     */
    private RosterElementEntity u;
    /**
     * Uid last stored by refreshDatas; the long-press copy and the logout comparison both read it.
     */
    private String userID = "";
    private CustomeTitleBar customeTitleBarResId;

    /**
     * Builds the fragment with no arguments; all of its state is loaded later from the
     * application's IM client manager.
     */
    public static Fragment newInstance() {
        MoreActivity fragment = new MoreActivity();
        return fragment;
    }

    /*
   * 右边悬浮菜单（加号所在的“+”）的相关定义
   * */
    private ImageView btnAdd;
    /**
     * Action ids stored on the menu items and switched on when an item is tapped; the list built
     * in _initFLoatMenu_forAddButton carries ids 1 and 4.
     */
    private final int FLOAT_MENU_ID_ADD_USER_FOR_ADD_BUTTON = 1;
    private final int FLOAT_MENU_ID_CREATE_GROUP_FOR_ADD_BUTTON = 2;
    private final int FLOAT_MENU_ID_ADD_USER_FOR_GB_BUTTON = 3;
    private final int FLOAT_MENU_ID_CREATE_GROUP_FOR_QR_BUTTON = 4;

    /**
     * Built in _initFLoatMenu_forAddButton and shown by the add button's click listener, so it has
     * to exist before the first tap on that button.
     */
    private FloatMenu floatMenu_forAddButton = null;

    /**
     * Left empty; views are bound in initViews, which receives the inflated root view.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected int setLayout() {
        // Every id looked up in initViews has to exist in this layout, or the later
        // setOnClickListener calls would hit a null view.
        return R.layout.main_more;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshToView(Object data) {

    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Returns null; this page reads its data straight from the IM client manager in
        // refreshDatas instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the first run the fragment's views may not be bound yet, so viewlocalUserAvatar can
        // still be null here; onResume calls this method again so the wrapper picks up the bound
        // image view.
        u = MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo();
        if (u != null) {
            showUserAvatarWrapper = new ShowUserAvatar(getActivity(), u.getUser_uid(), viewlocalUserAvatar, true, 120, 120) {
                @Override
                protected void avatarUpdateForDownload(Bitmap avatarImage) {
                    super.avatarUpdateForDownload(avatarImage);

                    // Records that a server download has finished. The flag lives on the fragment,
                    // so it survives the wrapper being rebuilt, and refreshDatas reads it to stop
                    // asking the server again.
                    tryGetAvatarFromServer = true;
                }
            };
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-running onCreate replaces the user snapshot and the avatar wrapper each time the page
        // comes back, so refreshDatas works with the current image view and user record.
        onCreate(null);
        this.refreshDatas();
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        //初始化titleLayout
        customeTitleBarResId = (CustomeTitleBar) view.findViewById(R.id.main_more_titleBar);
        customeTitleBarResId.setLeftBackButtonVisible(false);  // 此界面处于第一层级，不显示"返回"按钮
        titleView = customeTitleBarResId.getTitleView();
        titleView.setText(getString(R.string.portal_activity_more));

        // 用不到这几个按钮，因为只需要一个+号就够了
        customeTitleBarResId.getRightGeneralButton().setVisibility(View.GONE);
        // Both general title buttons are hidden and blanked; only the add button beside them is
        // made visible.
        customeTitleBarResId.getRightGeneralButton().setText("");
        customeTitleBarResId.getRightGeneralButton().setBackgroundResource(R.drawable.roster_list_view_more_btn_nomal);

        customeTitleBarResId.getLeftGeneralButton().setVisibility(View.GONE);
        customeTitleBarResId.getLeftGeneralButton().setText("");
        customeTitleBarResId.getLeftGeneralButton().setBackgroundResource(R.drawable.roster_list_view_package_btn);

        customeTitleBarResId.getwidget_title_right_addBtn().setVisibility(View.VISIBLE);

        // 右边悬浮菜单（加号所在的“+”）的按钮
        btnAdd = customeTitleBarResId.getwidget_title_right_addBtn();

        // Each lookup depends on ids in R.layout.main_more; the views given this fragment as click
        // listener are routed through onClick's switch by view id.
        currentUserBtn = (ViewGroup) view.findViewById(R.id.main_more_settings_currentUserBtn);
        msgToneChkBox = (CheckBox) view.findViewById(R.id.sms_block_info_switch);
        msgToneBtn = (Button) view.findViewById(R.id.main_more_settings_recordLoginNameBtn);
        exitBtn = (Button) view.findViewById(R.id.main_more_settings_exitSystemBtn);
        aboutUsBtn = (Button) view.findViewById(R.id.main_more_settings_aboutBtn);
        helpBtn = (Button) view.findViewById(R.id.main_more_settings_helpBtn);
        viewlocalUserAvatar = (ImageView) view.findViewById(R.id.main_more_settings_avatarView);
        versionBtn = (Button) view.findViewById(R.id.main_more_settings_currentVersionBtn);
        btn_govip = view.findViewById(R.id.btn_govip);
        more = view.findViewById(R.id.more);
        web = view.findViewById(R.id.web);
        my_cloud = view.findViewById(R.id.my_cloud);
        more_mall = view.findViewById(R.id.more_mall);
        vip = view.findViewById(R.id.vip);
        favorites = view.findViewById(R.id.favorites);
        c_service = view.findViewById(R.id.c_service);
        share = view.findViewById(R.id.share);
        help = view.findViewById(R.id.help);
        vpn = view.findViewById(R.id.vpn);
        my_qr = view.findViewById(R.id.my_qr);
        more.setOnClickListener(this);
        web.setOnClickListener(this);
        my_cloud.setOnClickListener(this);
        more_mall.setOnClickListener(this);
        vip.setOnClickListener(this);
        favorites.setOnClickListener(this);
        c_service.setOnClickListener(this);
        share.setOnClickListener(this);
        help.setOnClickListener(this);
        my_qr.setOnClickListener(this);
        vpn.setOnClickListener(this);

        // Restores the saved message-tone flag into the checkbox; the checkbox's change listener
        // in initListeners writes it back when it changes.
        boolean sms_block = PreferencesToolkits.isAPPMsgToneOpen(mContext);
        msgToneChkBox.setChecked(sms_block);

        setting = view.findViewById(R.id.setting);
        ll_all_down = view.findViewById(R.id.ll_all_down);
        nikeName = view.findViewById(R.id.main_more_settings_currentUserInfoView);
        tv_userID = view.findViewById(R.id.main_more_settings_kchatIdView);

        // 初始化悬浮菜单相关数据
        _initFLoatMenu_forAddButton();

        // Uses the snapshot from onCreate. A null user, a null vip value, or any value other than
        // "1" or "2" leaves the nickname colour and badge as the layout defines them; for example,
        // vip "2" gives a red nickname and the svip icon.
        if (u != null && u.getUser_vip() != null) {
            if (u.getUser_vip().equals(VIP)) {
                nikeName.setTextColor(getResources().getColor(R.color.VIP_Red));
                btn_govip.setVisibility(View.VISIBLE);
                btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
            } else if (u.getUser_vip().equals(SVIP)) {
                nikeName.setTextColor(getResources().getColor(R.color.VIP_Red));
                btn_govip.setVisibility(View.VISIBLE);
                btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
            }
        }

    }

    /**
     * Builds a two-item menu anchored on btnAdd, so it must run after btnAdd is assigned in
     * initViews: add friend with action id 1 and scan with action id 4.
     */
    private void _initFLoatMenu_forAddButton() {
        final ArrayList<MenuItem> _floatMenu_forAddButtonData = new ArrayList<MenuItem>();

        _floatMenu_forAddButtonData.add(
                new MenuItem().setItem(getString(R.string.home_menu_add_friends)).
                        setItemResId(R.drawable.common_top_jiahao_addfriend).
                        setItemActionId(FLOAT_MENU_ID_ADD_USER_FOR_ADD_BUTTON));

        _floatMenu_forAddButtonData.add(
                new MenuItem().setItem(getString(R.string.home_menu_add_scanit)).
                        setItemResId(R.drawable.common_top_jiahao_scan).
                        setItemActionId(FLOAT_MENU_ID_CREATE_GROUP_FOR_QR_BUTTON));

        floatMenu_forAddButton = new FloatMenu(mContext, btnAdd);
        floatMenu_forAddButton.items(_floatMenu_forAddButtonData);
        floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes the same list handed to items(), so 0 is add friend and 1
                // is scan; the stored action id, not the position, then picks the behaviour.
                MenuItem item = _floatMenu_forAddButtonData.get(position);
                if (item != null) {
                    switch (item.getItemActionId()) {
                        case FLOAT_MENU_ID_ADD_USER_FOR_ADD_BUTTON:
                            startActivity(IntentFactory.createFindFriendIntent(MoreActivity.this.getActivity()));
                            break;

                        case FLOAT_MENU_ID_CREATE_GROUP_FOR_QR_BUTTON:
                            startQrCode();
                            break;
                        case FLOAT_MENU_ID_CREATE_GROUP_FOR_ADD_BUTTON:
                            Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
                            break;
                        case FLOAT_MENU_ID_ADD_USER_FOR_GB_BUTTON:
                            Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }

        });
    }

    /**
     * The scanner starts only from the observer passed to PermissionManager. Its request code
     * 11002 must match the check in onActivityResult, or the scan result is ignored.
     */
    private void startQrCode() {
        // Android6.0 运行时动态权限申请
        // 申请调起摄像头权限
        PermissionManager.requestPermission_CARMERA(getActivity(), new Observer() {
            @Override
            public void update(Observable o, Object obj) {
                // 二维码扫描
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, 11002);
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case opens one screen or shows the shared not-yet toast through showToast.
        switch (view.getId()) {
            case R.id.more:
                startActivity(new Intent(mContext, AbotMoreAcitivity.class));
                break;
            case R.id.web:
                startActivity(new Intent(mContext, DeviceListActivity.class));
                break;
            case R.id.grade:
                showToast();
                break;
            case R.id.my_cloud:
                startActivity(new Intent(mContext, MyCloudDiskActivity.class));
                break;
            case R.id.more_mall:
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.mall:
                showToast();
                break;
            case R.id.emoji:
                showToast();
                break;

            case R.id.vip:
                startActivity(new Intent(mContext, NoticeActivity.class));
                break;
            case R.id.favorites:
                showToast();
                break;
            case R.id.c_service:
                startActivity(new Intent(mContext, DataStorageActivity.class));
                break;
            case R.id.share:
                startActivity(new Intent(mContext, SecurityActivity.class));
                // overridePendingTransition must follow startActivity directly to apply the
                // slide-right animation to that launch.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.invite:
                showToast();
                break;
            case R.id.my_code:
                startActivity(new Intent(mContext, InviteCodeActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(mContext, DayModeActivity.class));
                break;
            case R.id.vpn:
                startActivity(new Intent(mContext, VipActivity.class));
                break;
            case R.id.my_qr:
                intent = new Intent(getActivity(), MyQRCodeImageActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * Shared short toast used by several onClick cases.
     */
    private void showToast() {
        Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initListeners() {
        // Shows the menu built in _initFLoatMenu_forAddButton; that field stays null until the
        // menu is built.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatMenu_forAddButton.show();
            }
        });


        // Copies the uid stored by refreshDatas to the clipboard. Returning true consumes the
        // press, so the normal click that opens UserActivity does not also fire.
        currentUserBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToolKits.copyTextToClipborad(mContext, userID);
                WidgetUtils.showToast(mContext, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
                return true;
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AccountSetting.class));
            }
        });

        ll_all_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
            }
        });
        // 点击显示用户头像名片浮层
        viewlocalUserAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fetches the user again at tap time, so if there is no local user the tap does
                // nothing.
                RosterElementEntity u = MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo();
                if (u != null) {
                    AvatarHelper.showAvatarImage(MoreActivity.this.getActivity(), u.getUser_uid(), null);
                }
            }
        });
        currentUserBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserActivity.class);
                // The result comes back to onActivityResult under
                // REQUEST_CODE_FOR_GO_TO_USER_ACTIVITY.
                startActivityForResult(intent, REQUEST_CODE_FOR_GO_TO_USER_ACTIVITY);
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout starts only from the dialog's positive button; the cancel button just
                // closes the dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.general_are_u_sure)
                        .setMessage(R.string.main_more_msg_tone_exit_to_login)
                        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(),
                                        false, new Observer() {
                                            @Override
                                            public void update(Observable o, Object arg) {
                                                // These steps run inside the observer passed to
                                                // doLogoutNoConfirm, not directly in the dialog
                                                // click.
                                                PreferencesToolkits.setAutoLogin(mContext, false); // 退出时，自动登录标识被清除
                                                SharePreferenceUtils.setSafeetyOpen("0");
                                                // Compares the stored "UserID" with the uid from
                                                // refreshDatas before that key is overwritten. For
                                                // example, stored "A" and current "B" resets
                                                // "sp_msaid_add" to false, while a match keeps the
                                                // flag.
                                                if (!PreferencesUtils.getString(mContext, "UserID").equals(userID)) {
                                                    PreferencesUtils.putBoolean(mContext, "sp_msaid_add", false);
                                                }
                                                PreferencesUtils.putString(mContext, "UserID", "");
                                                // The application context has no activity task of
                                                // its own, so FLAG_ACTIVITY_NEW_TASK is required to
                                                // start the login screen from it.
                                                Context app = MyApplication.getInstance2();
                                                Intent intent = IntentFactory.createLoginIntent(app);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                app.startActivity(intent);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, null)
                        .show();
            }
        });

        aboutUsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The button only flips the checkbox. The checkbox listener does the saving and shows the
        // toast, so both the button and the checkbox share one path.
        msgToneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
            }
        });

        msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new state first, then shows the matching opened or closed hint.
                if (isChecked) {
                    PreferencesToolkits.setAPPMsgToneOpen(mContext, true);
                    WidgetUtils.showToast(mContext, R.string.main_more_msg_tone_opend_hint, WidgetUtils.ToastType.OK);
                } else {
                    PreferencesToolkits.setAPPMsgToneOpen(mContext, false);
                    WidgetUtils.showToast(mContext, R.string.main_more_msg_tone_closed_hint, WidgetUtils.ToastType.OK);
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        versionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                VersionCheckAsyncTask task = new VersionCheckAsyncTask();
                task.execute();
            }
        });

    }


    /**
     * Reads the local user again each time and fills the nickname, the "Chat ID: " line and the
     * userID field. With no user, the text views and userID keep whatever they held before.
     */
    private void refreshDatas() {
        RosterElementEntity u = MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo();
        if (u != null) {
            // 更新控件中的显示
            nikeName.setText(u.getNickname());
            userID = u.getUser_uid();
            tv_userID.setText("Chat ID: " + u.getUser_uid());
        }

        // On the first resume the flag is false, so the wrapper is told to try the server and then
        // shows the cached avatar. Once avatarUpdateForDownload sets the flag, later resumes pass
        // false and show only the cache. This whole step is skipped when onCreate found no user.
        if (showUserAvatarWrapper != null) {
            // 头像尚未从服务器下载过时才尝试从服务器获取
            if (!tryGetAvatarFromServer)
                showUserAvatarWrapper.setNeedTryGerAvatarFromServer(true);
            else
                showUserAvatarWrapper.setNeedTryGerAvatarFromServer(false);
            showUserAvatarWrapper.showCahedAvatar();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, before super.onActivityResult is reached,
        // so the branches below only ever see OK results.
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }

        if (REQUEST_CODE_FOR_GO_TO_USER_ACTIVITY == requestCode) {
            RosterElementEntity u = MyApplication.getInstance(getActivity()).getIMClientManager().getLocalUserInfo();
            if (u != null) {
                // Uses a local wrapper, separate from the field and built with false, to redraw
                // the avatar from cache when UserActivity returns OK.
                ShowUserAvatar showUserAvatarWrapper = new ShowUserAvatar(getActivity(), u.getUser_uid(), viewlocalUserAvatar, false, 120, 120);
                showUserAvatarWrapper.showCahedAvatar();
            }
        }
        if (requestCode == 11002) {
            //处理扫描结果
            if (resultCode == getActivity().RESULT_OK) {
                // Reads the scanned text from the "qr_scan_result" extra and logs it. A non-null
                // value is passed as the uid to FriendChattingQueryFriendInfo, together with the
                // fixed arguments false, null and "2".
                String uid = data.getExtras().getString("qr_scan_result");
                Log.e(TAG, "onActivityResult: 扫描结果" + uid);
                if (uid != null) {
                    FriendChattingQueryFriendInfo task = new FriendChattingQueryFriendInfo(getActivity());
                    // Runs on a new cached thread pool created for each scan instead of the
                    // default executor.
                    task.executeOnExecutor(Executors.newCachedThreadPool(), false, null, uid, "2");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The constructor hands the base class the context and a loading message. doInBackground posts
     * the installed version code to the server, and onPostExecuteImpl turns the reply into a
     * dialog.
     */
    protected class VersionCheckAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {

        public VersionCheckAsyncTask() {
            super(mContext, mContext.getString(R.string.main_more_version_check_loading));
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            // Concatenating with "" turns the version code into its string form; a code of 12 is
            // sent as "12".
            return HttpRestHelper.submitCheckUpdateToServer("" + LoginHelper.getAPKVersionCode());
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            // Only a String reply is parsed; anything else, null included, falls through to the
            // error log below.
            if (result instanceof String) {
                final AutoUpdateInfoFromServer aui = HttpRestHelper.parseCheckUpdateFromServer((String) result);
                // If an update is needed, the user is offered one. Choosing it passes the latest
                // version code, file size and URL to AutoUpdateDaemon, and any exception from
                // doUpdate is shown as an error toast and logged rather than thrown.
                if (aui.isNeedUpdate()) {
                    Log.d("MoreActivity", "isNeedUpdate?" + aui.isNeedUpdate() + ",getLatestClientAPKVercionCode=" + aui.getLatestClientAPKVercionCode()
                            + ",getLatestClientAPKFileSize=" + aui.getLatestClientAPKFileSize() + ",getLatestClientAPKURL" + aui.getLatestClientAPKURL()
                    );

                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.login_form_have_latest_version))
                            .setMessage(getString(R.string.login_form_have_latest_version_descrption))
                            .setPositiveButton(getString(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AutoUpdateDaemon aud = new AutoUpdateDaemon(MoreActivity.this.getActivity(),
                                            aui.getLatestClientAPKVercionCode(), aui.getLatestClientAPKFileSize(), aui.getLatestClientAPKURL());
                                    try {
                                        aud.doUpdate();
                                    } catch (Exception e) {
                                        WidgetUtils.showToast(mContext, getString(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
                                        Log.d("MoreActivity", "新版检查和下载时遇到错误，" + e.getMessage(), e);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.login_form_have_latest_version_ignore), null)
                            .show();
                } else {
                    // Otherwise tells the user the installed build is already the latest.
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.general_prompt)
                            .setMessage(R.string.main_more_version_check_is_latest)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }
            } else {
                Log.e(TAG, "服务端返回了无效的登陆反馈信息，result=" + result);
            }

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Always reports the touch event as not handled.
        return false;
    }
}
