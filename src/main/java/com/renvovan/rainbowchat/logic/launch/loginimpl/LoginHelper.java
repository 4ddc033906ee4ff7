/*
 * Runs the two-stage login. Login$CheckUpdateAsyc posts a LoginInfo2 built by constructLoginInfo
 * or constructLoginInfoReLogin to the HTTP server on a background thread. The reply is JSON with
 * an "update_info" part and an "authed_info" part: when "authed_info" is missing, a dialog chosen
 * by the "code" field is shown; when it is present, the credentials and user are stored and either
 * an update is offered or doLoginIMServer logs in to the IM server. The IM result arrives through
 * observers, and on success the caller's observer usually calls afterLoginIMServerSucess to open
 * the main screen.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.AppManager;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.VersionBean;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.BusinessIntelligence;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.logic.register.bean.LoginInfo2;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LogHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.android.core.LocalDataSender;

public class LoginHelper
{
    public static final String TAG = "LoginHelper";
    /**
     * Once the flag is true, later logins on this device never rewrite the stored user id or the
     * time.
     */
    public static final String SP_IS_AAID = "sp_msaid_add";//是否添加过设备,此处和userid共生，
    public static final String SP_AAID_TIME = "sp_msaid_add_time";//添加设备的时间
    public static final String userID = "UserID";//添加设备人的ID

    private static String loginType = "1";

    /**
     * 当前APP版本的versionCode（用于和服务端比对版本信息，以确认app是否需要升级)
     */
    private static int versionCode = 0;
    /**
     * 当前APP版本的versionName
     */
    private static String versionName = "";

    /**
     * Runs on first use of the class; if no application instance exists then, versionCode stays 0
     * and versionName stays empty until initProgrammVersion is called again.
     */
    static
    {
        // 初始化数据
        initProgrammVersion();
    }

    /**
     * 初始化代表当前APP客户端的数据，如APP的versionCode等。
     */
    public static void initProgrammVersion()
    {
        try
        {
            Context applicationContext = MyApplication.getInstance2( );
            if(applicationContext != null)
            {
                // Flag 0 asks for no extra package details; only versionCode and versionName are
                // read.
                PackageInfo pi = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                versionCode = pi.versionCode;
                versionName = pi.versionName;
            }

        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure the previous values stay, so the client version sent at login can be 0.
            Log.d(TAG, "读程序版本信息时出错," + e.getMessage(), e);
        }
    }

    public static int getAPKVersionCode()
    {
        return versionCode;
    }

    public static String getAPKVersionName()
    {
        return versionName;
    }

    /**
     * 以当前登录信息真正登陆到IM服务器
     *
     * @param parentActivity
     */
    private static void doLoginIMServer(final Activity parentActivity
            , final String loginUserId, final String loginToken,final Observer afterLoginIMServerSucessObs)
    {
        // A logout or kick released the IM setup: build it again (a live setup is kept)
        MyApplication.getInstance(parentActivity).getIMClientManager().initMobileIMSDK();
        // A return code of 0 in fireAfterSendLogin only means the login packet was sent; whether
        // the server accepted it arrives later through loginOkObserver.
        new LocalDataSender.SendLoginDataAsync(loginUserId, loginToken)
        {
            /**
             * 根据resId返回XML中的资源字符串.
             * @param resId
             * @return
             */
            private String getStringRes(int resId)
            {
                // Resolves strings through parentActivity, so that activity must still exist when
                // the callbacks run.
                return parentActivity.getResources().getString(resId);
            }

            /**
             * 登陆数据发送完成后调用.
             */
            @Override
            protected void fireAfterSendLogin(int code)
            {
                // 数据发送成功 ?
                if(code == 0)
                {
                    // 连接超时后的重试处理
                    Observer retryObserver = new Observer()
                    {
                        @Override
                        public void update(Observable o, Object arg)
                        {
                            // Shown when the progress dialog reports a timeout; "retry" repeats
                            // the whole doLoginIMServer with the same user id, token and observer,
                            // which also sets up the IM client again, and "cancel" only hides the
                            // progress.
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle(getStringRes(R.string.login_form_connect_to_chatserver_timeout_title))
                                    .setMessage(getStringRes(R.string.login_form_connect_to_chatserver_timeout_content))
                                    .setPositiveButton(getStringRes(R.string.login_form_connect_to_chatserver_timeout_retry)
                                            ,new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // 重试
                                                    LoginHelper.doLoginIMServer(parentActivity, loginUserId, loginToken, afterLoginIMServerSucessObs);
                                                }
                                            }).setNegativeButton(getStringRes(R.string.general_cancel)
                                            ,new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // 取消后关闭loading对话框（否则loading动效会一直存在而影响用户操作）
                                                    OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);
                                                }}).show();
                        }
                    };


                    // 登陆成功后服务端返回的消息通知观察者
                    Observer loginOkObserver = new Observer()
                    {
                        @Override
                        public void update(Observable o, Object arg)
                        {
                            // The progress is hidden first, whatever the server answered.
                            OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);

                            // The argument is the server's login code as an Integer: 0 is success,
                            // and any other value, say 5, is shown as "Connected to chat server
                            // failure(5)".
                            int code = (Integer)arg;
                            // 如果服务器端返回登陆失败
                            if(code != 0)
                            {
                                AlertDialog.Builder errorDialog = new AlertDialog.Builder( parentActivity );
                                errorDialog.setTitle( R.string.general_error )
                                        .setMessage("Connected to chat server failure(" + code + ")")
                                        .setPositiveButton( R.string.general_ok, null )
                                        .show();
                            }
                            // 否则，登陆成功（整个应用的登陆也就成功了）
                            else
                            {
                                // Called with null arguments; when no observer was passed, a
                                // successful IM login leads nowhere further.
                                if(afterLoginIMServerSucessObs != null)
                                    afterLoginIMServerSucessObs.update(null, null);
                            }

                        }
                    };

                    // 显示loading对话框
                    OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(true);
                    // 设置对话框的重试监听
                    OnLoginIMServerDialogProgress.getInstance(parentActivity).setRetryObsrver(retryObserver);

                    // 保证观察者能收到通知（否则，后续的处理就无法进行，应用界面无法继续）
                    MyApplication.getInstance(parentActivity).getIMClientManager().getBaseEventListener().setLoginOkForLaunchObserver(loginOkObserver);

                    Log.d(LoginHelper.TAG, "登陆IM长连接服务器的指令已成功发出！");
                }
                // 数据发送失败的处理
                else
                {
                    // A failed send shows a toast and hides the progress; there is no automatic
                    // retry and no failure observer is called.
                    WidgetUtils.showToast(parentActivity
                            , parentActivity.getResources().getString(R.string.alarms_list_view_net_faild_hint)
                            , WidgetUtils.ToastType.ERROR);

                    OnLoginIMServerDialogProgress.getInstance(parentActivity).showProgressDialogForPairing(false);
                }
            }
        }.execute();
    }

    /**
     * IM服务器登陆成功后进入应用主界面.
     *
     * @param parentActivity
     */
    public static void afterLoginIMServerSucess(Activity parentActivity)
    {
        // 打开应用主界面Portal Activity.
        parentActivity.startActivity(IntentFactory.createPortalIntent(parentActivity));
        try {
            // The vv id comes from the local user info stored during the HTTP step; any exception
            // here is ignored, so the finish below still runs.
            VVP2PProvider.getInstance(MyApplication.getInstance((parentActivity))).login(MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getVv_id());
        } catch (Exception e) {

        }
        // Finishing after starting the portal takes the login screen off the back stack.
        parentActivity.finish();
    }

    /**
     * 构建通往服务端正式使用的登陆数据信息实体.
     *
     * @return
     */
    public static LoginInfo2 constructLoginInfo(Activity parentActivity, String uid, String pwd,String loginType)
    {
        // 收集和当前手机相关的数据，用于实时分析用户的手机属性
        String bi = JSON.toJSONString(new BusinessIntelligence(parentActivity), true);

        // The credentials stay in these static fields so the re-login after code "-2" can reuse
        // them without asking the user.
        LogHelper.loginName = uid;
        LogHelper.loginPsw = pwd;

        // The device info is pretty-printed JSON, and the client version is versionCode as a
        // string, so 37 gives "37"; the OS type "0" marks Android.
        LoginInfo2 loginInfo = new LoginInfo2();
        // 本次登陆要使用的用户id
        loginInfo.setLoginName(uid);
        // 用户类型
        loginInfo.setLoginType(loginType);
        // 登陆密码
        loginInfo.setLoginPsw(pwd);
        // 正式客户端版本信息（用于和服务器端检查版本，以决定是否需要升级动作）
        loginInfo.setClientVersion("" + getAPKVersionCode());
        // 当前设备信息
        loginInfo.setDeviceInfo(bi);
        //android设备
        loginInfo.setOsType("0");
        return loginInfo;
    }

    /**
     * LoginInfo2 plus a forced-offline marker, used only by the re-login after code "-2".
     */
    static class LoginInfo3 extends LoginInfo2{
        String forcedOffline =null;

        public void setForcedOffline(String forcedOffline) {
            this.forcedOffline = forcedOffline;
        }

        public String getForcedOffline() {
            return forcedOffline;
        }
    }

    // 重新登录用的登陆信息（带强制下线标识）
    public static LoginInfo3 constructLoginInfoReLogin(Activity parentActivity, String uid, String pwd,String forcedOffline)
    {
        // 收集和当前手机相关的数据，用于实时分析用户的手机属性
        String bi = JSON.toJSONString(new BusinessIntelligence(parentActivity), true);

        // Unlike constructLoginInfo, no login type is set and the LogHelper fields are not
        // updated, so repeated re-logins keep the first credentials.
        LoginInfo3 loginInfo = new LoginInfo3();
        // 本次登陆要使用的用户id
        loginInfo.setLoginName(uid);
        // 登陆密码
        loginInfo.setLoginPsw(pwd);
        // 正式客户端版本信息（用于和服务器端检查版本，以决定是否需要升级动作）
        loginInfo.setClientVersion("" + getAPKVersionCode());
        // 当前设备信息
        loginInfo.setDeviceInfo(bi);

        loginInfo.setOsType("0");

        loginInfo.setForcedOffline(forcedOffline);

        return loginInfo;
    }

    /**
      * 登陆到HTTP服务器，本方法成功后尝试登陆到IM服务器，IM登陆成功后真正判断为登陆成功
     *
     */
    public static class Login$CheckUpdateAsyc extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
    {
        /**
         * The payload that doInBackground submits; after an authenticated reply, its name and
         * password are saved locally.
         */
        private LoginInfo2 loginInfo = null;
        /**
         * Called when the HTTP login fails or yields no user; may be null, and then such failures
         * end silently.
         */
        private Observer afterLoginHttpServerFailObs = null;
        /**
         * Passed on to doLoginIMServer; called only when the IM server confirms the login.
         */
        private Observer afterLoginIMServerSucessObs = null;

        public Login$CheckUpdateAsyc(Activity parentActivity, LoginInfo2 loginInfo, Observer afterLoginHttpServerFailObs, Observer afterLoginIMServerSucessObs)
        {
            // The superclass shows this loading text while the request runs.
            super(parentActivity, parentActivity.getResources().getString(R.string.login_form_loading_login));
            this.loginInfo = loginInfo;
            this.afterLoginHttpServerFailObs = afterLoginHttpServerFailObs;
            this.afterLoginIMServerSucessObs = afterLoginIMServerSucessObs;
        }

        private String getStringRes(int resId)
        {
            return this.context.getResources().getString(resId);
        }

        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            // 请求服务器数据（结果包含了最新软件版本的信息，如versionCode哟）
            DataFromServer result = HttpRestHelper.submitLoginToServer(loginInfo);
            // 返回
            return result;
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer)
        {
            // 返回到的是约定好的有效登陆反馈信息
            if ( dataFromServer instanceof String)
            {
                JSONObject parseObject = JSONObject.parseObject((String)dataFromServer);

                String updateInfoJson = parseObject.getString("update_info");

                String userInfoJson = parseObject.getString("authed_info");
                System.out.println("服务端返回>>updateInfoJson="+updateInfoJson+", userInfoJson="+(userInfoJson != null ? "<hidden>" : null));

                // A missing "authed_info" means the HTTP login was refused, and the "code" field
                // decides which dialog appears.
                if (userInfoJson == null)
                {
                    // Code "-2": "yes" starts a new task with the re-login info built from the
                    // LogHelper credentials and forced-offline "1", and "no" opens the welcome
                    // screen and finishes this activity.
                    if (parseObject.getString("code") != null && parseObject.getString("code").equals("-2"))
                    {
                        AlertDialog.Builder error = new AlertDialog.Builder(context);
                        error.setMessage(context.getString(R.string.account_hint)).setPositiveButton(context.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Observer afterLoginIMServerSucessObs = new Observer()
                                {
                                    @Override
                                    public void update(Observable o, Object arg)
                                    {
                                        afterLoginIMServerSucess(getParentActivity());
                                    }
                                };
                                // This nested task gets no failure observer, so a failed re-login
                                // calls nothing; on success it opens the main screen through
                                // afterLoginIMServerSucess.
                                new Login$CheckUpdateAsyc(getParentActivity()
                                        , constructLoginInfoReLogin(getParentActivity()
                                        , LogHelper.loginName, LogHelper.loginPsw,"1"), null, afterLoginIMServerSucessObs).execute();
                            }
                        }).setNegativeButton(context.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, WelcomeActivity.class);
                                context.startActivity(intent);
                                getParentActivity().finish();
                            }
                        }).show();
                    }else if (parseObject.getString("code") != null && parseObject.getString("code").equals("-3")){
                        AlertDialog.Builder error = new AlertDialog.Builder(context);
                        error.setTitle(R.string.login_form_error_psw_tip).setMessage(R.string.account_exception).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                for (int i = 0; i < AppManager.getAppManager().getActivityStack().size(); i++) {
                                    if (AppManager.getAppManager().getActivityStack().get(i) instanceof LoginActivity){
                                        dialog.dismiss();
                                    }else {
                                        context.startActivity(IntentFactory.createLoginIntent(context));
                                        dialog.dismiss();
                                        getParentActivity().finish();
                                        break;
                                    }
                                }
                            }
                        }).show();
                    }else if (parseObject.getString("code") != null && parseObject.getString("code").equals("-1")){
                        AlertDialog.Builder error = new AlertDialog.Builder(context);
                        error.setTitle(R.string.login_form_error_psw_tip).setMessage(R.string.account_exception).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                for (int i = 0; i < AppManager.getAppManager().getActivityStack().size(); i++) {
                                    if (AppManager.getAppManager().getActivityStack().get(i) instanceof LoginActivity){
                                        dialog.dismiss();
                                    }else {
                                        context.startActivity(IntentFactory.createLoginIntent(context));
                                        dialog.dismiss();
                                        getParentActivity().finish();
                                        break;
                                    }
                                }
                            }
                        }).show();
                    }else if (parseObject.getString("code") != null && parseObject.getString("code").equals("-4")){
                        AlertDialog.Builder error = new AlertDialog.Builder(context);
                        error.setTitle(R.string.login_form_error_psw_tip).setMessage(R.string.Incorrect).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                for (int i = 0; i < AppManager.getAppManager().getActivityStack().size(); i++) {
                                    if (AppManager.getAppManager().getActivityStack().get(i) instanceof LoginActivity){
                                        dialog.dismiss();
                                    }else {
                                        context.startActivity(IntentFactory.createLoginIntent(context));
                                        dialog.dismiss();
                                        getParentActivity().finish();
                                        break;
                                    }
                                }
                            }
                        }).show();
                    }else {

                        // 首先要做个保障，当前Activity不为空等异常无法继续时要有处理
                        Activity parentActivity = getParentActivity();
                        // Without a live activity, neither the dialog nor the failure observer
                        // runs.
                        if (parentActivity != null && !parentActivity.isFinishing())
                        {
                            // 弹出提示框：用户名和密码均无效
                            AlertDialog.Builder error = new AlertDialog.Builder(context);
                            error.setTitle(R.string.login_form_error_psw_tip).setMessage(R.string.login_form_error_psw_message).setPositiveButton(R.string.general_ok, null).show();
                            if (this.afterLoginHttpServerFailObs != null) {
                                this.afterLoginHttpServerFailObs.update(null, null);
                            }
                        }
                    }
                }
                else
                {
                    if (loginInfo != null)
                    {
                        // Saved only after the server has authenticated the user, so a later
                        // auto-login uses credentials the server accepted.
                        PreferencesToolkits.saveDefaultLoginName(context, new LoginInfoToSave(loginInfo.getLoginName(), loginInfo.getLoginPsw()));
                    }
                    Log.e(LoginHelper.TAG,"onPostExecuteImpl: "+updateInfoJson);
                    AutoUpdateInfoFromServer latestAutoInfo = new Gson().fromJson( updateInfoJson,AutoUpdateInfoFromServer.class);
                    RosterElementEntity entity = HttpRestHelper.parseLoginFromServer(userInfoJson);


                    // The same update JSON is parsed a second time, only to get the version
                    // description text.
                    VersionBean versionBean = (VersionBean) GsonUtlils.json2b(updateInfoJson, VersionBean.class);

                    if(entity != null)//放在最下面的话会存不进去
                        MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(entity);

                    // The device-add record is written only on the first authenticated login after
                    // the flag is cleared; the time has no year, only month_day
                    // hour:minute:second.
                    if (entity != null && !PreferencesUtils.getBoolean(context, SP_IS_AAID)){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd HH:mm:ss");
                        Date date = new Date(System.currentTimeMillis());
                        String format = simpleDateFormat.format(date);
                        entity.setAddDeviceTime(format);
                        Log.e(LoginHelper.TAG, "sp_msaid_add_time:" + format);
                        PreferencesUtils.putString( context, userID, entity.getUser_uid());
                        PreferencesUtils.putBoolean( context, SP_IS_AAID,true);
                        PreferencesUtils.putString( context,SP_AAID_TIME,format);
                    }

                    // An update takes precedence: the IM login is skipped and no observer is
                    // called, so the flow only goes on through the update.
                    if (latestAutoInfo.isNeedUpdate())
                    {
                        Log.d(LoginHelper.TAG, "isNeedUpdate?" + latestAutoInfo.isNeedUpdate()
                                + ",getLatestClientAPKVercionCode=" + latestAutoInfo.getLatestClientAPKVercionCode()
                                + ",getLatestClientAPKFileSize=" + latestAutoInfo.getLatestClientAPKFileSize()
                                + ",getLatestClientAPKURL" + latestAutoInfo.getLatestClientAPKURL()
                                + "-----" + getAPKVersionCode());
                        //弹出更新框
                        String des = "";
                        // Falls back to the default description text when the server sends none.
                        if (null != (Object)versionBean.getVersionContent()){
                            des = versionBean.getVersionContent();
                        }else {
                            des = context.getResources().getString(R.string.login_form_have_latest_version_descrption);
                        }
                        AlertDialog.Builder update = new AlertDialog.Builder(context);
                        update.setTitle(getStringRes(R.string.login_form_have_latest_version))
                                .setMessage(des)
                                .setPositiveButton(getStringRes(R.string.login_form_have_latest_version_update_now)
                                        , new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Activity parentActivity = getParentActivity();
                                        // The activity may be gone by the time the button is
                                        // pressed, and then nothing happens.
                                        if (parentActivity != null)
                                        {
                                            // 创建APK自动下载、升级类
                                            AutoUpdateDaemon aup = new AutoUpdateDaemon(parentActivity, latestAutoInfo.getLatestClientAPKVercionCode(), latestAutoInfo.getLatestClientAPKFileSize(), latestAutoInfo.getLatestClientAPKURL());
                                            try
                                            {
                                                // 开始自动下载、升级
                                                aup.doUpdate();
                                            }
                                            catch (Exception e)
                                            {
                                                // An error while starting the update shows an error
                                                // toast and is logged; the login does not go on.
                                                WidgetUtils.showToast(context, getStringRes(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
                                                Log.d(LoginHelper.TAG, "新版下载时遇到错误，" + e.getMessage(), e);
                                            }
                                        }
                                    }

                                }).show();

                    }
                    else if (entity == null)
                    {
                        // No update is needed but no user could be parsed, so the HTTP step counts
                        // as failed.
                        if (this.afterLoginHttpServerFailObs != null)
                            this.afterLoginHttpServerFailObs.update(null, null);
                    }
                    // 不需要更新，则登陆到IM服务器
                    else
                    {
                        // The IM login uses the uid and token just returned by the HTTP server.
                        doLoginIMServer(getParentActivity(), entity.getUser_uid(), entity.getToken(), afterLoginIMServerSucessObs);
                    }
                }
            }
            else
            {
                Log.e(LoginHelper.TAG, "服务端返回了无效的登陆反馈信息，result=" + dataFromServer);
            }
        }

        @Override
        protected void onPostExecuteFailImpl(Object dataFromServer)
        {
            // The superclass's failure path notifies the same failure observer as a refused login,
            // if one was given.
            if (this.afterLoginHttpServerFailObs != null)
            {
                this.afterLoginHttpServerFailObs.update(null, null);
            }
        }
    }
}
