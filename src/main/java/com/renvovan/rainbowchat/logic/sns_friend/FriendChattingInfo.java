/*
 * Shows the profile of one user passed in through the intent, who may or may not be in the local
 * roster, and lets the viewer edit a friend remark, send a friend request, open a normal or
 * temporary chat, and browse photos and voice clips. The entity read in initDataFromIntent is held
 * in friendInfoForInit and shared by every handler and task below. initViews switches the visible
 * controls by roster membership and fills the fields through refreshToView. It then starts the
 * cached avatar display and a preview-photo query, while refreshToView starts a photo and voice
 * count query. The static request helpers at the bottom can be called without this screen's state
 * and run their own checks before sending anything.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.AppManager;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.RoundedBitmapDrawableUtility;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshName;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretReceiveListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class FriendChattingInfo extends DataLoadableActivity {

    /**
     * Log tag shared by the activity and the remark task.
     */
    private static String TAG = FriendChattingInfo.class.getSimpleName();

    private ImageView img_sns_friend_friend_remarks_btn;
    private TextView sns_friend_info_form_delFriendBtn;

    private ViewGroup layoutOfPhotos = null;
    private ViewGroup layoutOfPVoices = null;
    private TextView viewPhotosCount = null;
    private TextView viewPVoicesCount = null;

    private TextView viewNickname = null;
    private TextView viewRemarks = null;
    private TextView viewRemarksSmall = null;
    private TextView viewUid = null;
    private TextView viewRegisterTime = null;
    private TextView viewStatus = null;
    private TextView viewLatestLoginTime = null;
    private TextView viewGuestFlag = null;
    private TextView viewWhatsup = null;
    private TextView viewOtherCaption = null;
    private ImageView viewAvadar = null;
    private Button btnAddFriend = null;
    private TextView btnOpenChat = null;
    /**
     * Profile being shown, set once from the intent and read by the listeners, dialogs and
     * background tasks; it may be null if the intent carried none.
     */
    private RosterElementEntity friendInfoForInit = null;
    private ImageView btn_govip, btnMoer;
    /**
     * Uid copied from the last profile given to refreshToView, used by the copy-to-clipboard tap;
     * it stays empty until a profile is shown.
     */
    private String userID = "";

    @Override
    protected void initDataFromIntent() {
        // 被查看信息的好友对象：可能不在好友列表中
        this.friendInfoForInit = (RosterElementEntity) IntentFactory.parseFriendInfoIntent(getIntent()).get(0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must be set before setContentView so the base class can find this layout's title bar,
        // which getCustomeTitleBar relies on a few lines below.
        super.customeTitleBarResId = R.id.sns_friend_info_form_titleBar;

        setContentView(R.layout.activity_chatting_friend_info);

        viewNickname = (TextView)findViewById(R.id.sns_friend_info_form_nickNameView);
        viewRemarks = (TextView)findViewById(R.id.sns_friend_info_form_Remarks);
        viewRemarksSmall = (TextView)findViewById(R.id.sns_friend_friend_remarks_text);
        viewUid = (TextView)findViewById(R.id.sns_friend_info_form_uidView);
        viewRegisterTime = (TextView)findViewById(R.id.sns_friend_info_form_registerTimeView);
        viewLatestLoginTime = (TextView)findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
        viewGuestFlag = (TextView)findViewById(R.id.sns_friend_info_form_guestFlagView);
        btnAddFriend = (Button)findViewById(R.id.sns_friend_info_form_addFriendBtn);
        btnOpenChat = (TextView) findViewById(R.id.sns_friend_btn);
        viewAvadar = (ImageView)findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
        viewStatus = (TextView)findViewById(R.id.sns_friend_list_form_item_status);
        viewWhatsup = (TextView)findViewById(R.id.sns_friend_list_form_item_whatsupView);
        viewOtherCaption = (TextView)findViewById(R.id.sns_friend_list_form_item_othercaptionView);

        layoutOfPhotos = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_LL);
        layoutOfPVoices = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);
        viewPhotosCount = (TextView)findViewById(R.id.sns_friend_list_form_item_photos_count);
        viewPVoicesCount = (TextView)findViewById(R.id.sns_friend_list_form_item_pvoices_count);

        sns_friend_info_form_delFriendBtn = (TextView) findViewById(R.id.sns_friend_info_form_delFriendBtn);

        btn_govip = (ImageView) findViewById(R.id.btn_govip);
        img_sns_friend_friend_remarks_btn = (ImageView) findViewById(R.id.img_sns_friend_friend_remarks_btn);
        // The title bar's right-hand add button is reused as a "more" button with a different
        // icon; its click opens showPOP.
        btnMoer = getCustomeTitleBar().getwidget_title_right_addBtn();
        btnMoer.setImageResource(R.mipmap.btn_black_more);
        getCustomeTitleBar().setRightGeneralVisible(true);
        // Membership is checked only when both the profile and the friends list provider exist, so
        // a missing provider falls into the non-friend branch.
        if (friendInfoForInit != null && MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider() != null
                && MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid()))
        {
            // 对方在自己的好友列表里
            btnAddFriend.setVisibility(View.GONE);
            // Roster members get no add button or separator, and the remark edit icon is shown
            // instead.
            findViewById(R.id.sns_friend_info_form_btns_seperator).setVisibility(View.GONE);
            sns_friend_info_form_delFriendBtn.setVisibility(View.GONE);
            viewGuestFlag.setVisibility(View.GONE);
            img_sns_friend_friend_remarks_btn.setVisibility(View.VISIBLE);
        }
        else
        {
            // Non-members get no remark line, no remark edit icon and no chat button, leaving the
            // add-friend button as the main action.
            viewRemarks.setVisibility(View.GONE);
            sns_friend_info_form_delFriendBtn.setVisibility(View.GONE);
            img_sns_friend_friend_remarks_btn.setVisibility(View.GONE);
            sns_friend_info_form_delFriendBtn.setVisibility(View.GONE);
            btnOpenChat.setVisibility(View.GONE);
        }

        setTitle(R.string.sns_friend_info_form_title);
        // Paired with queryData returning null: the screen is filled from the intent's entity, not
        // from a server query.
        setLoadDataOnCreate(false);
        refreshToView(this.friendInfoForInit);
        // Without a profile refreshToView has shown its warning, and there is no uid to load more for.
        if (friendInfoForInit == null)
            return;
        // VIP value "1" and "2" both color the remark red and show a badge, differing only in the
        // icon; any other value, or null, leaves the defaults.
        if (friendInfoForInit.getUser_vip() != null) {
            if (friendInfoForInit.getUser_vip().equals("1")) {
                viewRemarks.setTextColor(getResources().getColor(R.color.VIP_Red));
                btn_govip.setVisibility(View.VISIBLE);
                btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
            } else if (friendInfoForInit.getUser_vip().equals("2")) {
                viewRemarks.setTextColor(getResources().getColor(R.color.VIP_Red));
                btn_govip.setVisibility(View.VISIBLE);
                btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
            }
        }
        // The avatar loader is given the friend's uid and target view; when a new bitmap arrives,
        // avatarUpdate swaps in a round copy of it.
        new ShowUserAvatar(this, this.friendInfoForInit.getUser_uid(), viewAvadar, true, 150, 150) {
            @Override
            protected void avatarUpdate(Bitmap newAvatar)
            {
                if(viewAvatar != null)
                    viewAvatar.setImageBitmap(ToolKits.toRound(FriendChattingInfo.this, newAvatar));
            }
        }.showCahedAvatar();

        // 异步加载照片预览
        new PreviewPhotosAsyncTask(this).execute();
    }

    /**
     * Dispatches taps by view id; placeholder ids get a "not yet" toast, remark ids open the edit
     * dialog, and the uid view copies the id.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.recommend:
            case R.id.friend_from:
            case R.id.main_more_settings_msg_top:
            case R.id.main_more_not_disturb_msg_top:
            case R.id.main_more_burn_recordLoginNameBtn:
            case R.id.main_more_settings_recordLoginNameBtn:
            case R.id.full_2019:
            case R.id.settings_item_bg_group_middle_2019:
            case R.id.sns_friend_friend_create_group_btn:
            case R.id.sns_friend_friend_set_btn:

                // Every id above shares this placeholder toast.
                showToast();
                break;
            case R.id.img_sns_friend_friend_remarks_btn://好友备注
            case R.id.sns_friend_friend_remarks_btn://好友备注
                // Builds the remark editor from the layout that is also used for editing a user's
                // own status text.
                View updateWhatsUpView = this.getLayoutInflater().inflate(R.layout.user_info_update_whatsup
                        , (LinearLayout) this.findViewById(R.id.user_info_update_what_s_up_LL));
                final EditText whatsupView = (EditText) updateWhatsUpView.findViewById(R.id.user_info_update_whatsupView);

                RosterElementEntity friendInfoForInit1 = FriendChattingInfo.this.friendInfoForInit;
                // Prefills the editor with the current remark, or an empty string when no profile
                // is loaded.
                whatsupView.setText(friendInfoForInit1 == null ? "" : friendInfoForInit1.getRemarks());
                new AlertDialog.Builder(FriendChattingInfo.this)
                        .setTitle("")
                        .setView(updateWhatsUpView)
                        .setIcon(R.drawable.user_info_edit_icon_whatsup)
                        .setPositiveButton($$(R.string.general_save),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // The task starts only when the trimmed input differs from
                                        // the stored remark, so saving an unchanged remark sends
                                        // no request.
                                        if (friendInfoForInit.getRemarks() != null && !friendInfoForInit.getRemarks().equals(
                                                whatsupView.getText().toString().trim())) {
                                            RosterElementEntity localUserInfo = MyApplication.getInstance(FriendChattingInfo.this).getIMClientManager().getLocalUserInfo();
                                            DataAsyncTask submitDataAsync = new DataAsyncTask();
                                            // Arguments are, in order, an action constant, the
                                            // local uid, the friend uid and the trimmed remark;
                                            // DataAsyncTask reads them by these positions both
                                            // before and after the request.
                                            submitDataAsync.execute(0, localUserInfo.getUser_uid(),
                                                    friendInfoForInit.getUser_uid(),
                                                    whatsupView.getText().toString().trim());
                                        }
                                    }
                                }).setNegativeButton($$(R.string.general_cancel), null).show();
                break;
            case R.id.sns_friend_info_form_uidView:
                // Copies userID rather than the visible text, so the "ID:" prefix is not part of
                // the copied value.
                com.selsatec.android.ToolKits.copyTextToClipborad(this, userID);
                WidgetUtils.showToast(this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
                break;
        }
    }

    private void showToast(){
        Toast.makeText(this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires the add, more, chat, avatar, photos and voices controls; it reads friendInfoForInit at
     * click time, not at wiring time.
     */
    @Override
    protected void initListeners()
    {

        this.btnAddFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RosterElementEntity localUserInfo = MyApplication.getInstance(FriendChattingInfo.this).getIMClientManager().getLocalUserInfo();
                // With no local user the limit falls back to "1", so the request goes through only
                // while the roster is empty; the value is passed on as maxFriend.
                int maxFriend = CommonUtils.getIntValue(localUserInfo == null ? "1" : localUserInfo.getMaxFriend());
                // The name shown in the request dialog and warnings is the remark when present,
                // else the nickname.
                sendAddFriendRequestWidthDialog(FriendChattingInfo.this, friendInfoForInit.getUser_uid()
                        , friendInfoForInit.getRemarks() != null ? friendInfoForInit.getRemarks() :
                                friendInfoForInit.getNickname(), maxFriend);
            }
        });
        this.btnMoer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPOP();
            }
        });

        this.btnOpenChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "not myself" check runs here, because the roster case is handled just
                // below by choosing between a normal and a temporary chat.
                if(!checkValidForTempChat(true, false)){
                    return;
                }
                // 该好友在与自己的好友列表里
                if(MyApplication.getInstance(FriendChattingInfo.this).getIMClientManager().getFriendsListProvider() != null
                        && MyApplication.getInstance(FriendChattingInfo.this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid())) {
                    // Roster members open the regular chat keyed by uid alone.
                    startActivity(IntentFactory.createChatIntent(FriendChattingInfo.this, FriendChattingInfo.this.friendInfoForInit.getUser_uid()));
                }
                else
                {
                    // Anyone else opens a temporary chat, which also needs the nickname because no
                    // roster entry supplies it.
                    startActivity(IntentFactory.createTempChatIntent(FriendChattingInfo.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname()));
                }
            }
        });

        this.findViewById(R.id.sns_friend_info_form_friendAdavarImageView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击头像后去显示大图
                AvatarHelper.showAvatarImage(FriendChattingInfo.this, friendInfoForInit.getUser_uid(), null);
            }
        });

        this.layoutOfPhotos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Both entry points do nothing when no profile is loaded; the layouts start hidden
                // and are shown by the count query only when the count is positive.
                if(friendInfoForInit != null)
                    FriendChattingInfo.this.startActivity(IntentFactory.createPhotosViewActivityIntent(FriendChattingInfo.this, friendInfoForInit.getUser_uid(), false));

            }
        });
        this.layoutOfPVoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(friendInfoForInit != null)
                    FriendChattingInfo.this.startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendChattingInfo.this, friendInfoForInit.getUser_uid(), false));
            }
        });
    }

    // 底部弹出对话框
    private void showPOP() {
        // Bottom sheet that slides in and out from the bottom edge over a dimmed background; the
        // cancel view closes it, and both content rows only show the "not yet" toast.
        AnyLayer.dialog(this)
                .contentView(R.layout.dialog_match_width)
                .backgroundDimDefault()
                .gravity(Gravity.BOTTOM)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createBottomOutAnim(target);
                    }
                })
                .onClickToDismiss(R.id.fl_dialog_no)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        layer.dismiss();
                    }
                }, R.id.fl_dialog_no)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        Toast.makeText(FriendChattingInfo.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
                    }
                }, R.id.tv_dialog_content)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        Toast.makeText(FriendChattingInfo.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
                    }
                }, R.id.tv_dialo_content)
                .show();
    }
    /**
     * 临时窗口前的验证正确性。
     *
     * @param checkIsMyselfOfNikeSelf true-检查对方是否是自己
     * @param checkIsNotMyFriend true-检查对方是否已是好友
     * @return true-验证通过，可以继续后面的逻辑；否则，验证失败不应再继续后面的逻辑
     */
    private boolean checkValidForTempChat(boolean checkIsMyselfOfNikeSelf, boolean checkIsNotMyFriend)
    {
        // Returns false after a warning toast as soon as an enabled check fails, so callers must
        // stop when it returns false.
        if(checkIsMyselfOfNikeSelf)
        {
            // Compares by uid with the local user held by the IM client manager.
            if (friendInfoForInit.getUser_uid().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid()))
            // 非法情况：对方就是自己
            {
                WidgetUtils.showToastLong(this, getString(R.string.sns_friend_info_form_tempchat_self_tip)
                        , WidgetUtils.ToastType.WARN);
                return false;
            }
        }
        if(checkIsNotMyFriend)
        {
            // Uses the roster provider directly, so callers enabling this check need a non-null
            // provider.
            if (MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid()))
            {
                WidgetUtils.showToastLong(this, MessageFormat.format($$(R.string.sns_friend_info_form_tempchat_hasadd_tip)
                                , friendInfoForInit.getNickname())
                        , WidgetUtils.ToastType.WARN);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void refreshToView(Object dataFromTaskWrapper) {
        if (dataFromTaskWrapper != null && dataFromTaskWrapper instanceof RosterElementEntity) {
            RosterElementEntity friendInfo = (RosterElementEntity) dataFromTaskWrapper;
            // The nickname line carries a localized label prefix, for example the label, a colon,
            // then the nickname.
            viewNickname.setText(getString(R.string.user_info_nick_name) + ":" + friendInfo.getNickname());
            // The large remark line falls back to the nickname when no remark is set, while the
            // small remark line below is written only when a remark exists.
            viewRemarks.setText(friendInfo.getRemarks() != null ? friendInfo.getRemarks() : friendInfo.getNickname());
            if (friendInfo.getRemarks() != null) {
                viewRemarksSmall.setText(friendInfo.getRemarks());
            }
            // Kept for the uid tap in click, which copies this bare value.
            userID = friendInfo.getUser_uid();
            viewUid.setText("ID:" + friendInfo.getUser_uid());
            viewRegisterTime.setText(friendInfo.getRegister_time());
            // An empty login time shows a fixed placeholder; otherwise the value is reformatted by
            // getLatestLoginTimeStr.
            viewLatestLoginTime.setText(CommonUtils.isStringEmpty(friendInfo.getLatest_login_time()) ? "从未登陆" : getLatestLoginTimeStr(friendInfo.getLatest_login_time()));
            viewStatus.setText($$(friendInfo.isOnline() ? R.string.sns_friend_list_form_item_status_online : R.string.sns_friend_list_form_item_status_offline));
            viewStatus.setTextColor(friendInfo.isOnline() ? this.getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_online) : this.getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_offline));

            // Status text is written only when CommonUtils reports it non-empty, so an empty value
            // keeps the layout's text; the description instead falls back to "-".
            if (!CommonUtils.isStringEmpty(friendInfo.getWhatsUp(), true))
                viewWhatsup.setText(friendInfo.getWhatsUp());
            if (!CommonUtils.isStringEmpty(friendInfo.getUserDesc(), true))
                viewOtherCaption.setText(friendInfo.getUserDesc());
            else
                viewOtherCaption.setText("-");

            // isMan picks the male icon; false picks the female icon.
            int genderIconResId = friendInfo.isMan()?R.drawable.sns_friend_list_form_item_male_img : R.drawable.sns_friend_list_form_item_female_img;
            Drawable gDrawable = getResources().getDrawable(genderIconResId);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first or the icon would not appear.
            gDrawable.setBounds(0, 0,gDrawable.getMinimumWidth(),gDrawable.getMinimumHeight());
            viewStatus.setCompoundDrawables(null, null, gDrawable, null);
        }
        else
        {
            Log.w(TAG, "dateToView="+dataFromTaskWrapper);
            WidgetUtils.showToast(this, "dateToView="+dataFromTaskWrapper, WidgetUtils.ToastType.WARN);
        }

        // With no intent profile the user gets a hint dialog and no count query is started, since
        // there is no uid to query.
        if(friendInfoForInit == null)
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.hint_content))
                    .setPositiveButton($$(R.string.general_ok), null)
                    .show();
            return;
        }

        // 异步查询该好友的照片和个人语音数量，有则显示对应入口
        new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(this, friendInfoForInit.getUser_uid()){
            @Override
            protected void onPostExecute_findPhotoCount(int photosCount)
            {
                if(photosCount > 0)
                {
                    layoutOfPhotos.setVisibility(View.VISIBLE);
                    viewPhotosCount.setVisibility(View.VISIBLE);
                    viewPhotosCount.setText(String.valueOf(photosCount));
                }
                else
                    viewPhotosCount.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute_findPVoiceCount(int pvoiceCount) {
                if(pvoiceCount > 0)
                {
                    layoutOfPVoices.setVisibility(View.VISIBLE);
                    viewPVoicesCount.setVisibility(View.VISIBLE);
                    viewPVoicesCount.setText(String.valueOf(pvoiceCount));
                }
                else
                    viewPVoicesCount.setVisibility(View.GONE);
            }
        }.execute();
    }

    // 将最近登录时间戳转换为本地时区的显示字符串
    private static String getLatestLoginTimeStr(String latestLoginTime)
    {
        // Pattern gives minute precision in the device's default time zone; parsing of the
        // timestamp itself is left to TimeToolKit.
        return TimeToolKit.convertTimstampToDefaultTimeZone(latestLoginTime, "yyyy-MM-dd HH:mm");
    }

    @Override
    protected DataFromServer queryData(String... args) {
        return null;
    }

    /**
     * 提交好友备注修改的异步任务。
     */
    protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
    {
        private int sysActionConst = 0;
        /**
         * Keeps the argument array so the result handler can read back the friend uid at index 2
         * and the remark at index 3 after the request.
         */
        private Object[] params = null;

        public DataAsyncTask()
        {
            // The base task is built with the "submitting" text, shown while the request runs.
            super(FriendChattingInfo.this, FriendChattingInfo.this.$$(R.string.general_submitting));
        }

        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            this.params = params;
            this.sysActionConst = (Integer) params[0];
            // Sends local uid, friend uid and new remark, in that order, to the remark update
            // endpoint.
            return HttpRestHelper.submitUFriendRemarksModifiyToServer((String) params[1],(String) params[2],(String) params[3]);
        }

        @Override
        protected void onPostExecuteImpl(Object returnValue)
        {
            // The result is read as a JSON string whose "code" field decides the outcome: "1"
            // succeeds, "-1" shows a refusal toast, and any other value shows a general error.
            JSONObject jsn = JSONObject.parseObject( (String) returnValue);
            boolean asuccess =  "1".equals(jsn.getString("code"));
            Log.e(TAG, "onPostExecuteImpl: "+returnValue+"----"+jsn.getString(String.valueOf(returnValue))+"----"+asuccess );
            if(asuccess)
            {
                String Uid = (String) this.params[2];//好友UID
                String Remarks = (String) this.params[3];//备注内容

                //更新好友备注
                MyApplication.getInstance(FriendChattingInfo.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(Uid).setRemarks(Remarks);

                viewRemarks.setText(Remarks);
                viewRemarksSmall.setText(Remarks);
                //存粘性事件，用于切换到聊天界面事件
                EventBus.getDefault().postSticky(new RefreshName(Uid, Remarks));
                //刷新已打开界面中的好友备注
                for (int i=0;i<AppManager.getAppManager().getActivityStack().size();i++){
                    Activity activity = (Activity) AppManager.getAppManager().getActivityStack().get(i);
                    if(activity instanceof FriendChattingActivity){
                        ((FriendChattingActivity)activity).updateNickName(Uid, Remarks);
                    }else if(activity instanceof SecretReceiveListActivity){
                        ((SecretReceiveListActivity)activity).updateListNickName(Uid, Remarks);
                    }
                }

            }
            else if (jsn.getString("code").equals("-1"))
            {
                // A "-1" code reuses an existing refusal string rather than a remark-specific one.
                Toast.makeText(FriendChattingInfo.this, R.string.video_call_out_invite_refused, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(FriendChattingInfo.this, R.string.general_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 异步查询好友预览照片。
     */
    public class PreviewPhotosAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
    {
        private Context parentActivity = null;
        private AsyncBitmapLoader asyncLoader = null;


        public PreviewPhotosAsyncTask(Context parentActivity)
        {
            this.parentActivity = parentActivity;
            // Bitmaps are cached under the directory used for sent photos; the second argument is
            // passed to AsyncBitmapLoader as given.
            this.asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(parentActivity), 1024);
        }


        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            // Runs off the main thread and reads the uid from the outer profile; this task is
            // started only after the null check in initViews.
            return HttpRestHelper.queryPhotosPreviewListFromServer(friendInfoForInit.getUser_uid());
        }

        @Override
        protected void onPostExecute(DataFromServer returnValue)
        {
            if(returnValue != null && returnValue.isSuccess())
            {
                try
                {
                    Gson gson = new Gson();
                    // The response is a JSON array of arrays; element 0 of each inner array is the
                    // small image file name.
                    Type userListType = new TypeToken<Vector<Vector>>(){}.getType();

                    Vector<Vector> plist = gson.fromJson((String)returnValue.getReturnValue(), userListType);

                    // An empty list leaves the preview row hidden.
                    if(plist.size()>0)
                    {
                        int vid = 0;
                        ViewGroup anchorView = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_previewLL);
                        // Slots are filled in list order by vid; with four slots, a fifth entry
                        // ends the loop with an index exception that the catch below logs, leaving
                        // the first four slots shown.
                        ImageView[] imgViewArr = new ImageView[]{(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview1View)
                                , (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview2View)
                                , (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview3View)
                                , (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview4View)};
                        anchorView.setVisibility(View.VISIBLE);

                        for(Vector v : plist)
                        {
                            String smallImgFileName = (String) v.get(0);

                            ImageView imgView = imgViewArr[vid];
                            imgView.setVisibility(View.VISIBLE);

                            // The "th_" prefixed name is used both in the download URL and as the
                            // cache key, so a thumbnail is fetched once per name.
                            Bitmap bm = this.asyncLoader.loadBitmap(imgView
                                    , UploadPhotoHelper.getPhotoDownloadURL(this.parentActivity, "th_" + smallImgFileName)
                                    , "th_" + smallImgFileName, new AsyncBitmapLoader.ImageCallBack()
                                            {
                                                @Override
                                                public void imageLoad(ImageView imageView
                                                        , Bitmap bitmap)
                                                {
                                                    // Callback results are drawn with 6dp rounded
                                                    // corners, matching the immediate drawing below.
                                                    RoundedBitmapDrawableUtility.toRound(parentActivity, bitmap, imageView, ToolKits.dip2px(parentActivity, 6), 0, -1);
                                                }

                                                @Override
                                                public void imageLoadFaild(ImageView imageView)
                                                {
                                                    RoundedBitmapDrawableUtility.toRound(parentActivity, R.drawable.common_default_img_no_border_50dp_3x, imageView, ToolKits.dip2px(parentActivity, 6), 0, -1);
                                                }
                                            }
                                    ,100, 100);

                            // A null return shows the default image at once; if the callback later
                            // delivers a bitmap it replaces that placeholder.
                            if(bm == null)
                                RoundedBitmapDrawableUtility.toRound(this.parentActivity, R.drawable.common_default_img_no_border_50dp_3x, imgView, ToolKits.dip2px(parentActivity, 6), 0, -1);
                            else
                                RoundedBitmapDrawableUtility.toRound(this.parentActivity, bm, imgView, ToolKits.dip2px(parentActivity, 6), 0, -1);

                            vid++;
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any parse or view failure is logged and the previews drawn so far stay on
                    // screen.
                    Log.w(PreviewPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }


    /**
     * 发送好友请求前输入招呼内容的对话框包装类。
     */
    private static abstract class SendLoverRequestUIWrapper
    {
        private Activity activity = null;
        private View layout = null;
        private TextView editSaySomething = null;
        private String nickNameOfFriend = null;

        public SendLoverRequestUIWrapper(Activity activity, String nickNameOfFriend)
        {
            this.activity = activity;
            this.nickNameOfFriend = nickNameOfFriend;
            // Called from the constructor so the layout exists before show attaches it to the
            // dialog.
            initViews();
        }

        private void initViews()
        {
            layout = this.activity.getLayoutInflater().inflate(R.layout.sns_friend_request_send_form
                    , (LinearLayout)this.activity.findViewById(R.id.sns_friend_request_send_form_LL));
            editSaySomething = (TextView)layout.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);

            // The hint names the target person by the display name given to the constructor.
            editSaySomething.setHint(MessageFormat.format(this.activity.getString(R.string.sns_friend_request_send_form_request_saysomething_hint)
                    , this.nickNameOfFriend));
        }

        public void show()
        {
            new AlertDialog.Builder(this.activity)
                    .setTitle(this.activity.getString(R.string.sns_friend_request_send_form_title))
                    .setView(layout)
                    .setPositiveButton(this.activity.getString(R.string.sns_friend_request_send_form_submit_btn_txt)
                            , new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, int whichButton)
                                {
                                    // String.valueOf turns the field's contents into a string,
                                    // which is passed as is, so an empty greeting is still sent.
                                    String stringContent = String.valueOf(editSaySomething.getText());
                                    sendRequest(stringContent);
                                }
                            }).setNegativeButton(this.activity.getString(R.string.general_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface iDialog
                        , int which)
                {
                    iDialog.dismiss();
                }
            }).show();
        }

        /**
         * 发送好友请求。
         *
         * @param saySomethingStr 好友请求时的招呼内容
         */
        protected abstract void sendRequest(String saySomethingStr);
    }

    /**
     * 弹出对话框输入招呼内容后发送好友请求（即：添加好友申请）。
     *
     * @param activity
     * @param friendUserUid  好友ID
     * @param friendNickName 好友昵称
     * @param maxFriend      好友数量上限
     */
    public static void sendAddFriendRequestWidthDialog(final Activity activity
            , final String friendUserUid, final String friendNickName, final int maxFriend)
    {
        // The anonymous subclass captures the target uid, name and limit so the dialog's confirm
        // button leads straight to sendAddFriendRequest.
        SendLoverRequestUIWrapper dialogUIWrapper = new SendLoverRequestUIWrapper(activity, friendNickName)
        {
            @Override
            protected void sendRequest(String saySomethingStr)
            {
                sendAddFriendRequest(activity, friendUserUid, friendNickName, maxFriend, saySomethingStr);
            }
        };
        dialogUIWrapper.show();
    }

    /**
     * @param activity
     * @param friendUserUid    好友ID
     * @param friendNickName   好友昵称
     * @param maxFriend        好友数量上限
     * @param saySomethingToHim 请求好友时的招呼内容
     */
    public static void sendAddFriendRequest(final Activity activity
            , final String friendUserUid, final String friendNickName, final int maxFriend
            , final String saySomethingToHim)
    {

        // 被邀者uid为空？
        if(friendUserUid == null)
            return;
        // 被邀者是自己，不能加自己为好友
        if(friendUserUid.equals(MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid()))
        {
            WidgetUtils.showToastLong(activity, activity.getString(R.string.sns_friend_info_form_add_self_tip), WidgetUtils.ToastType.WARN);
            return;
        }
        // 一个好友是不能发送好友请求的
        if(MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(friendUserUid))
        {
            WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_has_friend_tip)
                            , friendNickName)
                    , WidgetUtils.ToastType.WARN);
            return;
        }
        // 好友数量超限了，就不邀请了
        if(maxFriend > 0 && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().size() >= maxFriend)
        {
            new AlertDialog.Builder(activity).setTitle(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_title)
                            , new Object[]{maxFriend}))
                    .setMessage(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_msg)
                            , new Object[]{maxFriend}))
                    .setPositiveButton(R.string.general_ok, null)
                    .show();
            return;
        }

        // 异步发送好友请求
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... params)
            {
                // 发送出添加好友请求（结果为0表示添加好友申请成功）
                return MessageHelper.sendAddFriendRequestToServerMessage(activity, friendUserUid, saySomethingToHim);
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                // Runs on the main thread and only shows a success or failure toast; the roster is
                // not changed here.
                if(result == 0)
                {
                    ToolKits.showCommonTosat(activity, true, R.string.sns_friend_info_form_request_success, Toast.LENGTH_SHORT);
                }
                else
                {
                    ToolKits.showCommonTosat(activity, false, R.string.sns_friend_info_form_request_fialure, Toast.LENGTH_SHORT);
                }
            }
        }.execute();
    }
}
