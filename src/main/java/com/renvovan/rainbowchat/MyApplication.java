/*
 * Holds the state that lasts for the whole process: server address strings, the IM connection
 * manager, the big-file transfer managers, the mall bridge and a shared emoji map. onCreate runs
 * once at process start and fixes the order of setup: optional host override and URL rebuild,
 * version check, registering self and context, installing the crash handler, building the
 * managers, then tracking activity lifecycles. The URL fields are static and are all derived from
 * two roots, so any code that changes a root must then call initLink to bring the derived values
 * back in step. Static helpers answer foreground, background and mute queries through system
 * services, and several of them depend on onCreate having already set self.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.chenzhou.qx.library.DeviceIdUtil;
import com.selsatec.android.ApplicationRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.hjq.language.MultiLanguages;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.renvovan.mall.MallGlobal;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretVerificationChatPassWrodActivity;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 整个app生命期内都存在的"全局类"。本app有超多地方是要使用它的，它主要拥有：<br>
 * 1）网络访问基础数据，如服务器的ip地址、端口号、服务端webservice URL等；<br>
 * 2）IM主连接管理类引用；<br>
 * <p>
 * 3）对于一个由两个及以上的Activity共用的变量对象引用（在各类里面用它本类的getXXX()方法来获得真实的变量对象的引用即可）。例如下面的变量。
 */
public class MyApplication extends ApplicationRoot implements MallGlobal.RobotimeMallProvider {
    /**
     * Starts equal to the root URL, and initLink resets it to the root again whenever the roots
     * are rebuilt.
     */
    public static String HTTP_COMMON_CONTROLLER_URL = "http://203.0.113.1:8080/rainbowchat_pro/";
    public static String HTTP_DOC_URL = "http://203.0.113.2:8672";
    public static String HTTP_SERVER_RESOURCES_URL = "http://203.0.113.3:8080/resources/";
    /**
     * If this is the empty string when onCreate runs, the host is resolved by DNS on a background
     * thread, and IMClientManager is only built once that lookup finishes.
     */
    public static String HTTP_SERVER_ROOT_URL = "http://203.0.113.1:8080/rainbowchat_pro/";
    public static String IM_SERVER_IP = "203.0.113.1";
    public static final int IM_SERVER_PORT = 9903;
    public static final boolean NO_REAL_TIME_VOICE$VEDIO_SERVICE = false;
    public static final String PREF_LAST_VERSION = "pref_last_version";
    /**
     * These derived URLs are computed once, at class load, from the initial roots; after a root
     * changes they stay stale until initLink recomputes them.
     */
    public static String AVATAR_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "UserAvatarUploader";
    public static String AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "UserAvatarDownloader";
    public static String MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MsgImageUploader";
    public static String VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MsgVoiceUploader";
    public static String MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MyPhotoUploder";
    public static String MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MyVoiceUploader";
    public static String BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BinaryDownloader";
    public static String BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BigFileUploader";
    public static String BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BigFileDownloader";
    public static String SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoUploader";
    public static String SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoDownloader";
    public static String SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoThumbUploader";
    public static String SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoThumbDownloader";
    public static String LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "LocationPreviewUploader";
    public static String DIR_OF_MALL_GOODS_PICS_URL_ROOT = HTTP_SERVER_ROOT_URL + "temp_for_mall/";
    public static String RBCHAT_REGISTER_AGREEMENT_EN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement.html";
    public static String RBCHAT_REGISTER_AGREEMENT_CN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement_cn.html";
    public static String RBCHAT_PRIVACY_EN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy.html";
    public static String RBCHAT_PRIVACY_CN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy_cn.html";
    public static String RBCHAT_QNA_CN_URL = HTTP_SERVER_ROOT_URL + "clause/qna_cn.html";
    public static String RBCHAT_QNA_EN_URL = HTTP_SERVER_ROOT_URL + "clause/qna.html";
    public static String RBCHAT_OFFICAL_WEBSITE = "";
    public static String RBCHAT_OFFICAL_MAIL = "";
    public static String PAYPAL_BUSINESS_SELLER_MAIL = "seller@mall.example";
    public static String PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr";
    public static String PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL = HTTP_SERVER_ROOT_URL + "paypal/result.jsp";
    public static int appHearthCheckFlag = -1;
    /**
     * Set in onCreate and null before it; getInstance2 and isMuted read it without a null check.
     */
    private static MyApplication self = null;
    private static Context context;
    private boolean firstRun;
    /**
     * Stays null while the DNS lookup is pending, and stays null for good if that lookup fails, so
     * callers of getIMClientManager can receive null.
     */
    private IMClientManager imClientManager = null;
    private BigFileUploadManager bigFileUploadManager = null;
    private BigFileDownloadManager bigFileDownloadManager = null;
    private MallGlobal robotimeMall = null;
    /**
     * Captured in onCreate before the custom handler replaces it, so the crash handler can still
     * pass the exception on to the platform.
     */
    private Thread.UncaughtExceptionHandler defaultSystemUncaughtExceptionHandler = null;
    /**
     * 全局未捕获的异常的handler，用于处理应用程序内未捕获的异常，所有未捕获的异常将由本handler处理后，再由系统默认的handler
     * 来处理（就是程序崩溃对话框）。
     */
    private Thread.UncaughtExceptionHandler rainbowChatUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The Throwable is only logged when present; its message may be null, and the stack
            // trace is still printed.
            if (ex != null) {
                // 打印全面的错误信息
                Log.e("_unCaughtExHandler", ex.getMessage(), ex);
            }
            // 先退出APP，再交给系统默认的异常处理handler
            LoginActivity.systemExit(MyApplication.this, true);
            // The app is exited before delegating, because the default handler normally ends the
            // process and nothing would run after it.
            defaultSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    };
    /**
     * Shared between screens: one sets it after a photo change, and another reads it to decide
     * whether to reload its list.
     */
    private boolean needRefreshPhotoListForUpdate = false;

    /**
     * Recomputes every derived URL from the current HTTP_SERVER_ROOT_URL and
     * HTTP_SERVER_RESOURCES_URL; it does not touch HTTP_DOC_URL or IM_SERVER_IP, which callers
     * must set themselves.
     */
    private static void initLink() {
        HTTP_COMMON_CONTROLLER_URL = HTTP_SERVER_ROOT_URL;
        AVATAR_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "UserAvatarUploader";
        AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "UserAvatarDownloader";
        MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MsgImageUploader";
        VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MsgVoiceUploader";
        MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MyPhotoUploder";
        MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "MyVoiceUploader";
        BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BinaryDownloader";
        BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BigFileUploader";
        BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "BigFileDownloader";
        SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoUploader";
        SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoDownloader";
        SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoThumbUploader";
        SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "ShortVideoThumbDownloader";
        LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT = HTTP_SERVER_RESOURCES_URL + "LocationPreviewUploader";
        DIR_OF_MALL_GOODS_PICS_URL_ROOT = HTTP_SERVER_ROOT_URL + "temp_for_mall/";
        RBCHAT_REGISTER_AGREEMENT_EN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement.html";
        RBCHAT_REGISTER_AGREEMENT_CN_URL = HTTP_SERVER_ROOT_URL + "clause/agreement_cn.html";
        RBCHAT_PRIVACY_EN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy.html";
        RBCHAT_PRIVACY_CN_URL = HTTP_SERVER_ROOT_URL + "clause/privacy_cn.html";
        RBCHAT_QNA_CN_URL = HTTP_SERVER_ROOT_URL + "clause/qna_cn.html";
        RBCHAT_QNA_EN_URL = HTTP_SERVER_ROOT_URL + "clause/qna.html";

        // The website and mail entries, as well as the payment entries below, are reset to the
        // same constants they had at class load, so only the root-based URLs really change here.
        RBCHAT_OFFICAL_WEBSITE = "";
        RBCHAT_OFFICAL_MAIL = "";

        PAYPAL_BUSINESS_SELLER_MAIL = "seller@mall.example";
        PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr";
        PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL = HTTP_SERVER_ROOT_URL + "paypal/result.jsp";
    }

    /**
     * Returns the application context stored in onCreate; before then it is null.
     */
    public static Context getContext() {
        return context;
    }

    static {
        /**
         * 设定当前app默认Toast气泡提示的类型。
         */
        WidgetUtils.toastTypeSurport = 31;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The system property rainbowchat.server points every server address at that host (ports unchanged).
        String serverHost = System.getProperty("rainbowchat.server");
        if (serverHost != null) {
            HTTP_SERVER_ROOT_URL = HTTP_SERVER_ROOT_URL.replaceFirst("//[^:/]+", "//" + serverHost);
            HTTP_SERVER_RESOURCES_URL = HTTP_SERVER_RESOURCES_URL.replaceFirst("//[^:/]+", "//" + serverHost);
            HTTP_DOC_URL = HTTP_DOC_URL.replaceFirst("//[^:/]+", "//" + serverHost);
            IM_SERVER_IP = serverHost;
            // Needed because the derived URLs were built from the old roots when the class was
            // loaded.
            initLink();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int lastVersion = 463;  // 版本号，用于比较
        // A missing key reads as 0, so a fresh install always differs from 463 and counts as a
        // first run.
        firstRun = prefs.getInt(PREF_LAST_VERSION, 0) != lastVersion;
        if (firstRun) {
            prefs.edit().putInt(PREF_LAST_VERSION, 212).apply();
        }

        MultiLanguages.init(this);

        DeviceIdUtil.init(this, true);

        // Set before the managers are built, since code they call may reach the app through
        // getInstance2 or getContext.
        self = this;
        context =this;

        this.defaultSystemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设定全局未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(rainbowChatUncaughtExceptionHandler);

        // 大文件上传/下载管理类初始化
        this.bigFileUploadManager = new BigFileUploadManager(this);
        this.bigFileDownloadManager = new BigFileDownloadManager(this);

        // The mall receives the URL strings as they stand at this moment; if initLink later
        // reassigns the static fields, the strings already passed in stay unchanged.
        robotimeMall = createRobotimeMall();

        CrashReport.initCrashReport(getApplicationContext(), "############", false);

        /**
         * 服务器为空则从域名解析获取ip连接
         */
        if(HTTP_SERVER_ROOT_URL.equals("")){
            // The lookup runs off the main thread because Android throws
            // NetworkOnMainThreadException for network calls made on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    Log.e("MyApplication:", "run: ");
                    try {
                        InetAddress address = null;
                        address = InetAddress.getByName("im-server.example");
                        HTTP_SERVER_ROOT_URL = "http://"+address.getHostAddress()+":8080/rainbowchat_pro/";
                        IM_SERVER_IP = address.getHostAddress();
                        initLink();
                        // IMClientManager is built back on the main thread, so its construction
                        // happens on the same thread as in the non-DNS branch.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imClientManager = new IMClientManager(self);
                            }
                        });
                    } catch (UnknownHostException e) {
                        // On failure the URLs keep their empty value and imClientManager is never
                        // created.
                        e.printStackTrace();
                    }
                }
            }.start();
        }else {
            // When a root URL is already known, the manager is created at once, during onCreate.
            imClientManager = new IMClientManager(this);
        }



        // Refills the static emoji map; put replaces existing keys, so calling it again still
        // leaves 36 entries.
        putEmoji();

        // Counts started minus stopped activities so it can tell when the whole app goes to the
        // background and when it comes back.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            int countActivity = 0;
            long stopTime ;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only fires when the app returns from the background: no activity is started yet,
                // a stop time has been recorded (so not on first launch), the gap exceeds 6000 ms,
                // and the stored safety flag is "1". Example: last stop at 10000 ms and restart at
                // 17000 ms gives a 7000 ms gap, which fires.
                if(countActivity == 0  && stopTime >0 &&  System.currentTimeMillis()- stopTime>6 * 1000 && SharePreferenceUtils.getSafeetyOpen().equals("1"))
                {
                    Intent intent = new Intent(activity,  SecretVerificationChatPassWrodActivity.class);
                    intent.putExtra("check",true);
                    // NEW_TASK is set so the start works whatever the state of the launching
                    // activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                countActivity++;

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                countActivity--;
                // Uses <= rather than == so the stop time is still recorded if the count ever
                // drops below zero.
                if(countActivity <= 0){  // 处理进入后台再唤醒到页面的逻辑
                    stopTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Runs last, after the managers and callbacks are set up, so anything earlier in onCreate
        // must not depend on MMKV.
        MMKV.initialize(this);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    public BigFileUploadManager getBigFileUploadManager() {
        return bigFileUploadManager;
    }

    public BigFileDownloadManager getBigFileDownloadManager() {
        return bigFileDownloadManager;
    }

    /**
     * May return null; see imClientManager.
     */
    public IMClientManager getIMClientManager() {
        return this.imClientManager;
    }

    public boolean isNeedRefreshPhotoListForUpdate() {
        return needRefreshPhotoListForUpdate;
    }

    public void setNeedRefreshPhotoListForUpdate(boolean needRefreshPhotoListForUpdate) {
        this.needRefreshPhotoListForUpdate = needRefreshPhotoListForUpdate;
    }

    /**
     * 创建robotimeMall对象。
     *
     * @return MallGlobal
     */
    private MallGlobal createRobotimeMall() {
        // Adapts this app to the mall module: user identity comes from the IM manager's local user
        // info, and payment settings come from the static fields.
        return new MallGlobal(MyApplication.HTTP_COMMON_CONTROLLER_URL, MyApplication.DIR_OF_MALL_GOODS_PICS_URL_ROOT) {
            @Override
            public String getLoginedUserUid() {
                // Returns null when no local user info exists, for example before login.
                return (imClientManager.getLocalUserInfo() != null) ? imClientManager.getLocalUserInfo().getUser_uid() : null;
            }

            @Override
            public Map<String, String> getPayPalExpressCheckOutConfig() {
                // A new map is built on each call from the current static values, so later changes
                // to those fields are picked up.
                Map<String, String> configs = new HashMap<>();
                configs.put("__seller_acount__", MyApplication.PAYPAL_BUSINESS_SELLER_MAIL);
                configs.put("__express_check_out_url__", MyApplication.PAYPAL_EXPRESS_CHECK_OUT_ADDRESS);
                configs.put("__express_check_out_return_url__", MyApplication.PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL);

                return configs;
            }

            @Override
            public void doExit(Activity fromActivity) {
                // Exiting from the mall is handled as a full logout through LoginActivity.
                LoginActivity.doLogout(fromActivity, true, null);
            }

            @Override
            public String getLoginedUserMail() {
                return (imClientManager.getLocalUserInfo() != null) ? imClientManager.getLocalUserInfo().getUser_mail() : null;
            }

            @Override
            public String getGoodPicsCachedDirPath() {
                // Returns null when external storage is missing; otherwise a path ending in a
                // separator, so callers can append file names directly.
                String root = Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().exists() ?
                        Environment.getExternalStorageDirectory().getAbsolutePath() : null;
                return root != null ? root + File.separator + ".helloApp" + File.separator + "mall" + File.separator : null;
            }
        };
    }

    @Override
    public MallGlobal getRobotimeMall() {
        return this.robotimeMall;
    }

    /**
     * Works from any Context because it goes through getApplicationContext; the cast only holds if
     * this class is the app's declared Application.
     */
    public static MyApplication getInstance(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    /**
     * Returns the static instance with no Context needed, but null before onCreate.
     */
    public static MyApplication getInstance2() {
        return self;
    }

    /**
     * Builds an id from sender, the letter A, receiver and the current millis, e.g. "u1", "u2" at
     * 1234 gives "u1Au21234"; two calls in the same millisecond for the same pair give the same
     * id.
     */
    public static String msgID(String from, String to) {
        return from + "A" + to + System.currentTimeMillis();
    }

    public static boolean isMuted() {
        AudioManager audioManager = (AudioManager) self.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, i.e. silent or vibrate, counts as muted.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 当前app（或context）下，指定的Activity是否在前台运行。判断之判断前台（即可见的第一个）任务
     * 名字是否是传进来参数className。
     *
     * @return true表示指定Activity是在前台运行，否则表示不是在前台运行
     */
    public static boolean isActivityForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is fetched, and its top activity's full class name must
        // equal className exactly.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH the check uses process importance, and below it compares the top
        // task's package with this app's.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks != null && !tasks.isEmpty()) {
                ActivityManager.RunningAppProcessInfo topActivity = tasks.get(0);
                // Only the first process in the list is examined, and only IMPORTANCE_BACKGROUND
                // counts; other non-foreground levels return false.
                if (topActivity.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断app是否处于后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        // Matches the process whose name equals the package name, which is the app's main process
        // by default.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.e("zjh", "处于后台" + appProcess.processName);
                    return true;
                } else {
                    // 处于前台时清除所有通知
                    NotificationPromptHelper.cancalAllNotification(context);
                    return false;
                }
            }
        }
        // Also returned when no process matches the package name.
        return false;
    }
    /**
     * 初始化字图表情
     */
    public static Map<String,String> mEmojiMap = new HashMap<>();

    /**
     * Maps keys ee_01 to ee_36 to bracketed text codes; keys stay unique, so each lookup gives
     * exactly one code.
     */
    private void putEmoji() {
        mEmojiMap.put("ee_01","[):]");
        mEmojiMap.put("ee_02","[:D]");
        mEmojiMap.put("ee_03","[;)]");
        mEmojiMap.put("ee_04","[:-o]");
        mEmojiMap.put("ee_05","[:p]");
        mEmojiMap.put("ee_06","[(H)]");
        mEmojiMap.put("ee_07","[:@]");
        mEmojiMap.put("ee_08","[:s]");
        mEmojiMap.put("ee_09","[:$]");
        mEmojiMap.put("ee_10","[:(]");
        mEmojiMap.put("ee_11","[:\\'(]");
        mEmojiMap.put("ee_12","[:|]");
        mEmojiMap.put("ee_13","[(a)]");
        mEmojiMap.put("ee_14","[8o|]");
        mEmojiMap.put("ee_15","[8-|]");
        mEmojiMap.put("ee_16","[+o(]");
        mEmojiMap.put("ee_17","[<o)]");
        mEmojiMap.put("ee_18","[|-)]");
        mEmojiMap.put("ee_19","[*-)]");
        mEmojiMap.put("ee_20","[:-#]");
        mEmojiMap.put("ee_21","[:-*]");
        mEmojiMap.put("ee_22","[^o)]");
        mEmojiMap.put("ee_23","[8-)]");
        mEmojiMap.put("ee_24","[(|)]");
        mEmojiMap.put("ee_25","[(u)]");
        mEmojiMap.put("ee_26","[(S)]");
        mEmojiMap.put("ee_27","[(*)]");
        mEmojiMap.put("ee_28","[(#)]");
        mEmojiMap.put("ee_29","[(R)]");
        mEmojiMap.put("ee_30","[({)]");
        mEmojiMap.put("ee_31","[(})]");
        mEmojiMap.put("ee_32","[(k)]");
        mEmojiMap.put("ee_33","[(F)]");
        mEmojiMap.put("ee_34","[(W)]");
        mEmojiMap.put("ee_35","[(D)]");
        mEmojiMap.put("ee_36","[(G)]");
    }
    //============================= end 初始化字图表情==============================================//
}
