/*
 * Turns the state a share reports into a toast on the given activity. Only COMPLETE also notifies
 * the optional ShareCompleteListener, and it does so after the toast.
 */
package com.evvenix.share;

import android.app.Activity;

import com.evvenix.esports.R;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ToastUtil;

/**
 * Tells the user how a share ended; a ShareCompleteListener, when set, also hears a completed one.
 */
public class ShareHandler {

    public interface ShareCompleteListener {
        void onComplete();
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops completion callbacks.
     */
    private ShareCompleteListener shareCompleteListener;

    public void setShareCompleteListener(ShareCompleteListener listener) {
        shareCompleteListener = listener;
    }

    public void handlePlatformAction(Activity activity, ShareEnum.ActionType actionType,
                                     ShareEnum.PlatformType platformType) {
        // A null activity or action shows nothing and skips the listener. platformType may be
        // null, because it is only compared in the COMPLETE case.
        if (activity == null || actionType == null) {
            return;
        }
        switch (actionType) {
            case COMPLETE:
                // COPY_LINK gets its own message because its completion means the clipboard was
                // filled, not that content was sent elsewhere.
                ToastUtil.showToast(activity, platformType == ShareEnum.PlatformType.COPY_LINK ? "链接已复制" : "分享成功");
                if (shareCompleteListener != null) {
                    shareCompleteListener.onComplete();
                }
                break;
            case CANCEL:
                ToastUtil.showToast(activity, "已取消分享");
                break;
            case ERROR:
                ToastUtil.showToast(activity, "分享失败");
                break;
            case ERROR_EMPTY_SHARE_DATA:
                ToastUtil.showToast(activity, "没有可分享的内容");
                break;
            case ERROR_EMPYT_PLATFORM:
                // These three messages come from the activity's string resources, while the ones
                // above are inline text.
                ToastUtil.showToast(activity, activity.getString(R.string.share_empty_platform));
                break;
            case ERROR_NO_WX_CLIENT:
                ToastUtil.showToast(activity, activity.getString(R.string.share_error_no_wx_client));
                break;
            case ERROR_NO_QZONE_CLIENT:
                ToastUtil.showToast(activity, activity.getString(R.string.share_error_no_qzone_client));
                break;
            // START and any other state not listed show no toast.
            default:
                break;
        }
    }
}
