/*
 * Builds a vertical, numbered list of per-game result rows for a match from a MatchSituationBean,
 * and hides itself when the list is empty or binding fails. initView sizes hero icons from the
 * screen width, prepares image options and the secondary text color, then inflates the frame.
 * setSituation clears the list and calls addItem once per entry, and addItem fills the two team
 * halves through bindTeam. The shared header names are overwritten by every row that has two
 * teams, so they end up showing the last such row. The game string is kept in a field and read
 * only when a review link is clicked.
 */
package com.evvenix.module.sns.esports.widget;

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

import com.evvenix.image.DisplayOptions;
import com.evvenix.image.ImageLoader;
import com.evvenix.EsportsConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.CommentListAdapter;
import com.evvenix.module.sns.esports.bean.MatchSituationBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.DisplayUtil;
import com.evvenix.ui.BaseActivity;

import java.util.List;

/**
 * 战斗详情
 */
public class MatchSituation extends LinearLayout {
    private LinearLayout listLayout;
    private CommentListAdapter adapter;
    private String game;
    private DisplayOptions imageOptions;
    private TextView leftNameView;
    private TextView rightNameView;
    private int textColor;
    /**
     * Pixel edge of one hero portrait, computed once in initView; item icons in bindTeam use half
     * of it.
     */
    private int itemSize = 0;

    public MatchSituation(Context context) {
        super(context);

        initView();
    }

    public MatchSituation(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {

        // Takes the screen width minus 12dp on both sides and a further 30dp and 50dp, halves it,
        // subtracts four 4dp gaps, then splits the rest five ways. Example at 1080px wide and 3px
        // per dp: (1080 - 72 - 90 - 150) / 2 - 48 = 336, and 336 / 5 = 67px per icon.
        itemSize = (DisplayUtil.getScreenWidth(BaseActivity.getCurrentActivity())
                - DisplayUtil.dpToPx(getContext(), 12) * 2 - DisplayUtil.dpToPx(getContext(), 30) - DisplayUtil.dpToPx(getContext(), 50)) / 2 - DisplayUtil.dpToPx(getContext(), 4) * 4;
        itemSize /= 5;

        imageOptions = new DisplayOptions.DisplayOptionsBuilder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.match_hero_default)
                .showImageOnFail(R.drawable.match_hero_default)
                .build();

        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        // Reads the theme's t_3 color, falling back to the t_3 color resource when the theme
        // leaves it unset; bindTeam uses it for the item value labels.
        textColor = typedArray.getColor(R.styleable.EvvenixTheme_t_3, getContext().getResources().getColor(R.color.t_3));
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.widget_match_situation, this);
        this.setOrientation(LinearLayout.VERTICAL);
        leftNameView = (TextView) findViewById(R.id.leftName);
        rightNameView = (TextView) findViewById(R.id.rightName);
        listLayout = (LinearLayout) findViewById(R.id.list);

        // Stays hidden until setSituation receives at least one entry.
        this.setVisibility(GONE);
    }

    public void setSituation(String game, MatchSituationBean bean) {
        // Any exception, such as from a null bean or a null data list, is printed and the whole
        // widget hidden rather than left showing a half-built list.
        try {
            this.game = game;

            // Clearing first lets the widget be refilled with a new bean without duplicating rows.
            listLayout.removeAllViews();

            List<MatchSituationBean.MatchSituationDataBean> list = bean.getData();
            if (list.size() > 0) {
                this.setVisibility(VISIBLE);

                for (int i = 0; i < list.size(); ++i) {
                    // Index and total are passed so each row can number itself and decide which
                    // connector segments to hide.
                    this.addItem(list.get(i), i, list.size());
                }
            } else {
                this.setVisibility(GONE);
            }
        } catch (Exception e) {
            this.setVisibility(GONE);
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row against listLayout without attaching it, binds the number, connectors,
     * review link and both teams, then appends it, so rows appear in data order.
     */
    private void addItem(MatchSituationBean.MatchSituationDataBean item, int index, int total) {
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_match_situation_item, listLayout, false);

        TextView indexIcon = (TextView) itemLayout.findViewById(R.id.indexIcon);
        TextView textReview = (TextView) itemLayout.findViewById(R.id.textReview);

        View linkTop = itemLayout.findViewById(R.id.linkTop);
        View linkBottom = itemLayout.findViewById(R.id.linkBottom);

        indexIcon.setText(String.valueOf(index + 1));

        // The top connector is hidden on the first row and the bottom one on the last, so the line
        // runs only between rows.
        if (index == 0) {
            linkTop.setVisibility(View.INVISIBLE);
        } else if (index + 1 == total) {
            linkBottom.setVisibility(View.INVISIBLE);
        }

        // Needed because with a single row index 0 takes the first branch, and the else-if never
        // hides the bottom connector.
        if (total == 1) {
            linkTop.setVisibility(View.INVISIBLE);
            linkBottom.setVisibility(View.INVISIBLE);
        }

        // Rows without an article id keep the link's space but hide it.
        if (TextUtils.isEmpty(item.getArticle_id())) {
            textReview.setVisibility(View.INVISIBLE);
        } else {
            textReview.setVisibility(View.VISIBLE);
            textReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game field and the current activity are read at click time, so a later
                    // setSituation call changes the game sent from rows already shown.
                    Intent intent = new Intent(BaseActivity.getCurrentActivity(), NewsDetailActivity.class);
                    intent.putExtra("topic_id", item.getArticle_id());
                    intent.putExtra("game", game);
                    ActivityUtil.startActivity(BaseActivity.getCurrentActivity(), intent);
                }
            });
        }

        // Rows with fewer than two teams get no team data and leave the header names untouched.
        if (item.getTeams().size() > 1) {
            MatchSituationBean.MatchSituationDataBean.TeamBean leftTeam = item.getTeams().get(0);
            MatchSituationBean.MatchSituationDataBean.TeamBean rightTeam = item.getTeams().get(1);

            leftNameView.setText(leftTeam.getShort_name());
            rightNameView.setText(rightTeam.getShort_name());

            // Winner 0 marks the left team and 1 the right; any other value marks neither.
            bindTeam(true, leftTeam, item.getWinner() == 0, itemLayout, R.id.leftTeam);

            bindTeam(false, rightTeam, item.getWinner() == 1, itemLayout, R.id.rightTeam);
        }

        listLayout.addView(itemLayout);
    }

    /**
     * Fills one team half: shows the win icon when isWinner, then adds a row of hero portraits and
     * a row of icon-and-value pairs.
     */
    private void bindTeam(boolean isLeft, MatchSituationBean.MatchSituationDataBean.TeamBean teamBean, boolean isWinner, ViewGroup parent, int id) {
        RelativeLayout team = (RelativeLayout) parent.findViewById(id);
        LinearLayout members = (LinearLayout) team.findViewById(R.id.member_list);
        LinearLayout dataList = (LinearLayout) team.findViewById(R.id.info_list);

        ImageView winIcon = (ImageView) team.findViewById(R.id.win_icon);
        if (isWinner) {
            winIcon.setVisibility(View.VISIBLE);
            // The left team's win icon is moved to the right edge of its half by changing the
            // existing layout params in place.
            if (isLeft) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) winIcon.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }

        List<String> imgUrls = teamBean.getHero_urls();
        // One square portrait per URL, itemSize on each side, with a 4dp right margin on all but
        // the last.
        for (int index = 0; index < imgUrls.size(); ++index) {
            ImageView imageView = new ImageView(getContext());
            ImageLoader.getInstance().displayImage(imgUrls.get(index), imageView, imageOptions);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);

            if (index != imgUrls.size() - 1) {
                params.setMargins(0, 0, DisplayUtil.dpToPx(getContext(), 4), 0);
            }

            members.addView(imageView, params);
        }


        List<MatchSituationBean.MatchSituationDataBean.TeamBean.ItemBean> items = teamBean.getItems();
        // Each item adds an icon at half itemSize followed by its value as 10sp text, padded 3dp
        // on the left and 10dp on the right except after the last item. Example: three items give
        // icon, text, icon, text, icon, text, with the extra gap after the first two texts only.
        for (int index = 0; index < items.size(); ++index) {
            ImageView imageView = new ImageView(getContext());
            ImageLoader.getInstance().displayImage(items.get(index).getIcon(), imageView, EsportsConfig.defaultoOptions);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize / 2, itemSize / 2);
            dataList.addView(imageView, params);

            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(items.get(index).getValue()));
            textView.setTextColor(textColor);
            textView.setTextSize(10);

            int margin = 0;
            if (index != items.size() - 1) {
                margin = DisplayUtil.dpToPx(getContext(), 10);
            }

            textView.setPadding(DisplayUtil.dpToPx(getContext(), 3), 0, margin, 0);

            dataList.addView(textView);
        }
    }
}
