/*
 * Renders a list of comments as rows. Each row shows author details, text with inline faces, a
 * three-column image grid and a nested block of replies. The reply block follows a status kept per
 * comment id in mStatusMap: INIT shows at most four replies and a load-more footer, GROWING shows
 * the loading footer, and GROWN shows everything fetched so far. A footer tap in INIT sends a
 * paged request through TopicDao with this adapter as the callback, and onSuccess or onError then
 * moves the status on and redraws. setDataList and addDataList put INIT on every comment they
 * accept, so replies only collapse for comments added through them.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.SecondCommentHelper;
import com.evvenix.module.sns.topic.SecondCommentHelper.SecondCommentStatus;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.callback.CommentActionListener;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.activity.SecondCommentListActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.CommentDetailDataBean;
import com.evvenix.module.sns.topic.bean.FeedsBean.FeedsImageBean;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.module.sns.topic.widget.LongClickLinkMovementMethod;
import com.evvenix.report.IconLoader;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedsCommentsAdapter extends AbstractCommentsAdapter implements TopicDao.TopicResultCallback {

	/**
	 * Number of replies a collapsed row shows, and the reply total a comment must exceed before
	 * its footer logic runs.
	 */
	private static final int INIT_2ND_COMMETS_COUNT = 4;
	/**
	 * Side of each grid tile in pixels; it stays 100 if calculateImageSize throws.
	 */
	private int mImageSize = 100;

	private Context context;
	private CommentActionListener mItemClickListener;
	/**
	 * Reply-block status per top-level comment id. It is read on every bind and written by the
	 * list setters, removeItem, the footer listener and the request callbacks.
	 */
	private HashMap<String, SecondCommentStatus> mStatusMap;
	private TopicDao mTopicDao;
	private String mGame;

	public FeedsCommentsAdapter(Context context, CommentActionListener listener, String game) {
		super(context);
		this.context = context;
		mGame = game;
		mItemClickListener = listener;
		mStatusMap = new HashMap<String, SecondCommentStatus>();
		// The adapter passes itself as the TopicDao callback, so fetched replies come back through
		// onSuccess and onError.
		mTopicDao = new TopicDao(context);
		calculateImageSize();
	}

	private void calculateImageSize() {
		try {
			// The cast throws when the context is not an Activity, and the catch then keeps the
			// default of 100.
			int width = DensityUtils.getScreenWidth((Activity) mContext)
					- DensityUtils.dip2px(mContext, 55)
					- DensityUtils.dip2px(mContext, 12);
			// Example: a 1080-pixel screen with dip2px giving 165, 36 and 15 yields 1080 - 165 -
			// 36 = 879, then 879 / 3 - 15 = 278.
			mImageSize = (width / 3) - DensityUtils.dip2px(mContext, 5);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDataList(List<CommentBean> b) {
		// A null list becomes a new empty one, and an empty list gets an addFadeItem placeholder.
		if (b != null) {
			bean = b;
			if (bean.isEmpty()) {
				addFadeItem();
			}
		} else {
			bean = new ArrayList<CommentBean>();
			addFadeItem();
		}
		// Clearing first drops the statuses of comments no longer listed; every comment in the new
		// list starts in INIT.
		mStatusMap.clear();
		for (CommentBean tmp : bean) {
			mStatusMap.put(tmp.getId(), SecondCommentStatus.INIT);
		}
		notifyDataSetChanged();
	}

	@Override
	public void addDataList(List<CommentBean> b) {
		if (b != null) {
			for (CommentBean tmp : b) {
				boolean add = true;
				// Linear scan by id, so a page that overlaps rows already shown adds nothing
				// twice. A duplicate inside b itself is also skipped, because its first copy has
				// already been appended to bean.
				for (CommentBean cmbean : bean) {
					if (tmp.getId().equals(cmbean.getId())) {
						add = false;
						break;
					}
				}
				if (add) {
					bean.add(tmp);
					mStatusMap.put(tmp.getId(), SecondCommentStatus.INIT);
				}
			}
			// A null list skips the refresh entirely.
			notifyDataSetChanged();
		}
	}

	@Override
	public void removeItem(int position) {
		try {
			// The status key is read before the row is removed. An out-of-range position throws
			// and is only logged, leaving both the list and the map unchanged.
			mStatusMap.remove(bean.get(position).getId());
			bean.remove(position);
			// Emptying the list brings back the placeholder row, as setDataList does.
			if (getCount() == 0) {
				addFadeItem();
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			View view;
			CommentViewHolder holder;
			// A recycled view without a tag cannot supply a holder, so a full row is inflated
			// again; this includes the bare view returned for a placeholder.
			if (convertView == null || convertView.getTag() == null) {
				view = mInflater.inflate(R.layout.topic_detail_comment_item,
						parent, false);
				holder = new CommentViewHolder();
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.item);
				holder.topIcon = (ImageView) view.findViewById(R.id.top_icon);
				holder.userAvatar = (CircleImageView) view
						.findViewById(R.id.user_avatar);
				holder.avatarFrame = (ImageView) view.findViewById(R.id.avatar_frame);
				holder.gender = (ImageView) view.findViewById(R.id.gender);
				holder.userName = (TextView) view.findViewById(R.id.user_name);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.serverName = (TextView) view.findViewById(R.id.server_name);
				holder.owner = (ImageView) view.findViewById(R.id.owner);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.imagesGrid =  (GridLayout) view
						.findViewById(R.id.images_grid);
				holder.imagesGrid.setColumnCount(3);
				holder.secondComments = (LinearLayout) view
						.findViewById(R.id.second_comments);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (CommentViewHolder) view.getTag();
			}
			final CommentBean comment = getList().get(position);

			// Placeholder rows get a bare, untagged View instead of the inflated row.
			if (comment.isEmptyView()) {
				view = new View(mContext);
			} else {
				bindDataToView(holder, comment, position);
				setListener(holder, comment, position);
			}
			return view;
		} catch (Exception e) {
		}
		// Any exception during inflation or binding ends up here, so the list shows an empty view
		// instead of failing.
		return new View(mContext);
	}

	private void setListener(final CommentViewHolder holder, final CommentBean comment,
			final int position) {
		// Listeners are replaced on every bind, so a recycled row reports its current position and
		// comment rather than those it showed before.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				mItemClickListener.onCommentItemClick(position);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		holder.userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				mItemClickListener.onUserAvatarClick(comment);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		holder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				mItemClickListener.onUserAvatarClick(comment);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Anchors the popup on the text when there is content, otherwise on the whole row.
		// Returning true consumes the long press, so the row's click does not also fire on
		// release.
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (TextUtils.isEmpty(comment.getContent())) {
					mItemClickListener.onCommentItemLongClick(position,
							comment, holder.itemLayout);
				} else {
					mItemClickListener.onCommentItemLongClick(position,
							comment, holder.content);
				}
				return true;
			}
		});
	}

	private void bindDataToView(final CommentViewHolder holder,  CommentBean comment, int position) {

		// Visibility is set on each bind because the holder may come from a row that showed
		// different fields.
		holder.topIcon.setVisibility(View.GONE);
		ImageLoader.getInstance()
				.displayImage(context,
						comment.getAvatar_url(),
						new com.nostra13.universalimageloader.core.ImageViewTarget(
								holder.userAvatar, comment.getAvatar_url()), AppConfig.AVATAR_OPTIONS_ALT, null);
		IconLoader.getInstance().loadIcon(mContext,
				comment.getUserLogoFrameId(), holder.avatarFrame);
		holder.userName.setText(comment.getUser_name());
		holder.time.setText(TimeUtils.formatTime(comment.getPublish_time()));
		holder.serverName.setVisibility(View.GONE);
		holder.gender.setVisibility(View.GONE);
		// Only the exact string "1" shows the owner badge; null or any other value hides it.
		if ("1".equals(comment.getIs_lz())) {
			holder.owner.setVisibility(View.VISIBLE);
		} else {
			holder.owner.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(comment.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			FaceImgUtil faceUtil = new FaceImgUtil(mContext, holder.content, comment.getContent());
			faceUtil.loadText();
		}

		bindImagesData(holder, comment.getImages());
		updateSecondComents(holder.secondComments, comment, position);
	}

	private void bindImagesData(CommentViewHolder viewHolder,
			ArrayList<FeedsImageBean> images) {
		if (images.isEmpty()) {
			viewHolder.imagesGrid.setVisibility(View.GONE);
		} else {
			viewHolder.imagesGrid.setVisibility(View.VISIBLE);
			// The pager list holds every image, so each tile opens the viewer at its own index and
			// the viewer can still page to images that have no tile.
			final ArrayList<UrlsBean> urls = new ArrayList<UrlsBean>();
			for (FeedsImageBean ui : images) {
				UrlsBean bean = new UrlsBean();
				bean.setUrl(ui.getUrl());
				bean.setUrlSmall(ui.getSmall_url());
				urls.add(bean);
			}
			int imageCount = images.size();
			// The loop runs over the grid's existing children, not the images. Tiles past
			// imageCount are hidden, and images past the child count get no tile.
			for (int i = 0; i < viewHolder.imagesGrid.getChildCount(); i++) {
				final ImageView imageView = (ImageView) viewHolder.imagesGrid
						.getChildAt(i);
				imageView.getLayoutParams().width = mImageSize;
				imageView.getLayoutParams().height = mImageSize;
				if (i < imageCount) {
					imageView.setVisibility(View.VISIBLE);
					// Clearing the bitmap first keeps a recycled tile from showing the previous
					// row's picture while the new one loads.
					imageView.setImageBitmap(null);
					ImageLoader.getInstance().displayImage(
							context,
							images.get(i).getSmall_url(),
							imageView, AppConfig.DEFAULT_OPTIONS,
							AppConfig.createImageLoadingListener());
					final int position = i;
					openImages(imageView, position, urls);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void openImages(final ImageView imageView, final int position, final ArrayList<UrlsBean> urls) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// A missing or non-Integer tag leaves state at 0, and a state of 0 ignores the
				// click. The viewer only opens for a tile whose status tag is non-zero.
				int state = 0;
				try {
					state = (Integer) (imageView
							.getTag(R.id.tag_image_status));
				} catch (Exception e) {
				}
				if (state == 0) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// The tapped tile's screen position and size go to the pager along with the url
				// list and index.
				int[] screenLocation = new int[2];
				imageView.getLocationOnScreen(screenLocation);
				int imageWidth = imageView.getWidth();
				int imageHeight = imageView.getHeight();
				int[] imageInfo = new int[] { imageWidth, imageHeight };
				ImagePagerActivity.openImagePagerActivity(mContext, urls, position,
						screenLocation, imageInfo);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	private static class CommentViewHolder {
		LinearLayout itemLayout;
		ImageView topIcon;
		CircleImageView userAvatar;
		ImageView avatarFrame;
		ImageView gender;
		TextView userName;
		TextView time;
		TextView serverName;
		ImageView owner;
		TextView content;
		GridLayout imagesGrid;
		LinearLayout secondComments;
	}

	private void updateSecondComents(final LinearLayout viewContainer,
			final CommentBean comment, final int position) {
		try {
			if (viewContainer == null || comment == null) {
				return;
			}
			if (comment.getComments().size() > 0) {
				viewContainer.setVisibility(View.VISIBLE);
			} else {
				viewContainer.setVisibility(View.GONE);
			}

			// The first child survives the rebuild and stays at index 0, and reply views are
			// appended after it; all other children from the previous bind are dropped.
			View footer = viewContainer.getChildAt(0);
			viewContainer.removeAllViews();
			viewContainer.addView(footer);

			// A comment with no entry in the map yields null, which is neither INIT nor GROWN
			// below, so all its loaded replies are shown.
			SecondCommentStatus status = mStatusMap.get(comment.getId());

			int totalCount = comment.getComments().size();
			int commentCount = totalCount;
			// Example: INIT with 10 loaded replies shows min(4, 10) = 4, while GROWN or GROWING
			// shows all 10.
			if (status == SecondCommentStatus.INIT) {
				commentCount = Math.min(INIT_2ND_COMMETS_COUNT,
						comment.getComments().size());
			}
			for (int i = 0; i < commentCount; i++) {
				final CommentBean subComment = comment.getComments().get(i);
				final int subPosition = i;
				final TextView contentView = (TextView) mInflater.inflate(
						R.layout.topic_detail_2nd_comment_item,
						viewContainer, false);
				FaceImgUtil faceUtil = new FaceImgUtil(mContext, contentView,
						subComment, false);
				faceUtil.loadText();
				contentView.setHighlightColor(mContext.getResources().getColor(
						R.color.transparent));
				contentView
						.setMovementMethod(LongClickLinkMovementMethod
								.getInstance());
				// Each reply view carries its parent row position and its own index, so the host
				// listener can locate it.
				contentView
						.setOnLongClickListener(secondTextOnLongClickListener(
								contentView, subComment, position, subPosition));
				contentView.setOnClickListener(secondTextOnClickListener(
						position, subPosition));
				viewContainer.addView(contentView);
			}
			// The footer works from the total given by getComment_count, not the loaded size. A
			// non-numeric value throws after the replies are added, and the footer logic is
			// skipped.
			int commentCountIndex = Integer
					.parseInt(comment.getComment_count());
			if (commentCountIndex > INIT_2ND_COMMETS_COUNT
					&& commentCountIndex >= commentCount) {// 当评论个数大于4时，展示加载更多选项
				// Example: a total of 12 with 4 shown labels the footer with 8 remaining; GROWN
				// with 12 of 12 loaded hides the loading state instead.
				int count = commentCountIndex - commentCount;
				View footerView = SecondCommentHelper.inflateFooter(viewContainer);
				if (status == SecondCommentStatus.INIT) {// 当加载列表是最新展示且本地未加载过数据时，直接显示加载所有
					SecondCommentHelper.bindLoadMoreRetry(footerView, count,
							new SecondCommentLoadListener(comment, footerView, mGame));
				} else if (status == SecondCommentStatus.GROWN) {
					if (commentCountIndex > commentCount) {// 当评论未全部加载时，显示加载更多选项
						SecondCommentHelper.bindLoadMoreRetry(footerView, count,
								new SecondCommentLoadListener(comment, footerView, mGame));
					} else {// 当评论已全部加载时，只显示评论。
						SecondCommentHelper.hideLoading(footerView);
					}
				} else {// 正在加载时
					SecondCommentHelper.showLoading(footerView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener secondTextOnClickListener(final int position,
			final int subPosition) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				mItemClickListener.onSecondCommentItemClick(position,
						subPosition);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}

	private View.OnLongClickListener secondTextOnLongClickListener(
			final View anchor, final CommentBean comment, final int position,
			final int subPosition) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mItemClickListener.onSecondCommentLongClick(position,
						subPosition, comment, anchor);
				// Returning true consumes the long press, so the click listener on the same reply
				// does not also fire.
				return true;
			}
		};
	}

	/**
	 * Footer action for one comment. It decides between fetching more replies and opening the full
	 * reply screen, based on the comment's current status.
	 */
	private class SecondCommentLoadListener implements RetryListener {
		CommentBean comment;
		String game;

		public SecondCommentLoadListener(CommentBean comment, View footerView, String game) {
			this.comment = comment;
			this.game = game;
		}

		@Override
		public void onRequestRetry() {
		}

		@Override
		public void onRequestLoadMoreRetry() {
			// At least one loaded reply is needed, because loadMoreComments uses the last one's
			// sort value as the page cursor.
			if (comment == null || comment.getComments() == null
					|| comment.getComments().isEmpty()) {
				return;
			}
			// In GROWING a request is already out, so neither branch runs and repeated taps do
			// nothing.
			SecondCommentStatus status = mStatusMap.get(comment.getId());
			if (status == SecondCommentStatus.INIT) {// 当状态为初始化时，请求获取评论列表
				loadMoreComments();
			} else if (status == SecondCommentStatus.GROWN) {// 当状态为增长时，跳转二级评论界面
				Bundle b = new Bundle();
				b.putString("comment_id", comment.getId());
				b.putString("game", game);
				ActivityLauncher.startActivity((Activity)mContext,
						SecondCommentListActivity.class, b);
			}
		}

		private void loadMoreComments() {
			try {
				// The id goes out as a number so onSuccess can match the response to its parent. A
				// non-numeric id throws before the request, and the status stays INIT.
				long bindId = Long.parseLong(comment.getId());
				int commentCount = comment.getComments().size();
				// The last loaded reply's sort value marks where the next page of 10 starts, with
				// getBefore set to 0.
				String sort = comment.getComments()
						.get(commentCount - 1).getSort();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("params[commentId]", comment.getId());
				params.put("params[sort]", sort);
				params.put("params[pageSize]", "10");
				params.put("params[getBefore]", "0");
				params.put("params[game]", game);
				mTopicDao.getCommentList(params, bindId, true,
						FeedsCommentsAdapter.this);
				// Status moves to GROWING only after the request call returns, and the refresh
				// switches the footer to its loading state.
				mStatusMap.put(comment.getId(),
						SecondCommentStatus.GROWING);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

  	@Override
	public void onSuccess(long bindId, BaseBean bean) {
		// Turns the numeric id back into the string key used by the map and by comment ids.
		String commentId = String.valueOf(bindId);
		try {
			CommentDetailDataBean baseBean = (CommentDetailDataBean)bean;
			if (baseBean == null || baseBean.getData() == null
					|| baseBean.getData().getPost() == null
					|| baseBean.getData().getComments() == null) {
				// A response missing data, post or comments puts the row back in INIT, so the
				// footer offers loading again.
				mStatusMap.put(commentId, SecondCommentStatus.INIT);
				notifyDataSetChanged();
				return;
			}
			// The parent is looked up in the current list, which may have been replaced or
			// shortened while the request ran. If the parent is gone, the null access throws and
			// the catch resets the status to INIT.
			CommentBean parentComment = null;
			for (CommentBean comment : this.bean) {
				if (comment.getId().equals(commentId)) {
					parentComment = comment;
					break;
				}
			}
			ArrayList<CommentBean> list = baseBean.getData().getComments();
			// Fetched replies are appended after those already loaded. GROWN then shows them all
			// and lets the footer open the full list.
			parentComment.getComments().addAll(list);
			mStatusMap.put(commentId, SecondCommentStatus.GROWN);
		} catch (Exception e) {
			mStatusMap.put(String.valueOf(bindId), SecondCommentStatus.INIT);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onError(VolleyError error, long bindId) {
		// A failed request also resets the status to INIT, so the load-more footer can be tapped
		// again.
		mStatusMap.put(String.valueOf(bindId), SecondCommentStatus.INIT);
		notifyDataSetChanged();
	}
}
