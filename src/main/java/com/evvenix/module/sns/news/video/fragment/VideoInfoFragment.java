/*
 * Shows a paged two-column grid of videos for one game. Above it sit a horizontal strip of
 * subjects and a pop-up four-column grid of the same subjects. The constructor puts an "all"
 * subject with id "-1" first. Choosing a subject records its id, clears the data gathered so far
 * and loads again from last_id "0". onSuccess appends each page to videoInfo, so a pull to refresh
 * or a new subject must clear it first, and onLoadMore sends the last item's id as the cursor.
 * Game, category and subjects survive recreation through the saved instance state.
 */
package com.evvenix.module.sns.news.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.video.adapter.VideoAdapter;
import com.evvenix.module.sns.news.video.adapter.VideoSelectAdapter;
import com.evvenix.module.sns.news.video.api.VideoDao;
import com.evvenix.module.sns.news.video.bean.VideoInfoBean;
import com.evvenix.module.sns.news.video.bean.VideoTypeSubsBean;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView2;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoInfoFragment extends BaseFragment implements View.OnClickListener
		, VideoSelectAdapter.OnItemClickListener
		, PullToRefreshRecyclerView2.RefreshLoadListener, ResponseListener {

	/**
	 * Bundle key under which onSaveInstanceState stores and onCreate reads the game.
	 */
	public static String idExtraKey = "id";
	public static String gameExtraKey = "game";

	private PullToRefreshRecyclerView2 refreshRecyclerView;
	private VideoAdapter listAdapter;
	private RecyclerView singleRecyclerView;
	private RecyclerView allRecyclerView;
	private VideoSelectAdapter singleAdapter;
	private VideoSelectAdapter allAdapter;

	private RelativeLayout contentLayout;
	private VideoInfoBean videoInfo;

	private ImageView leftImage;
	private ImageView manyImage;
	private RelativeLayout selectManyLayout;

	private VideoDao presenter;   //Dao层
	private RelativeLayout errorLayout;
	private RelativeLayout loadingLayout;
	private final int requestCode = 100;
	private String tag = "VideoInfoFragment";

	private String subjectId = "";
	/**
	 * "-1" means no category: onCreateView then hides the subject controls, and loadVideos sends
	 * an empty cat_id.
	 */
	private String categoryId = "-1";
	private String game;
	private List<VideoTypeSubsBean.Subjects> subjects;

	/**
	 * Inserts the "all" entry at index 0 of the list passed in, changing the caller's list. A null
	 * list is replaced by a new one that holds only that entry.
	 */
	public VideoInfoFragment(String game, List<VideoTypeSubsBean.Subjects> subjects) {
		this.game = game;
		this.subjects = subjects;
		VideoTypeSubsBean.Subjects allTag = new VideoTypeSubsBean.Subjects();
		allTag.setId("-1");
		allTag.setName("全部");
		if (subjects == null) {
			subjects = new ArrayList<>();
			this.subjects = subjects;
		}
		subjects.add(0, allTag);
	}

	/**
	 * Used when the framework recreates the fragment; onCreate then restores what it showed.
	 */
	public VideoInfoFragment() {
		// Gives a subjects list holding only the "all" entry; onCreate swaps in the saved list
		// when there is one.
		this(null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			game = savedInstanceState.getString(gameExtraKey);
			categoryId = savedInstanceState.getString("categoryId");
			// The saved list already starts with the "all" entry, because it was taken from
			// this.subjects after the constructor added it, so the entry is not added again.
			subjects = (List<VideoTypeSubsBean.Subjects>) savedInstanceState.getSerializable("subjects");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(gameExtraKey, game);
		outState.putString("categoryId", categoryId);
		// Copied into an ArrayList because putSerializable needs a Serializable value and List as
		// a type does not promise one.
		outState.putSerializable("subjects", new ArrayList<>(subjects));
	}

	/**
	 * onCreateView reads the category once to decide whether to hide the subject controls, while
	 * every loadVideos call reads it again.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.video_info_fragment, container, false);
		tag += System.currentTimeMillis();
		initViews();
		if ("-1".equals(categoryId)) {
			contentLayout.setVisibility(View.GONE);
			selectManyLayout.setVisibility(View.GONE);
		}
		presenter = new VideoDao();
		presenter.setListener(this);
		// "0" asks for the first page; onLoadMore later passes the last item's id instead.
		loadVideos("0");
		return mView;
	}


	private void initViews() {
		selectManyLayout = (RelativeLayout) mView.findViewById(R.id.videoRlayoutSelectMany);
		refreshRecyclerView = (PullToRefreshRecyclerView2) mView.findViewById(R.id.video_recyclerView);
		listAdapter = new VideoAdapter(getActivity());
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		refreshRecyclerView.setLayoutManager(layoutManager);
		refreshRecyclerView.setAdapter(listAdapter);
		refreshRecyclerView.setLoadMoreListener(this);

		singleRecyclerView = (RecyclerView) mView.findViewById(R.id.video_recyclerView_single);
		// Both adapters share one subjects list, so a position means the same subject in the strip
		// and in the grid; onItemClick relies on this.
		singleAdapter = new VideoSelectAdapter(getActivity(), VideoSelectAdapter.TYPE_SELECT);
		singleAdapter.setSubjects(subjects);
		singleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		singleRecyclerView.setAdapter(singleAdapter);
		singleAdapter.setOnItemClickListener(this);

		allRecyclerView = (RecyclerView) mView.findViewById(R.id.videoRecyclerViewAll);
		allAdapter = new VideoSelectAdapter(getActivity(), VideoSelectAdapter.TYPE_ALL);
		allAdapter.setSubjects(subjects);
		allRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		allRecyclerView.setAdapter(allAdapter);
		allAdapter.setOnItemClickListener(this);

		leftImage = (ImageView) mView.findViewById(R.id.videoFragment_leftImg);
		leftImage.setOnClickListener(this);
		manyImage = (ImageView) mView.findViewById(R.id.voideFragmentManyImg);
		manyImage.setOnClickListener(this);
		selectManyLayout.setOnClickListener(this);
		contentLayout = (RelativeLayout) mView.findViewById(R.id.voideFragmentRlayout);
		// Opens the detail screen for a tapped video, passing its id as "topic_id" together with
		// the current game.
		listAdapter.setItemClickListener(new VideoAdapter.ItemClickListener() {
			@Override
			public void onItemClick(String id) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("topic_id", id);
				intent.putExtra("game", game);
				ActivityLauncher.startActivity(getActivity(), intent);
			}
		});
		errorLayout = (RelativeLayout) mView.findViewById(R.id.error_layout);
		errorLayout.setOnClickListener(this);
		loadingLayout = (RelativeLayout) mView.findViewById(R.id.global_loading);
	}

	@Override
	public void onItemClick(String subjectId, int position) {
		// Marks the same position in both selectors and scrolls the strip to it, so the two stay
		// in step.
		singleAdapter.setSelectedPosition(position);
		singleAdapter.notifyDataSetChanged();
		singleRecyclerView.smoothScrollToPosition(position);

		allAdapter.setSelectedPosition(position);
		allAdapter.notifyDataSetChanged();
		// The "all" entry sends an empty sub_id instead of "-1".
		if (!"-1".equals(subjectId)) {
			this.subjectId = subjectId;
		} else {
			this.subjectId = "";
		}
		selectManyLayout.setVisibility(View.GONE);
		// Cleared because onSuccess appends to videoInfo whenever it exists; without the clear,
		// the old subject's videos would stay above the new ones.
		if (videoInfo != null) {
			videoInfo.getData().clear();
		}
		loadVideos("0");
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// The left image opens the subject grid overlay. The many-image or a tap on the overlay
		// itself closes it.
		if (view.getId() == R.id.videoFragment_leftImg) {
			selectManyLayout.setVisibility(View.VISIBLE);
			allRecyclerView.setVisibility(View.VISIBLE);
		} else if (view.getId() == R.id.voideFragmentManyImg) {
			selectManyLayout.setVisibility(View.GONE);
		} else if (view.getId() == R.id.videoRlayoutSelectMany) {
			selectManyLayout.setVisibility(View.GONE);
		} else if (view.getId() == R.id.error_layout) {
			// Retry: shows the grid and the loading view again, then requests the first page.
			refreshRecyclerView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadVideos("0");
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void loadVideos(String lastId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("params[last_id]", lastId);
		map.put("params[game]", game);
		map.put("params[sub_id]", subjectId);
		// For example, with category "-1", game "g", no subject chosen and lastId "0", the request
		// carries last_id=0, game=g, sub_id="" and cat_id="".
		map.put("params[cat_id]", "-1".equals(categoryId) ? "" : categoryId);
		presenter.requestVideoInfo(map, requestCode, true, tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			// Cancels the requests this instance sent under its own tag.
			presenter.cancelRequests(tag);
		}

	}

	@Override
	public void onSuccess(int requestCode, BaseBean result) {
		loadingLayout.setVisibility(View.GONE);
		// Ends the pull-to-refresh state on every successful response, before the result is
		// examined.
		refreshRecyclerView.finishRefresh();
		try {
			if (result == null) {
				showError(false);
				return;
			}

			switch (requestCode) {
				case 100:
					// The first page becomes videoInfo, and later pages are appended to its data.
					// For example, a page of 10 items followed by another 10 gives 20 items in the
					// grid.
					VideoInfoBean temporary = (VideoInfoBean) result;
					if (videoInfo == null) {
						videoInfo = temporary;
					} else {
						videoInfo.getData().addAll(temporary.getData());
					}
					// The empty state appears only when nothing has been gathered at all. If a
					// load-more page comes back empty while earlier items exist, the grid stays
					// and the "no more data" footer is shown.
					if (null != videoInfo && videoInfo.getData().size() <= 0) {
						showError(false);
					} else {
						refreshRecyclerView.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						listAdapter.setVideoInfo(videoInfo);
						refreshRecyclerView.hideLoadMore();
						if (temporary == null || temporary.getData() == null || temporary.getData().size() <= 0) {
							refreshRecyclerView.showNoMoreData();
						}
						listAdapter.notifyDataSetChanged();
					}
					break;
			}
		} catch (Exception e) {
			// Any failure while handling the result, such as a failed cast, shows the
			// network-error view.
			showError(true);
		}

	}

	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onError(VolleyError error, int requestCode) {
		loadingLayout.setVisibility(View.GONE);
		showError(true);
	}

	/**
	 * 显示请求数据失败的页面
	 */
	private void showError(boolean isNetworkError) {
		// Hides the grid and shows the error view. Only the network-error case is clickable for a
		// retry, and the empty state ignores taps.
		refreshRecyclerView.hideLoadMore();
		refreshRecyclerView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ErrorLayout)
				.setVisibility(View.VISIBLE);
		if (isNetworkError) {
			((ImageView) mView.findViewById(R.id.ErrorImg)).setBackgroundResource(R.drawable.empty_icon_5);
			((TextView) mView.findViewById(R.id.Errortext)).setText("加载失败,请点击屏幕重新加载");
			errorLayout.setClickable(true);
		} else {
			((TextView) mView.findViewById(R.id.Errortext)).setText("暂时还未发布视频哦~");
			((ImageView) mView.findViewById(R.id.ErrorImg)).setBackgroundResource(R.drawable.empty_icon_4);
			errorLayout.setClickable(false);
		}
	}

	@Override
	public void onRefresh2() {
		// A pull to refresh drops the gathered data and starts again from the first page.
		if (videoInfo != null) {
			videoInfo.getData().clear();
		}
		loadVideos("0");
	}

	@Override
	public void onLoadMore() {
		// Sends the id of the last loaded item as the cursor; with 20 items, that is the id at
		// index 19. Nothing is requested while the list is empty.
		if (videoInfo != null &&
				videoInfo.getData().size() > 0) {
			int size = videoInfo.getData().size();
			String lastId = videoInfo.getData().get(size - 1).getId();

			loadVideos(lastId);
		}
	}
}
