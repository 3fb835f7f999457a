package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvenix.bean.AdvertBean;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.report.ui.WebViewActivity;

import java.util.List;

/**
 * 广告轮播的页面：每页显示一条广告的图片，点击打开广告内容。
 * <p>
 * A "web" advert opens its url in the app's web page, a "topic" advert opens the topic
 * target_id of the game set with {@link #setGame(String)}. With the infinite loop on, the pages
 * repeat the adverts without end (page i shows advert i % count), so the carousel can keep
 * moving forward. The adapter shows the caller's list itself: refill that list and call
 * notifyDataSetChanged.
 */
public class AdvertPagerAdapter extends RecyclingPagerAdapter {

    private static final String TYPE_WEB = "web";
    private static final String TYPE_TOPIC = "topic";

    private final Context mContext;
    private final List<AdvertBean> mAdverts;
    private boolean mInfiniteLoop = false;
    private String mGame;

    public AdvertPagerAdapter(Context context, List<AdvertBean> adverts) {
        mContext = context;
        mAdverts = adverts;
    }

    /**
     * 是否无限循环
     */
    public void setInfiniteLoop(boolean infiniteLoop) {
        mInfiniteLoop = infiniteLoop;
    }

    /**
     * 广告所属的游戏，打开话题广告时带给详情页
     */
    public void setGame(String game) {
        mGame = game;
    }

    private int getRealCount() {
        return mAdverts == null ? 0 : mAdverts.size();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        return mInfiniteLoop ? Integer.MAX_VALUE : realCount;
    }

    /**
     * Pages are rebuilt after notifyDataSetChanged, since the list may hold other adverts now.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final AdvertBean advert = mAdverts.get(position % getRealCount());
        imageView.setContentDescription(advert.getTitle());
        Glide.with(mContext).load(advert.getImage_url()).centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvert(advert);
            }
        });
        return imageView;
    }

    private void openAdvert(AdvertBean advert) {
        Intent intent = null;
        if (TYPE_WEB.equals(advert.getType()) && !TextUtils.isEmpty(advert.getUrl())) {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", advert.getUrl());
            intent.putExtra("title", advert.getTitle());
        } else if (TYPE_TOPIC.equals(advert.getType()) && !TextUtils.isEmpty(advert.getTarget_id())) {
            intent = new Intent(mContext, TopicDetailActivity.class);
            intent.putExtra("topic_id", advert.getTarget_id());
            intent.putExtra("game", mGame);
        }
        if (intent != null) {
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
