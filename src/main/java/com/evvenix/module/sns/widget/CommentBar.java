/*
 * A comment input bar that inflates its own layout and, according to the has_likes styled
 * attribute, shows either one count area or separate comment-count and like areas. Hosts send data
 * in (counts, like state, the two teams of a match) and get taps back through CommentBarListener.
 * Team choice is one-way: once highlightSupportedTeam matches a team, the other is hidden and team
 * clicks stop doing anything. Tapping the hint shows the expand bar and opens the soft keyboard
 * for the edit text.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.TextLengthLimiter;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CommentBar extends FrameLayout implements View.OnClickListener {
    private TextView supportTip;
    private RelativeLayout expandBar;
    private TextView commentHint;
    private TextView commentsCount;
    private TextView commentsCount1;
    private FrameLayout countLayout0;
    private FrameLayout countLayout1;
    private FrameLayout countLayout2;
    private TextView sendButtonView;
    private Button unusedButtonA;
    private Button unusedButtonB;
    private EditText editText;
    private CommentBarListener listener;
    private TextWatcher textWatcher;
    private TextView teamOneText, teamTwoText;
    private MatchDetailBean.MatchDetailDataBean.TeamBean teamOne, teamTwo;
    private String selectedTeamId;
    /**
     * Cleared by highlightSupportedTeam on a match; the team click handlers only act while this is
     * true.
     */
    private boolean teamSelectable = true;
    private ImageView likeIcon;
    private Animation upAnimation;
    /**
     * 1 selects the comment-count and like layout; any other value uses the single count layout.
     */
    private int likesMode = 0;
    /**
     * 0 for not liked, 1 for liked; set by setLikeState, animateLike and the setter.
     */
    private int supportState;

    /**
     * Created in code, so likesMode stays 0 and the like views are never looked up.
     */
    public CommentBar(Context context) {
        super(context);
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.up_animate);
        initViews();
    }

    public int getSupportState() {
        return supportState;
    }

    public void setSupportState(int supportState) {
        this.supportState = supportState;
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.up_animate);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommentBar);
        // Read before initViews, which depends on it to choose the layouts; the TypedArray is
        // recycled straight after reading.
        likesMode = typedArray.getInteger(R.styleable.CommentBar_has_likes, 0);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_commnetbar, this);
        supportTip = (TextView) findViewById(R.id.support_tip);
        expandBar = (RelativeLayout) findViewById(R.id.expandBar);
        expandBar.setOnClickListener(this);

        commentHint = (TextView) findViewById(R.id.comment_hint);
        commentHint.setOnClickListener(this);

        commentsCount = (TextView) findViewById(R.id.comments_count);

        countLayout0 = (FrameLayout) findViewById(R.id.countLayout0);
        countLayout0.setOnClickListener(this);

        countLayout1 = (FrameLayout) findViewById(R.id.countLayout1);
        countLayout1.setOnClickListener(this);

        countLayout2 = (FrameLayout) findViewById(R.id.countLayout2);
        countLayout2.setOnClickListener(this);

        // commentsCount1 and likeIcon are only assigned in mode 1, so setCommentsCount1,
        // setLikeState and animateLike need a bar built with has_likes set to 1.
        if(likesMode == 1){
            countLayout0.setVisibility(GONE);
            countLayout1.setVisibility(VISIBLE);
            countLayout2.setVisibility(VISIBLE);
            commentsCount1 = (TextView) findViewById(R.id.comments_count1);
            likeIcon = (ImageView) findViewById(R.id.item_img_comment2);
        }else{
            countLayout0.setVisibility(VISIBLE);
            countLayout1.setVisibility(GONE);
            countLayout2.setVisibility(GONE);
        }

        sendButtonView = (TextView) findViewById(R.id.sendBtn);


        editText = (EditText) findViewById(R.id.edittext);
        teamOneText = (TextView) findViewById(R.id.teamOne);
        teamTwoText = (TextView) findViewById(R.id.teamTwo);
    }

    public void setListener(CommentBarListener listener) {
        this.listener = listener;
    }


    /**
     * Removing the previous watcher first means repeated calls replace the length limit instead of
     * stacking several.
     */
    public void bindTextWatcher(int maxNum) {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = TextLengthLimiter.createLengthLimitWatcher(maxNum, editText);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Show count and like button layout
     *
     * @param isShow
     */
    public void setCountLayoutVisible(boolean isShow) {
        // Also attaches or detaches this class as the click listener of the countLayout view.
        if (isShow) {
            countLayout0.setVisibility(View.VISIBLE);
            findViewById(R.id.countLayout).setOnClickListener(this);
        } else {
            countLayout0.setVisibility(View.GONE);
            findViewById(R.id.countLayout).setOnClickListener(null);
        }
    }

    /**
     * isLiked must be non-null; "0" means not liked, and any other string is treated as liked.
     */
    public void setLikeState(String isLiked) {
        if (isLiked.equals("0")) {
            likeIcon.setImageResource(R.drawable.global_up_big_d);
            supportState = 0;
        } else {
            likeIcon.setImageResource(R.drawable.global_up_big_p);
            supportState = 1;
        }
    }

    /**
     * Always ends in the liked state, whatever the state was before.
     */
    public void animateLike() {
        likeIcon.setAnimation(upAnimation);
        likeIcon.setImageResource(R.drawable.global_up_big_p);
        supportState = 1;
    }

    /**
     * Only a count that parses above 0 is shown; "0" or empty leaves the view as it was, and a
     * non-numeric string throws NumberFormatException.
     */
    public void setCommentsCount(String count) {
        if(!TextUtils.isEmpty(count)&&(Integer.parseInt(count)>0)){
            commentsCount.setVisibility(View.VISIBLE);
            commentsCount.setText(count);
        }
    }
    /**
     * Same rule as setCommentsCount, applied to the like-mode counter.
     */
    public void setCommentsCount1(String count) {
        if(!TextUtils.isEmpty(count)&&(Integer.valueOf(count)>0)){
            commentsCount1.setVisibility(View.VISIBLE);
            commentsCount1.setText(count);
        }
    }

    /**
     * Stores the id first, so a call made before setTeams is applied once the teams arrive.
     */
    public void highlightSupportedTeam(String teamId) {
        selectedTeamId = teamId;
        // Both teams need non-empty ids; an id that matches neither team changes no view.
        if (teamOne != null && teamTwo != null
                && !TextUtils.isEmpty(teamOne.getId())
                && !TextUtils.isEmpty(teamTwo.getId())) {
            if (teamOne.getId().equals(teamId)) {
                supportTip.setText(R.string.supported_tip);
                teamOneText.setSelected(true);
                teamTwoText.setVisibility(GONE);
                teamSelectable = false;
            }
            if (teamTwo.getId().equals(teamId)) {
                supportTip.setText(R.string.supported_tip);
                teamOneText.setVisibility(GONE);
                teamTwoText.setSelected(true);
                teamSelectable = false;
            }
        }
    }

    /**
     * Only the first two entries are used; fewer than two hides the tip and leaves the team views
     * as they were.
     */
    public void setTeams(List<MatchDetailBean.MatchDetailDataBean.TeamBean> teams) {
        if (teams == null || teams.size() < 2) {
            supportTip.setVisibility(GONE);
            return;
        }
        supportTip.setVisibility(VISIBLE);
        teamOne = teams.get(0);
        teamTwo = teams.get(1);
        // A null entry returns after the tip is shown, with no names or handlers set.
        if (teamOne == null || teamTwo == null) return;
        teamOneText.setVisibility(VISIBLE);
        teamOneText.setText(teamOne.getName());
        teamOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // After a supported team is highlighted, taps change neither the selection nor
                // notify the listener.
                if (teamSelectable) {
                    teamOneText.setSelected(true);
                    teamTwoText.setSelected(false);
                    if (listener != null) {
                        listener.onTeamSelected(teamOne.getId());
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        teamTwoText.setVisibility(VISIBLE);
        teamTwoText.setText(teamTwo.getName());
        teamTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (teamSelectable) {
                    teamOneText.setSelected(false);
                    teamTwoText.setSelected(true);
                    if (listener != null) {
                        listener.onTeamSelected(teamTwo.getId());
                    }
                }

                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Applies a highlight requested before the teams were known.
        if (!TextUtils.isEmpty(selectedTeamId)) {
            highlightSupportedTeam(selectedTeamId);
        }
    }

    public TextView getSendButton() {
        return sendButtonView;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getCommentHint() {
        return this.commentHint;
    }




    /**
     * isShown also needs every ancestor to be visible, so this can be false even with expandBar
     * set VISIBLE.
     */
    public boolean isExpandBarShown() {
        return expandBar.isShown();
    }

    public void showExpandBar() {
        expandBar.setVisibility(View.VISIBLE);
    }

    public void hideExpandBar() {
        expandBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // Taps on the bars are caught here so they do nothing and do not reach views underneath.
        if (id == R.id.collapseBar || id == R.id.expandBar) {
            // clicks on the bars themselves are consumed without action
        } else if (id == R.id.comment_hint) {
            // The bar is made visible before the keyboard opens on editText.
            expandBar.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(editText);

        } else {
            // Layouts 0 and 1 both report onCountClick, layout 2 reports onLikeClick, and nothing
            // happens when no listener is set.
            if(id == R.id.countLayout0){
                if (listener != null) {
                    listener.onCountClick();
                }
            }else if( id == R.id.countLayout1 ){
                //评论
                if (listener != null) {
                    listener.onCountClick();
                }
            }else if( id == R.id.countLayout2 ) {
                if (listener != null) {
                    listener.onLikeClick();
                }
            }



        }

        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Callbacks run on the thread that delivered the click.
     */
    public interface CommentBarListener {
        void onCountClick();

        void onTeamSelected(String teamId);

        void onLikeClick();
    }
}
