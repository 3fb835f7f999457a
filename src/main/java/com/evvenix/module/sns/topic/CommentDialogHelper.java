/*
 * Builds and positions a small popup of comment actions (delete, copy, report) anchored to a
 * comment view. buildCommentDialog inflates the layout, hides the delete and copy entries when
 * they do not apply, and routes every visible entry to one click listener. showCommentDialog then
 * places the popup above the anchor, or just below the action bar when there is no room above. The
 * static DIALOG_HEIGHT is written by buildCommentDialog and read by showCommentDialog, so a popup
 * should be built before it is shown.
 */
package com.evvenix.module.sns.topic;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.ui.BaseActivity;

public class CommentDialogHelper {

    /**
     * Popup height in pixels, 45dp converted for the current screen; stays 0 until
     * buildCommentDialog has run with valid arguments.
     */
    private static int DIALOG_HEIGHT = 0;

    public static PopupWindow buildCommentDialog(final BaseActivity activity, final CommentBean commentBean,
            final View anchorView, final View.OnClickListener l, boolean isModeratorUser) {
        PopupWindow dialog;

        // With any argument missing, an empty PopupWindow is returned instead of null, so callers
        // always get a dialog; showCommentDialog then skips it because it has no content view.
        if (activity == null || commentBean == null || anchorView == null || l == null) {
            dialog = new PopupWindow();
        } else {
            DIALOG_HEIGHT = DensityUtils.dip2px(activity, 45);
            final LayoutInflater inflater = LayoutInflater.from(activity);
            final View vDialogLayout = inflater.inflate(R.layout.popuwindow_news_communicat, null);
            dialog = new PopupWindow(vDialogLayout, ViewGroup.LayoutParams.WRAP_CONTENT, DIALOG_HEIGHT);
            dialog.setFocusable(true);
            TextView tvDelete = (TextView) vDialogLayout.findViewById(R.id.delete);
            if (isDeletable(commentBean, isModeratorUser)) {
                tvDelete.setOnClickListener(l);
            } else {
                tvDelete.setVisibility(View.GONE);
            }
            TextView tvCopy = (TextView) vDialogLayout.findViewById(R.id.copy);
            if (isCopiable(commentBean)) {
                tvCopy.setOnClickListener(l);
            } else {
                tvCopy.setVisibility(View.GONE);
            }
            TextView tvReport = (TextView) vDialogLayout.findViewById(R.id.report);
            tvReport.setOnClickListener(l);

        }
        return dialog;
    }

    public static void showCommentDialog(final BaseActivity activity, final PopupWindow dialog
            , final View anchorView, final int bottom) {
        if (activity == null || dialog == null || anchorView == null || dialog.getContentView() == null) {
            return;
        }
        // Before the popup has been laid out its content view reports 0, so the fallback is 145dp
        // wide and DIALOG_HEIGHT tall.
        int pddingDialogHeight = dialog.getContentView().getHeight();
        int pddingDialogWidth = dialog.getContentView().getWidth();
        if (pddingDialogHeight <= 0) {
            pddingDialogWidth = DensityUtils.dip2px(activity, 145);
            pddingDialogHeight = DIALOG_HEIGHT;
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorViewHeight = anchorView.getHeight();
        // Places the popup's bottom edge at the anchor's vertical middle; e.g. anchor top 800,
        // anchor height 100 and popup height 135 give 800 - 135 + 50 = 715.
        int dialogBottom = location[1] - pddingDialogHeight + anchorViewHeight / 2;
        // Too close to the top: clamp to just below the action bar plus 25dp and use the upward
        // background; e.g. anchor top 100 gives 15, which is under 135.
        if (dialogBottom < pddingDialogHeight) {
            dialogBottom = Math.max(activity.getSupportActionBar().getHeight() + DensityUtils.dip2px(activity, 25), dialogBottom);
            dialog.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popuwindow_comment_up));
        } else {
            // Keeps the popup above the caller's bottom limit; with bottom 800, 715 + 135 = 850
            // overflows, so the popup moves up to 685.
            if (dialogBottom + pddingDialogHeight > bottom) {
                dialogBottom = bottom - pddingDialogHeight;
            }
            dialog.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popuwindow_comment_down));
        }

        // Centred horizontally: a 1080 screen and a 435 wide popup give x = 322.
        dialog.showAtLocation(anchorView,
                Gravity.NO_GRAVITY,
                (DensityUtils.getScreenWidth(activity) - pddingDialogWidth) / 2,
                dialogBottom);
    }

    /**
     * Delete is offered to logged-in privileged users, or to the comment's own author when the
     * popup is not opened in moderator mode.
     */
    private static boolean isDeletable(final CommentBean commentBean, final boolean isModeratorUser) {
        if (null == commentBean || !AppContext.getInstance().getUserManager().isLoggedIn()) {
            return false;
        } else if (AppContext.getInstance().getUserManager().isPrivileged()) {
            return true;
        } else if (!isModeratorUser && AppContext.getInstance().getUserManager().getUserId().equals(commentBean.getUser_id())) {
            return true;
        } else {
            return false;
        }

    }

    private static boolean isCopiable(final CommentBean commentBean) {
        if (TextUtils.isEmpty(commentBean.getContent())) {
            return false;
        } else {
            return true;
        }
    }

}
