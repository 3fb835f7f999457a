/*
 * Builds two overlays on a caller-supplied FrameLayout: a floating edit button in the bottom-right
 * corner and a bottom text bar for typing bullet comments. Clicking the button notifies the
 * optional PlayerCallback, sets editing, shows the bar and opens the keyboard on inputEdit. A send
 * click checks login, enforces a 40-character limit, passes the text to BarrageManager, then
 * closes the keyboard and bar. The button's click handler uses inputEdit directly, so addInputView
 * must run before the button can be pressed.
 */
package com.evvenix.module.sns.match;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.anzoplayer.widget.PlayerCallback;
import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.barrage.BarrageManager;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 播放器上的字幕
 */
public class SubtitleView {
    /**
     * Set true by the edit-button click; set back to false only when a send click gets past the
     * login check and the length limit.
     */
    public boolean editing = false;
    public FloatingActionButton subtitleEditButton;
    public View subtitleButtonLayout;
    public View inputLayout;
    public EditText inputEdit;
    private TextView sendText;
    private Context context;
    /**
     * Optional; only onSubtitleEdit is called on it, and only after a null check.
     */
    private PlayerCallback listener;

    public SubtitleView(Context context) {
        this.context = context;
    }

    /**
     * 添加输入弹幕的View
     */
    public void addInputView(final FrameLayout main) {
        // In landscape the send text gets a 50dp right margin, matching the 50dp right margin the
        // edit button gets in landscape.
        boolean isHorizontal = BroadcastActions.isLandscape();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so any layout params on the XML root are dropped; the
        // FrameLayout params built below are what place the bar.
        inputLayout = inflater.inflate(R.layout.subtitle_layout_edit, null);
        inputEdit = (EditText) inputLayout.findViewById(R.id.esports_videoEdit);
        sendText = (TextView) inputLayout.findViewById(R.id.esports_videoSend);
        if (isHorizontal) {
            int margin = DensityUtils.dip2px(context, 50);
            // The cast requires the send text's parent in subtitle_layout_edit to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams sendTextLp = (RelativeLayout.LayoutParams) sendText.getLayoutParams();
            sendTextLp.setMargins(0, 0, margin, 0);
        }

        // Full width and wrapped height, pinned to the bottom edge of the container.
        FrameLayout.LayoutParams inputLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        inputLP.gravity = Gravity.BOTTOM;

        main.addView(inputLayout, inputLP);
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A logged-out user gets a toast and an early return, so the bar stays open and
                // the typed text is kept.
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                    if (context != null) {
                        ToastUtil.showToast(context," 登录后才可以发送弹幕哟~");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                try {
                    String inputMsg = inputEdit.getText().toString();
                    // Empty input sends nothing but still falls through to close the keyboard and
                    // bar.
                    if (!TextUtils.isEmpty(inputMsg)) {
                        // A 41-character message shows the toast and returns, leaving the text and
                        // open bar in place; exactly 40 characters is sent.
                        if (inputMsg.length() > 40) {
                            ToastUtil.showToast(context, "发送失败,超过40个字了呢！");
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        BarrageManager.getInstance().sendBarrage(inputMsg);
                        inputEdit.setText("");
                    }
                    editing = false;
                    BroadcastActions.hideSoftInput(context, inputEdit);
                    hideInputView();
                }catch (Exception e){
                    Logger.error("wtu", "发送字幕异常======" + e.toString());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Enter only hides the keyboard; sending happens only through the send text's click
        // handler.
        inputEdit.setOnKeyListener(keyListener);
    }

    /**
     * 隐藏弹幕输入View
     */
    public void hideInputView() {
        // Null until addInputView has run, so calling this earlier does nothing.
        if (inputLayout != null) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示弹幕输入View
     */
    public void showInputView() {
        if (inputLayout != null) {
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加弹幕按钮
     */
    public void addSubtitleButton(FrameLayout main) {
        boolean isHorizontal = BroadcastActions.isLandscape();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same null-root inflation as the input bar; the lp built next sets the size and position.
        subtitleButtonLayout = inflater.inflate(R.layout.subtitle_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-right corner: 55dp up from the bottom in both orientations, and 50dp in from the
        // right in landscape versus 10dp in portrait.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        if (isHorizontal) {
            lp.rightMargin = DensityUtils.dip2px(context, 50);
        } else {
            lp.rightMargin = DensityUtils.dip2px(context, 10);
        }
        lp.bottomMargin = DensityUtils.dip2px(context, 55);
        main.addView(subtitleButtonLayout, lp);

        subtitleEditButton = (FloatingActionButton) subtitleButtonLayout.findViewById(R.id.TV_subtitleEdit);
        subtitleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The listener hears about the edit before the bar is shown.
                if (listener!=null)    listener.onSubtitleEdit();
                editing = true;
                showInputView();
                // Focus is moved to the edit text before showSoftInput so the keyboard opens for
                // that field.
                inputEdit.setFocusable(true);
                inputEdit.requestFocus();
                inputEdit.findFocus();
                BroadcastActions.showSoftInput(context, inputEdit);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }



    /**
     * 输入弹幕事件监听
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down of Enter is consumed, which hides the keyboard without sending;
            // the matching key-up and every other key return false and reach the EditText.
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                if (context != null && inputEdit != null) {
                    BroadcastActions.hideSoftInput(context, inputEdit);
                }
                return true;
            }
            return false;
        }

    };

    /**
     * May be called at any time; passing null stops edit notifications.
     */
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * 隐藏弹幕按钮
     */
    public void hideSubtitleButton() {
        if (subtitleButtonLayout != null) {
            subtitleButtonLayout.setVisibility(View.GONE);
        }
    }

    public void showSubtitleButton() {
        if (subtitleButtonLayout != null) {
            subtitleButtonLayout.setVisibility(View.VISIBLE);
        }
    }
}
