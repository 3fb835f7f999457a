package com.evvenix.base;

import android.content.Context;

import com.evvenix.advert.activity.ApkDownloadManager;
import com.evvenix.attention.GameManager;

/**
 * Process-wide holder of the application context and of the modules the application registers:
 * the user store (UserManager), the activity router, the IM session callback, the apk download
 * manager and the advert controller. These registrations are kept for the whole process.
 * <p>
 * The instance itself only carries caches that can be rebuilt (the emoji images, the offline-video
 * module). Setting {@link #instance} to null (the web page does so after an expression pack was
 * exchanged) drops them; the next getInstance builds a fresh instance that reloads them on use.
 */
public class AppContext {

    public static AppContext instance;

    private static Context context;

    private static UserManager userManager;

    private static final ActivityRouter activityRouter = new ActivityRouter();

    private static SessionBaseCallback timLifecycle;

    private static ApkDownloadManager apkDownloadManager;

    private static final AdvertController advertController = new AdvertController();

    private final EmojiProvider emojiProvider = new EmojiProvider();

    private final VideoModule videoModule = new VideoModule();

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        AppContext.context = context;
    }

    /**
     * The logged-in user and its stored data. Set by the application before any screen starts.
     */
    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        AppContext.userManager = userManager;
    }

    /**
     * Route id to Activity tables registered by the application (GameApplication.registerActivityRoutes).
     */
    public ActivityRouter getActivityRouter() {
        return activityRouter;
    }

    /**
     * The IM session that follows the app's account (TimLifecycle). Null until the application
     * registers it.
     */
    public SessionBaseCallback getTimLifecycle() {
        return timLifecycle;
    }

    public void setTimLifecycle(SessionBaseCallback timLifecycle) {
        AppContext.timLifecycle = timLifecycle;
    }

    public ApkDownloadManager getApkDownloadManager() {
        return apkDownloadManager;
    }

    public void setApkDownloadManager(ApkDownloadManager apkDownloadManager) {
        AppContext.apkDownloadManager = apkDownloadManager;
    }

    public AdvertController getAdvertController() {
        return advertController;
    }

    /**
     * The emoji images of the comment/post toolbar, keyed by their code.
     */
    public EmojiProvider getEmojiManager() {
        return emojiProvider;
    }

    /**
     * The offline-video module: its pages and the downloaded-video count.
     */
    public VideoModule getVideoModule() {
        return videoModule;
    }

    /**
     * The games the user follows, as a JSON array of game keys (e.g. ["lol","dota2"]), the form
     * requests send in params[game].
     */
    public String getGame() {
        return new GameManager(context).loadGameNamesJson(GameManager.KEY_ADDED, false);
    }
}
