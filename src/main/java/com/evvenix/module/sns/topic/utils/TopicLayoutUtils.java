/*
 * Sizes the topic content container when a ToolBarLayout is shown or hidden. Showing pins the
 * container to a fixed height taken from KeyboardUtils, with weight 0. Hiding in weighted mode
 * pins it to the toolbar's top, opens the keyboard and restores weight 1 after 200 ms; otherwise
 * weight 1 comes back at once. Every method casts the container's layout params to
 * LinearLayout.LayoutParams, so the container must sit inside a LinearLayout or a
 * ClassCastException is thrown.
 */
package com.evvenix.module.sns.topic.utils;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.ui.BaseActivity;

/**
 * 话题布局辅助化工具
 */
public class TopicLayoutUtils {

    /**
     * 添加工具栏时调整布局
     * 
     * @param baseActivity
     *            当前Activity
     * @param toolBarLayout
     *            工具栏
     * @param container
     *            容器
     * @param usingWeight
     *            是否使用比例调整
     */
    public static void showToolBar(
            BaseActivity baseActivity,
            ToolBarLayout toolBarLayout,
            RelativeLayout container,
            boolean usingWeight) {
        // The toolbar is shown first, then the container gets a fixed content height so that
        // weight no longer decides its size.
        toolBarLayout.show(baseActivity, usingWeight);
        setLayoutHeight(container, KeyboardUtils.getContentHeight(baseActivity));
    }

    /**
     * 添加工具栏时调整布局，供无ActioBar的Activity使用
     * 
     * @param baseActivity
     *            当前Activity
     * @param toolBarLayout
     *            工具栏
     * @param container
     *            容器
     * @param usingWeight
     *            是否使用比例调整
     */
    public static void showToolBarNoActionBar(
            BaseActivity baseActivity,
            ToolBarLayout toolBarLayout,
            RelativeLayout container,
            boolean usingWeight) {
        // Same steps as showToolBar, but the height comes from the no-action-bar variant of the
        // content height.
        toolBarLayout.showNoActonBar(baseActivity, usingWeight);
        setLayoutHeight(container, KeyboardUtils.getContentHeightNoActionBar(baseActivity));
    }

    /**
     * 删除工具栏布局调整
     * 
     * @param baseActivity
     *            当前Activity
     * @param toolBarLayout
     *            工具栏
     * @param container
     *            容器
     * @param etMsgOp
     *            输入框
     * @param usingWeight
     *            是否使用比例调整
     */
    public static void hideToolBar(
            BaseActivity baseActivity,
            ToolBarLayout toolBarLayout,
            final RelativeLayout container,
            EditText etMsgOp,
            boolean usingWeight) {
        // Does nothing unless the toolbar reports itself as shown, so a second hide call changes
        // nothing.
        if (toolBarLayout.isShown()) {
            if (usingWeight) {
                // The container keeps the height the toolbar left to it while the toolbar hides
                // and the keyboard opens; the weight comes back 200 ms later through a runnable
                // posted on the input field.
                setLayoutHeight(container, toolBarLayout.getTop());
                toolBarLayout.hide(baseActivity);
                KeyboardUtils.showKeyboard(etMsgOp);

                // 延迟恢复比例，避免布局跳动
                etMsgOp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreLayoutWeight(container);
                    }
                }, 200);
            } else {
                // Without weight mode the keyboard is not opened, and the weight is restored right
                // after the toolbar hides.
                toolBarLayout.hide(baseActivity);
                restoreLayoutWeight(container);
            }
        }
    }

    /**
     * 给指定主题区域布局设置高度
     * 
     * @param container
     *            容器
     * @param height
     *            高
     */
    public static void setLayoutHeight(RelativeLayout container, int height) {
        // The existing params object is changed in place rather than replaced.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) container.getLayoutParams();
        params.height = height;
        // Weight 0 lets the fixed height rule in the parent LinearLayout; restoreLayoutWeight sets
        // the weight back to 1 but leaves the height as set here.
        params.weight = 0;
    }

    /**
     * 恢复指定区域布局的比例
     * 
     * @param container
     *            容器
     */
    public static void restoreLayoutWeight(RelativeLayout container) {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) container.getLayoutParams();
        params.weight = 1;
    }
}
