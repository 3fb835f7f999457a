/*
 * Comment input bar for a match page that also lets the user back one of two teams. initViews
 * inflates the layout and wires click handling. setTeams fills the two team labels, and
 * setSupportedTeam marks an already-backed team and locks voting. The last id passed to
 * setSupportedTeam is kept, so it may be called before setTeams and is reapplied once the teams
 * arrive. Team picks and taps on the reply count go to CommentActionListener, and the host reaches
 * the send button and input box through the getters.
 */
package com.evvenix.module.sns.esports.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.helper.CommentTextWatcherFactory;
import com.evvenix.support.lib.chatwidget.KeyboardUtil;

import java.util.List;

/**
 * 评论输入栏
 */
public class CommentBar extends FrameLayout implements View.OnClickListener {

    private TextView commentHint;
    private TextView sendButton;
    private TextView commentsCount;
    private EditText commentInput;
    private Button collapseButton;
    private RelativeLayout expandBar;
    private Button actionButton;
    private TextView supportTip;
    private TextView teamOneView;
    private TextView teamTwoView;

    private MatchDetailBean.MatchDetailDataBean.TeamBean teamOneBean;
    private MatchDetailBean.MatchDetailDataBean.TeamBean teamTwoBean;
    private String currentTeamId;
    private CommentActionListener commentListener;
    /**
     * Cleared once a backed team is recognised; team taps are ignored from then on, and no shown
     * code sets it back to true.
     */
    private boolean canVote = true;

    /**
     * Watcher currently attached to the input, kept so that a rebind can detach it first.
     */
    private TextWatcher textWatcher;

    public CommentBar(Context context) {
        super(context);
        initViews();
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.widget_commnetbar, this);
        supportTip = (TextView) findViewById(R.id.support_tip);
        expandBar = (RelativeLayout) findViewById(R.id.expandBar);
        expandBar.setOnClickListener(this);
        commentHint = (TextView) findViewById(R.id.comment_hint);
        commentHint.setOnClickListener(this);
        commentsCount = (TextView) findViewById(R.id.comments_count);
        sendButton = (TextView) findViewById(R.id.sendBtn);
        commentInput = (EditText) findViewById(R.id.edittext);
        teamOneView = (TextView) findViewById(R.id.teamOne);
        teamTwoView = (TextView) findViewById(R.id.teamTwo);
    }

    public void setOnCommentListener(CommentActionListener listener) {
        this.commentListener = listener;
    }

    /**
     * 绑定文本监听
     */
    public void bindInputWatcher(int type) {
        // Detaching the previous watcher keeps repeated calls from stacking several watchers on
        // the same EditText.
        if (textWatcher != null) {
            commentInput.removeTextChangedListener(textWatcher);
        }
        textWatcher = CommentTextWatcherFactory.create(type, commentInput);
        commentInput.addTextChangedListener(textWatcher);
    }

    /**
     * 回复数的可见性
     */
    public void setCountVisible(boolean isVisible) {
        if (isVisible) {
            commentsCount.setVisibility(VISIBLE);
            // The click listener is dropped while the count is hidden, so taps on the count area
            // no longer reach onCountClicked.
            findViewById(R.id.countLayout).setOnClickListener(this);
        } else {
            commentsCount.setVisibility(GONE);
            findViewById(R.id.countLayout).setOnClickListener(null);
        }
    }

    /**
     * 设置回复数
     */
    public void setCommentsCount(String count) {
        // Null or empty counts are ignored and the previous text stays.
        if (!TextUtils.isEmpty(count)) {
            commentsCount.setText(count);
        }
    }

    /**
     * 设置是否支持某个队伍
     */
    public void setSupportedTeam(String teamId) {
        this.currentTeamId = teamId;
        // Nothing is shown until setTeams has stored two teams with non-empty ids, but the id is
        // still remembered for that later call.
        if (teamOneBean != null && teamTwoBean != null && !TextUtils.isEmpty(teamOneBean.getId())
                && !TextUtils.isEmpty(teamTwoBean.getId())) {
            // A match on team one selects it and hides team two, and the next block handles the
            // mirror case. An id matching neither team changes nothing.
            if (teamOneBean.getId().equals(teamId)) {
                supportTip.setText(R.string.supported_tip);
                teamOneView.setSelected(true);
                teamTwoView.setVisibility(GONE);
                canVote = false;
            }
            if (teamTwoBean.getId().equals(teamId)) {
                supportTip.setText(R.string.supported_tip);
                teamOneView.setVisibility(GONE);
                teamTwoView.setSelected(true);
                canVote = false;
            }
        }
    }

    /**
     * 设置显示支持的队伍名称
     */
    public void setTeams(List<MatchDetailBean.MatchDetailDataBean.TeamBean> teams) {
        // A null list or fewer than two teams hides the support tip; only the first two entries
        // are used.
        if (teams != null && teams.size() >= 2) {
            supportTip.setVisibility(VISIBLE);
            teamOneBean = teams.get(0);
            teamTwoBean = teams.get(1);
            if (teamOneBean != null && teamTwoBean != null) {
                teamOneView.setVisibility(VISIBLE);
                teamOneView.setText(teamOneBean.getName());
                teamOneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting here does not clear canVote, so the user can switch between
                        // teams until setSupportedTeam locks the choice.
                        if (canVote) {
                            teamOneView.setSelected(true);
                            teamTwoView.setSelected(false);
                            if (commentListener != null) {
                                commentListener.onTeamSelected(teamOneBean.getId());
                            }
                        }
                    }
                });

                teamTwoView.setVisibility(VISIBLE);
                teamTwoView.setText(teamTwoBean.getName());
                teamTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (canVote) {
                            teamOneView.setSelected(false);
                            teamTwoView.setSelected(true);
                            if (commentListener != null) {
                                commentListener.onTeamSelected(teamTwoBean.getId());
                            }
                        }
                    }
                });

                // Reapplies an id that arrived before the teams were known.
                if (!TextUtils.isEmpty(currentTeamId)) {
                    setSupportedTeam(currentTeamId);
                }
            }
        } else {
            supportTip.setVisibility(GONE);
        }
    }

    public TextView getSendButton() {
        return sendButton;
    }

    public EditText getEditText() {
        return commentInput;
    }

    /**
     * 输入栏是否处于展开的状态
     */
    public boolean isExpanded() {
        // isShown is also false when this bar or any ancestor is hidden, not only when expandBar
        // is GONE.
        return expandBar.isShown();
    }

    /**
     * 展开输入栏
     */
    public void expand() {
        expandBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏输入栏
     */
    public void collapse() {
        expandBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on these bars take this branch and change nothing.
        if (id == R.id.collapseBar || id == R.id.expandBar) {

        } else if (id == R.id.comment_hint) {
            // Tapping the hint opens the input area and raises the keyboard on the edit box.
            expandBar.setVisibility(View.VISIBLE);
            KeyboardUtil.showKeyboard(commentInput);
        } else if (id == R.id.countLayout) {
            if (commentListener != null) {
                commentListener.onCountClicked();
            }
        }
    }

    /**
     * Callbacks for team picks made on the labels set up in setTeams and for taps on the reply
     * count area.
     */
    public interface CommentActionListener {
        void onTeamSelected(String teamId);

        void onCountClicked();
    }

}
