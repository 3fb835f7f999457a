/*
 * Binds one row of the home video list from the HomeVideoBean entry at the given position: up to
 * four video topic tiles and up to four category tiles. Both methods first make every slot
 * visible, then switch on the list size to fill the first n slots and hide the rest, so a holder
 * bound again for a shorter list keeps no tiles from an earlier bind. Empty topic slots become
 * INVISIBLE and still take space; empty category slots become GONE and collapse. Lists longer than
 * four show only their first four entries.
 */
package com.evvenix.module.sns.helper;

import android.content.Context;
import android.view.View;

import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.video.adapter.HomeVideoAdapter.HomeVideoViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoListBinder {

    /**
     * Passed to the image loader with each topic cover request; category images load without it.
     */
    private Context context;


    /**
     * The context is stored as given and kept for the binder's lifetime.
     */
    public VideoListBinder(Context cxt){
        this.context = cxt;
    }

    /**
     * Each topic tile gets a cover image, a good count, a comment count and a title. Slot n always
     * shows entry n-1.
     */
    public void bindVideoTopics(HomeVideoViewHolder holder, int position, HomeVideoBean list) {
        holder.videoLayout1.setVisibility(View.VISIBLE);
        holder.videoLayout2.setVisibility(View.VISIBLE);
        holder.videoLayout3.setVisibility(View.VISIBLE);
        holder.videoLayout4.setVisibility(View.VISIBLE);
        // The wrapper and divider are shown on every bind, and nothing in this method hides them
        // again.
        holder.allVideoLayout.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);

        // Bitmaps are cleared first so that a tile bound again shows no old cover while the new
        // one loads.
        holder.videoImg1.setImageBitmap(null);
        holder.videoImg2.setImageBitmap(null);
        holder.videoImg3.setImageBitmap(null);
        holder.videoImg4.setImageBitmap(null);
        // getData() must hold an entry at position, and that entry's topic list must not be empty:
        // a size of 0 reaches the default branch, where get(0) throws IndexOutOfBoundsException.
        List<HomeVideoBean.VideoTopics> dataArr = list.getData().get(position).getVideo_topics();
        // Example: three topics take case 3, which fills slots 1 to 3 and makes slot 4 invisible;
        // slot 4's bitmap stays null from the reset above.
        switch (dataArr.size()) {
            case 1:
                ImageLoader.getInstance().displayImage(context, dataArr.get(0).getCover_image(), holder.videoImg1,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                holder.videoTextUp1.setText(dataArr.get(0)
                        .getGood_count());
                holder.videoComment1.setText(dataArr.get(0)
                        .getComment_count());
                holder.videoTitle1.setText(dataArr.get(0).getTitle());
                // INVISIBLE keeps the unused tiles' space in the layout instead of collapsing it.
                holder.videoLayout2.setVisibility(View.INVISIBLE);
                holder.videoLayout3.setVisibility(View.INVISIBLE);
                holder.videoLayout4.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ImageLoader.getInstance().displayImage(context, dataArr.get(0).getCover_image(), holder.videoImg1,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(1).getCover_image(), holder.videoImg2,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                holder.videoTextUp1.setText(dataArr.get(0)
                        .getGood_count());
                holder.videoTextUp2.setText(dataArr.get(1)
                        .getGood_count());
                holder.videoComment1.setText(dataArr.get(0)
                        .getComment_count());
                holder.videoComment2.setText(dataArr.get(1)
                        .getComment_count());
                holder.videoTitle1.setText(dataArr.get(0).getTitle());
                holder.videoTitle2.setText(dataArr.get(1)
                        .getTitle());
                // With two topics only slots 3 and 4 are made invisible; slots 1 and 2 stay
                // visible from the reset at the top.
                holder.videoLayout3.setVisibility(View.INVISIBLE);
                holder.videoLayout4.setVisibility(View.INVISIBLE);
                break;
            case 3:
                ImageLoader.getInstance().displayImage(context, dataArr.get(0).getCover_image(), holder.videoImg1,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(1).getCover_image(), holder.videoImg2,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(2).getCover_image(), holder.videoImg3,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                holder.videoTextUp1.setText(dataArr.get(0)
                        .getGood_count());
                holder.videoTextUp2.setText(dataArr.get(1)
                        .getGood_count());
                holder.videoTextUp3.setText(dataArr.get(2)
                        .getGood_count());
                holder.videoComment1.setText(dataArr.get(0)
                        .getComment_count());
                holder.videoComment2.setText(dataArr.get(1)
                        .getComment_count());
                holder.videoComment3.setText(dataArr.get(2)
                        .getComment_count());
                holder.videoTitle1.setText(dataArr.get(0).getTitle());
                holder.videoTitle2.setText(dataArr.get(1)
                        .getTitle());
                holder.videoTitle3.setText(dataArr.get(2)
                        .getTitle());
                holder.videoLayout4.setVisibility(View.INVISIBLE);
                break;
            // Four entries and any larger count share this branch; with six topics, the fifth and
            // sixth are not shown.
            case 4:
            default:
                ImageLoader.getInstance().displayImage(context, dataArr.get(0).getCover_image(), holder.videoImg1,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(1).getCover_image(), holder.videoImg2,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(2).getCover_image(), holder.videoImg3,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                ImageLoader.getInstance().displayImage(context, dataArr.get(3).getCover_image(), holder.videoImg4,
                        ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
                holder.videoTextUp1.setText(dataArr.get(0)
                        .getGood_count());
                holder.videoTextUp2.setText(dataArr.get(1)
                        .getGood_count());
                holder.videoTextUp3.setText(dataArr.get(2)
                        .getGood_count());
                holder.videoTextUp4.setText(dataArr.get(3)
                        .getGood_count());
                // Concatenating with an empty string hands setText a String whatever type the
                // count getter returns.
                holder.videoComment1.setText(dataArr.get(0)
                        .getComment_count() + "");
                holder.videoComment2.setText(dataArr.get(1)
                        .getComment_count() + "");
                holder.videoComment3.setText(dataArr.get(2)
                        .getComment_count() + "");
                holder.videoComment4.setText(dataArr.get(3)
                        .getComment_count() + "");
                holder.videoTitle1.setText(dataArr.get(0).getTitle());
                holder.videoTitle2.setText(dataArr.get(1)
                        .getTitle());
                holder.videoTitle3.setText(dataArr.get(2)
                        .getTitle());
                holder.videoTitle4.setText(dataArr.get(3)
                        .getTitle());
                break;
        }
    }

    /**
     * Fills each category tile with a name and a pic loaded with the column logo options. Slots
     * are reset to VISIBLE first because the cases below remove unused ones with GONE.
     */
    public void bindVideoCats(HomeVideoViewHolder holder, int position, HomeVideoBean list) {
        holder.videoTypeLayout1.setVisibility(View.VISIBLE);
        holder.videoTypeLayout2.setVisibility(View.VISIBLE);
        holder.videoTypeLayout3.setVisibility(View.VISIBLE);
        holder.videoTypeLayout4.setVisibility(View.VISIBLE);
        // As with topics, an empty category list reaches the default branch, where get(0) throws
        // IndexOutOfBoundsException.
        List<HomeVideoBean.VideoCats> dataArr = list
                .getData().get(position).getVideo_cats();
        // Example: two categories take case 2, which shows tiles 1 and 2 and removes tiles 3 and 4
        // from the layout.
        switch (dataArr.size()) {
            case 1:
                // A null entry skips its text and image, so that tile stays visible with whatever
                // name and image it held from an earlier bind.
                if (dataArr.get(0) != null) {
                    holder.videoTypeText1.setText(dataArr
                            .get(0).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(0).getPic(),
                            holder.videoTypeImg1, ImageOptions.columnLogoOptions);
                }
                // GONE removes tiles 2 to 4 from the layout, so the row collapses to a single
                // category tile.
                holder.videoTypeLayout2.setVisibility(View.GONE);
                holder.videoTypeLayout3.setVisibility(View.GONE);
                holder.videoTypeLayout4.setVisibility(View.GONE);
                break;
            case 2:
                if (dataArr.get(0) != null) {
                    holder.videoTypeText1.setText(dataArr
                            .get(0).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(0).getPic(),
                            holder.videoTypeImg1, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(1) != null) {
                    holder.videoTypeText2.setText(dataArr
                            .get(1).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(1).getPic(),
                            holder.videoTypeImg2, ImageOptions.columnLogoOptions);
                }
                holder.videoTypeLayout3.setVisibility(View.GONE);
                holder.videoTypeLayout4.setVisibility(View.GONE);
                break;
            case 3:
                if (dataArr.get(0) != null) {
                    holder.videoTypeText1.setText(dataArr
                            .get(0).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(0).getPic(),
                            holder.videoTypeImg1, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(1) != null) {
                    holder.videoTypeText2.setText(dataArr
                            .get(1).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(1).getPic(),
                            holder.videoTypeImg2, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(2) != null) {
                    holder.videoTypeText3.setText(dataArr
                            .get(2).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(2).getPic(),
                            holder.videoTypeImg3, ImageOptions.columnLogoOptions);
                }
                holder.videoTypeLayout4.setVisibility(View.GONE);
                break;
            // Four or more categories land here; entries past the fourth are not shown.
            case 4:
            default:
                if (dataArr.get(0) != null) {
                    holder.videoTypeText1.setText(dataArr
                            .get(0).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(0).getPic(),
                            holder.videoTypeImg1, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(1) != null) {
                    holder.videoTypeText2.setText(dataArr
                            .get(1).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(1).getPic(),
                            holder.videoTypeImg2, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(2) != null) {
                    holder.videoTypeText3.setText(dataArr
                            .get(2).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(2).getPic(),
                            holder.videoTypeImg3, ImageOptions.columnLogoOptions);
                }
                if (dataArr.get(3) != null) {
                    holder.videoTypeText4.setText(dataArr
                            .get(3).getName());
                    ImageLoader.getInstance().displayImage(dataArr.get(3).getPic(),
                            holder.videoTypeImg4, ImageOptions.columnLogoOptions);
                }
                break;
        }

    }


}
