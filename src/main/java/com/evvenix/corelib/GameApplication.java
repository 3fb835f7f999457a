/*
 * Runs app-wide setup once when the process starts. `onCreate` fills the routing tables and the
 * user manager in `AppContext`, starts the image, advert, download and device-id modules, and then
 * starts the attention check. The check reads the user manager installed earlier, so that order
 * matters. `onCreate` then registers lifecycle callbacks that count resumed activities and sets up
 * push. After that it does per-process config and, on a background thread, a one-time copy and
 * LZMA extraction of the bundled Lua parser into the files directory.
 */
package com.evvenix.corelib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.mirono.VideoParserManage;
import com.evvenix.AllowedApiRegistry;
import com.evvenix.TimLifecycle;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.ApkDownloadManager;
import com.evvenix.attention.PageRouter;
import com.evvenix.attention.UcmConfig;
import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;
import com.evvenix.corelib.ui.AboutUsActivity;
import com.evvenix.corelib.ui.ChangeEnvironmentActivity;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.corelib.ui.ServerChooseActivity;
import com.evvenix.feedback.ui.activity.FeedBackActivity;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.match.activity.MyNoticeActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.tim.Activity.BlackListActivity;
import com.evvenix.module.sns.topic.activity.AdminMessagesActivity;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.activity.MatchNoticeListActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.activity.TopicFilterActivity;
import com.evvenix.module.sns.topic.activity.TopicMessagesActivity;
import com.evvenix.module.sns.topic.activity.UserCenterActivity;
import com.evvenix.module.sns.topic.activity.UserCommentActivity;
import com.evvenix.module.sns.topic.activity.UserFriendDynamicActivity;
import com.evvenix.module.sns.topic.activity.UserTopicActivity;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.ui.activity.AttentionMoreActivity;
import com.evvenix.module.user.ui.activity.GameBindActivity;
import com.evvenix.module.user.ui.activity.InviteFriendsActivity;
import com.evvenix.module.user.ui.activity.UserFanAndAttentionActivity;
import com.evvenix.module.user.ui.activity.UserInfoActivity;
import com.evvenix.report.DeviceIdManager;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.service.PushServiceManager;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.LZMA;
import com.evvenix.ui.BaseApplication;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 游戏的Application类
 *
 */
public class GameApplication extends BaseApplication {

    /**
     * Holds the syncer, which is also its DAO's response listener, for the life of the
     * application.
     */
    private AttentionSyncer attentionSync;

    /**
     * Goes up on each resume and down on each pause, so it counts activities currently in the
     * resumed state. A value of 0 means none is in front.
     */
    private int activityCount = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        // Turns off the analytics library's automatic activity-duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        // Installs the `UserManager` in `AppContext`, which `checkFocus` reads a few steps later.
        registerNavigationRoutes();
        registerActivityRoutes();

        initHook();
        registerSnsRoutes();
        initBaseModules();
        initAdvert();
        initImageLoader();
        FileDownloader.setup(this);

        DeviceIdManager.getInstance().init(this);
        AllowedApiRegistry.initAllowedApis();
        AppPreferences.getInstance();
        attentionSync = new AttentionSyncer();
        attentionSync.init();
        // Needs `init` first, because `checkFocus` uses the DAO that `init` creates.
        attentionSync.checkFocus();

        //注册Activity生命周期回调
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // The push service manager is started only in debuggable builds. `initPush` runs in every
        // build.
        if ( isDebuggable( this ) ) {
            PushServiceManager.getInstance().init(getApplicationContext());
        }
        initPush();
        copyLuaParser();

    }

    public int getActivityCount() {
        return activityCount;
    }

    private void registerActivityRoutes() {
        // Both maps link integer codes to activity classes for the activity router. The codes are
        // not contiguous: `toMy` uses 0, 1, 2, 3, 7 and 9, while `fromMy` uses 0 to 6 and 8. The
        // insertion order does not matter in a `HashMap`, and a repeated key would replace the
        // earlier class.
        HashMap<Integer, Class> fromMy = new HashMap<>();
        HashMap<Integer, Class> toMy = new HashMap<>();
        fromMy.put(0, TopicDetailActivity.class);
        fromMy.put(2, UserCommentActivity.class);
        fromMy.put(1, UserTopicActivity.class);
        fromMy.put(3, NewsDetailActivity.class);
        fromMy.put(4, UserFanAndAttentionActivity.class);
        fromMy.put(5, UserInfoActivity.class);
        fromMy.put(6, TopicFilterActivity.class);
        toMy.put(9, MainActivity.class);
        fromMy.put(8, BlackListActivity.class);
        toMy.put(0, LoginActivity.class);
        toMy.put(1, UserCenterActivity.class);
        toMy.put(3, GameBindActivity.class);
        toMy.put(2, WebViewActivity.class);
        toMy.put(7, ImagePagerActivity.class);
        // The `TimLifecycle` is stored in `AppContext` here, together with route registration.
        TimLifecycle timLifecycle = new TimLifecycle();
        AppContext.getInstance().setTimLifecycle(timLifecycle);

        AppContext.getInstance().getActivityRouter().registerRoutes(fromMy, toMy);
    }

    private void registerNavigationRoutes() {
        HashMap<Integer, Class> toNavigationActivity = new HashMap<>();
        toNavigationActivity.put(0, AboutUsActivity.class);
        toNavigationActivity.put(1, ServerChooseActivity.class);
        toNavigationActivity.put(2, ChangeEnvironmentActivity.class);
        toNavigationActivity.put(3, InviteFriendsActivity.class);
        toNavigationActivity.put(7, FeedBackActivity.class);
        // The user manager is built with the navigation classes, keyed 0, 1, 2, 3 and 7, and then
        // published through `AppContext`.
        UserManager userManager = new UserManager(this);
        userManager.registerActivities(toNavigationActivity);
        AppContext.getInstance().setUserManager(userManager);
    }

    public void initAdvert() {
        ApkDownloadManager apkDownloadManager = new ApkDownloadManager();
        apkDownloadManager.init(context);
        AppContext.getInstance().setApkDownloadManager(apkDownloadManager);
        AdvertManager.requestAdverts(context);
    }

    private void initHook() {

    }

    /**
     * 注册和sns部分相关的页面跳转方法
     */
    public void registerSnsRoutes() {

        // Only `attentionPage` gets entries. `dynamicPage` is registered empty.
        HashMap<Integer, Class> attentionPage = new HashMap<>();
        HashMap<Integer, Class> dynamicPage = new HashMap<>();
        attentionPage.put(0, TopicMessagesActivity.class);
        attentionPage.put(1, AdminMessagesActivity.class);
        attentionPage.put(2, MatchNoticeListActivity.class);
        attentionPage.put(3, MainActivity.class);
        attentionPage.put(4, MyNoticeActivity.class);
        attentionPage.put(5, AttentionMoreActivity.class);
        attentionPage.put(6, CommonTemplatePageActivity.class);
        attentionPage.put(7, UserFriendDynamicActivity.class);
        PageRouter.getInstance().registerClasses(dynamicPage, attentionPage);
    }


    private void copyLuaParser() {
        // The trailing slash lets the parser file name be appended straight onto the directory
        // path.
        final String lua_parser_path = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        final String parser_name = VideoParserManage.getInstance().DEFAULT_LUA_PARSER;
        final File file = new File(lua_parser_path + parser_name);
        // The copied file's existence is the only guard. Once it is present, later starts skip
        // both the copy and the extraction. The work runs on a new thread so asset I/O stays off
        // the main thread.
        if (!file.exists()) {
            //只创建一次lua脚本给androluavideoparser使用
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppRestarter.copyAssetToFile(getApplicationContext(), parser_name, lua_parser_path + parser_name);
                    // Extracts the freshly copied archive into the same files directory.
                    extractParser(lua_parser_path);
                }
            }).start();
        }
    }

    /**
     * Extracts the archive at `luaPath` plus the parser name into `luaPath`. It returns true only
     * when `LZMA.extract` returns 0, and false after printing any exception.
     */
    private boolean extractParser(String luaPath) {

        String parserName = VideoParserManage.getInstance().DEFAULT_LUA_PARSER;
        String unzipPath = luaPath + parserName;
        try {
            int result = LZMA.extract(unzipPath, luaPath);
            return (result == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initPush() {
        // The process name selects the setup. The main process, whose name equals the package
        // name, gets the config init. A process whose name contains "pushservice" gets nothing.
        String processName = getCurrentProcessName(context);
        if (processName.equals(getPackageName())) {
            //主进程
            UcmConfig.getInstance().init2(this);
            // Registers "0" as the default value for the key `g_ad_game_switch`.
            UcmConfig.getInstance().addDefault("g_ad_game_switch", "0");
        } else if (processName.contains("pushservice")) {
            //推送进程
        }
    }

    protected void initImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(context);
    }

    /**
     * Checks if an app can be debugged.
     */

    public static boolean isDebuggable( Context context ) {
        try {
            ApplicationInfo app = context.getApplicationInfo();
            if ( ( app.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0) {
                return true;
            }
        } catch ( Exception e ) {
            //ignore if this happens.
        }
        return false;
    }
}
