package com.evvenix.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;
import com.evvenix.model.ShareContent;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ThirdLoginListener;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * Sharing and third-party sign-in for one screen. The screen implements ShareActionListener to
 * share (it supplies the content and hears the result) and ThirdLoginListener to sign in.
 * <p>
 * Sharing hands the content to the platform's own app (WeChat, QQ, Weibo) as a text share, copies
 * the link (COPY_LINK) or offers it to any app (MORE). Sign-in
 * answers "no client installed" when the platform's app is missing and otherwise goes through the
 * ShareSDK platform (cn.sharesdk, a stand-in), which hands back the account the platform signed in.
 * Results arrive on the main thread after the call returns, as the platforms' callbacks would.
 */
public class ShareManager {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharePanel sharePanel;
    private ShareEnum.PlatformType pendingLogin;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public SharePanel getSharePanel() {
        if (sharePanel == null) {
            sharePanel = new SharePanel(activity);
            sharePanel.setDefaultListener(new SharePanel.OnPlatformClickListener() {
                @Override
                public void onPlatformClick(ShareEnum.PlatformType platformType) {
                    shareTo(platformType);
                }
            });
        }
        return sharePanel;
    }

    /**
     * Shows the share board; a chosen platform is shared to at once unless the screen set its own
     * OnPlatformClickListener on the panel.
     */
    public void showShareBoard() {
        getSharePanel().show();
    }

    /**
     * Shares the screen's content for platformType: through the platform's app, to the clipboard
     * (COPY_LINK) or to any app the user picks (MORE).
     */
    public void shareTo(final ShareEnum.PlatformType platformType) {
        if (!(activity instanceof ShareActionListener)) {
            return;
        }
        final ShareActionListener listener = (ShareActionListener) activity;
        if (platformType == null) {
            report(listener, ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, null);
            return;
        }
        ShareContent content = listener.getShareContent(platformType);
        String text = content == null ? "" : buildText(content);
        if (TextUtils.isEmpty(text)) {
            report(listener, ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA, platformType);
            return;
        }
        listener.onPlatformAction(ShareEnum.ActionType.START, platformType);
        if (platformType == ShareEnum.PlatformType.COPY_LINK) {
            String link = !TextUtils.isEmpty(content.getUrl()) ? content.getUrl() : text;
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                report(listener, ShareEnum.ActionType.ERROR, platformType);
                return;
            }
            clipboard.setPrimaryClip(ClipData.newPlainText(content.getTitle(), link));
            report(listener, ShareEnum.ActionType.COMPLETE, platformType);
            return;
        }
        if (platformType.getClientPackage() != null && !isClientInstalled(platformType)) {
            report(listener, missingClientAction(platformType), platformType);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (platformType.getClientPackage() != null) {
            intent.setPackage(platformType.getClientPackage());
        } else {
            intent = Intent.createChooser(intent, content.getTitle());
        }
        try {
            activity.startActivity(intent);
            report(listener, ShareEnum.ActionType.COMPLETE, platformType);
        } catch (ActivityNotFoundException e) {
            report(listener, platformType.getClientPackage() != null ? missingClientAction(platformType)
                    : ShareEnum.ActionType.ERROR, platformType);
        }
    }

    /**
     * Signs in with platformType; the screen (a ThirdLoginListener) hears the result.
     */
    public void login(final ShareEnum.PlatformType platformType) {
        if (!(activity instanceof ThirdLoginListener)) {
            return;
        }
        final ThirdLoginListener listener = (ThirdLoginListener) activity;
        if (platformType == null || platformType.getClientPackage() == null) {
            listener.onThirdLoginResult(platformType, ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, null);
            return;
        }
        pendingLogin = platformType;
        listener.onThirdLoginResult(platformType, ShareEnum.ActionType.START, null);
        if (!isClientInstalled(platformType)) {
            deliverLogin(listener, platformType, missingClientAction(platformType), null);
            return;
        }
        Platform platform = ShareSDK.getPlatform(activity, platformName(platformType));
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                PlatformDb db = platform.getDb();
                deliverLogin(listener, platformType, ShareEnum.ActionType.COMPLETE, new ThirdLoginModel(
                        platform.getName(), db.getUserId(), db.getToken(), db.getUserName(), db.getUserIcon()));
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                deliverLogin(listener, platformType, ShareEnum.ActionType.ERROR, null);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                deliverLogin(listener, platformType, ShareEnum.ActionType.CANCEL, null);
            }
        });
        platform.showUser(null);
    }

    private void deliverLogin(final ThirdLoginListener listener, final ShareEnum.PlatformType platformType,
                              final ShareEnum.ActionType result, final ThirdLoginModel model) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // cancelAuth in between drops the answer
                if (pendingLogin == platformType) {
                    pendingLogin = null;
                    listener.onThirdLoginResult(platformType, result, model);
                }
            }
        });
    }

    /** The ShareSDK name of the platform that signs in for platformType. */
    private static String platformName(ShareEnum.PlatformType platformType) {
        switch (platformType) {
            case WX_FRIEND:
            case WX_MOMENTS:
                return "Wechat";
            case SINA_WEIBO:
                return "SinaWeibo";
            default:
                return "QQ";
        }
    }

    /**
     * Drops the sign-in in progress; its answer is not delivered.
     */
    public void cancelAuth() {
        pendingLogin = null;
    }

    /**
     * Forgets the third-party authorization kept for the user (open id and token).
     */
    public void logout() {
        cancelAuth();
        UserManager userManager = AppContext.getInstance().getUserManager();
        if (userManager != null) {
            userManager.removePreference(UserManager.KEY_APP_OPEN_ID);
            userManager.removePreference(UserManager.KEY_APP_OPEN_SDK);
        }
    }

    private void report(final ShareActionListener listener, final ShareEnum.ActionType action,
                        final ShareEnum.PlatformType platformType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onPlatformAction(action, platformType);
                }
            }
        });
    }

    private boolean isClientInstalled(ShareEnum.PlatformType platformType) {
        try {
            activity.getPackageManager().getPackageInfo(platformType.getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static ShareEnum.ActionType missingClientAction(ShareEnum.PlatformType platformType) {
        switch (platformType) {
            case WX_FRIEND:
            case WX_MOMENTS:
                return ShareEnum.ActionType.ERROR_NO_WX_CLIENT;
            case QQ:
            case QZONE:
                return ShareEnum.ActionType.ERROR_NO_QZONE_CLIENT;
            default:
                return ShareEnum.ActionType.ERROR;
        }
    }

    private static String buildText(ShareContent content) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getText())) {
            text.append(content.getText());
        } else if (!TextUtils.isEmpty(content.getTitle())) {
            text.append(content.getTitle());
        }
        String url = !TextUtils.isEmpty(content.getUrl()) ? content.getUrl() : content.getTitleUrl();
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(url);
        }
        return text.toString();
    }
}
