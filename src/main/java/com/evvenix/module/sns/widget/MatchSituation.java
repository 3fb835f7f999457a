/*
 * Renders a vertical timeline of per-game results for a match. setMatchData clears the list
 * container and inflates one row per game; each row gets a numbered badge, connector lines and an
 * optional review link, and fillTeam adds hero portraits and item icons with values for both
 * teams. Portrait size and text colour are computed once in initView and reused by every row. The
 * widget stays hidden unless a data call yields at least one game; an empty list or any exception
 * hides it again.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.adapter.CommentListAdapter;
import com.evvenix.module.sns.match.bean.MatchSituationBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MatchSituation extends LinearLayout {

    private TextView leftNameView;

    private TextView rightNameView;

    private CommentListAdapter adapter;

    private LinearLayout listContainer;

    /**
     * Edge length in pixels of each hero portrait; item icons use half of it.
     */
    private int itemSize = 0;

    private DisplayImageOptions imageOptions;

    /**
     * Match id from the latest setMatchData call, read when a review link is clicked.
     */
    private String gameName;

    public MatchSituation(Context context) {
        super(context);
        initView();
    }

    public MatchSituation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private int themeColor;

    private void initView() {
        // Fits five portraits per team side: take away the 12dp page margins and the 30dp centre
        // column, remove the 50dp gap between the teams and halve, then share the rest among five
        // portraits with four 4dp gaps. With 1080px and dip2px giving 36, 90, 150 and 12:
        // 1080-72-90=918, (918-150)/2=384, (384-48)/5=67px.
        int mWindowWidth = DensityUtils.getScreenWidth(BaseActivity.getCurrentActivity());
        int margin = DensityUtils.dip2px(getContext(), 12);
        int centerWidth = DensityUtils.dip2px(getContext(), 30);
        int team_layout_margin = DensityUtils.dip2px(getContext(), 50);//左右英雄框距离
        int mImageMargin = DensityUtils.dip2px(getContext(), 4);//英雄之间间距
        int size = mWindowWidth - margin * 2 - centerWidth;
        size = (size - team_layout_margin) / 2;
        itemSize = (size - mImageMargin * 4) / 5;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.match_hero_default)
                .showImageOnFail(R.drawable.match_hero_default)
                .build();
        // A null attribute set makes this read only from the current theme; t_3 falls back to the
        // colour resource of the same name.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        themeColor = typedArray.getColor(R.styleable.EvvenixTheme_t_3, getContext().getResources().getColor(R.color.t_3));
        typedArray.recycle();
        LayoutInflater.from(getContext()).inflate(R.layout.widget_match_situation, this);

        setOrientation(VERTICAL);
        leftNameView = (TextView) findViewById(R.id.leftName);
        rightNameView = (TextView) findViewById(R.id.rightName);
        listContainer = (LinearLayout) findViewById(R.id.list);
        setVisibility(GONE);
    }

    /**
     * Rebuilds every row, so a second call replaces the list rather than appending to it. A null
     * bean or a null list throws into the catch block, which hides the widget.
     */
    public void setMatchData(String matchId, MatchSituationBean data) {
        try {
            gameName = matchId;
            listContainer.removeAllViews();
            List<MatchSituationBean.MatchSituationDataBean> situationList = data.getData();
            if (situationList.size() > 0) {
                setVisibility(VISIBLE);
                for (int i = 0, len = situationList.size(); i < len; i++) {
                    MatchSituationBean.MatchSituationDataBean situation = situationList.get(i);
                    addSituationItem(situation, i, situationList.size());
                }
            } else {
                setVisibility(GONE);
            }
        } catch (Exception e) {
            setVisibility(GONE);
            e.printStackTrace();
        }
    }

    /**
     * The top connector is hidden on the first row and the bottom one on the last, so lines only
     * join neighbouring rows. With count 1 the else-if leaves the bottom line showing, which is
     * why a separate check hides both.
     */
    private void addSituationItem(final MatchSituationBean.MatchSituationDataBean situation, int index, int count) {
        LinearLayout mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_match_situation_item, listContainer, false);
        TextView text = (TextView) mResultView.findViewById(R.id.indexIcon);
        TextView text_review = (TextView) mResultView.findViewById(R.id.textReview);
        View linkTop = mResultView.findViewById(R.id.linkTop);
        View linkBottom = mResultView.findViewById(R.id.linkBottom);
        text.setText((index + 1) + "");
        if (index == 0) {
            linkTop.setVisibility(INVISIBLE);
        } else if ((index + 1) == count) {
            linkBottom.setVisibility(INVISIBLE);
        }
        if (count == 1) {
            linkTop.setVisibility(INVISIBLE);
            linkBottom.setVisibility(INVISIBLE);
        }

        // INVISIBLE still reserves the link's space in the row.
        if (TextUtils.isEmpty(situation.getArticle_id())) {
            text_review.setVisibility(INVISIBLE);
        } else {
            text_review.setVisibility(VISIBLE);
            text_review.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity and gameName are read at click time, so the click uses the
                    // latest setMatchData call.
                    Intent intent = new Intent(BaseActivity.getCurrentActivity(), NewsDetailActivity.class);
                    intent.putExtra("topic_id", situation.getArticle_id());
                    intent.putExtra("game", gameName);
                    ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), intent);
                }
            });
        }
        List<MatchSituationBean.MatchSituationDataBean.TeamBean> teams = situation.getTeams();
        // Games with fewer than two teams get a row with only the badge and the link. winner 0
        // marks the first (left) team and 1 the second (right). Each such row rewrites the shared
        // header names, so the last qualifying game sets them.
        if (teams.size() > 1) {
            MatchSituationBean.MatchSituationDataBean.TeamBean blue = situation.getTeams().get(0);
            MatchSituationBean.MatchSituationDataBean.TeamBean red = situation.getTeams().get(1);
            leftNameView.setText(blue.getShort_name());
            rightNameView.setText(red.getShort_name());
            fillTeam(true, blue, situation.getWinner() == 0, mResultView, R.id.leftTeam);
            fillTeam(false, red, situation.getWinner() == 1, mResultView, R.id.rightTeam);
        }
        listContainer.addView(mResultView);
    }

    /**
     * Portraits are itemSize squares with a 4dp right margin on all but the last, matching the
     * gaps in initView. Each item adds a half-size icon and then its value text, with 10dp right
     * padding between pairs and none after the last.
     */
    private void fillTeam(boolean isLeft, MatchSituationBean.MatchSituationDataBean.TeamBean mTeam, boolean isWinner,
                          ViewGroup container, int id) {
        RelativeLayout team_layout = (RelativeLayout) container.findViewById(id);
        LinearLayout mHeroLayout = (LinearLayout) team_layout.findViewById(R.id.member_list);
        LinearLayout mItemLayout = (LinearLayout) team_layout.findViewById(R.id.info_list);
        ImageView win = (ImageView) team_layout.findViewById(R.id.win_icon);
        if (isWinner) {
            win.setVisibility(VISIBLE);
            // Only the left team's win icon is moved, to its panel's right edge.
            if (isLeft) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) win.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }
        }
        List<String> hero_list = mTeam.getHero_urls();
        for (int i = 0; i < hero_list.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            ImageLoader.getInstance().displayImage(hero_list.get(i), imageView, imageOptions);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            if (i != hero_list.size() - 1) {
                layoutParams.setMargins(0, 0, DensityUtils.dip2px(getContext(), 4), 0);
            }
            mHeroLayout.addView(imageView, layoutParams);
        }
        List<MatchSituationBean.MatchSituationDataBean.TeamBean.ItemBean> item_list = mTeam.getItems();
        for (int i = 0; i < item_list.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            ImageLoader.getInstance().displayImage(item_list.get(i).getIcon(), imageView, AppConfig.BASIC_OPTIONS_A);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize / 2, itemSize / 2);
            mItemLayout.addView(imageView, layoutParams);
            TextView textView = new TextView(getContext());
            textView.setText(item_list.get(i).getValue() + "");
            textView.setTextColor(themeColor);
            textView.setTextSize(10);
            int paddingRight = i == item_list.size() - 1 ? 0 : DensityUtils.dip2px(getContext(), 10);
            textView.setPadding(DensityUtils.dip2px(getContext(), 3), 0, paddingRight, 0);
            mItemLayout.addView(textView);
        }
    }


}
