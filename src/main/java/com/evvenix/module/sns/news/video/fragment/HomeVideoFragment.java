/*
 * Shows a vertical list of videos matched to the games the user has added. onCreateView reads the
 * "added" games through GameManager and builds the views. loadData then sends the games' names as
 * a JSON array, with the alias "subject_video", through VideoDao, with this fragment as its
 * listener. onSuccess and onError switch between the list, the loading view and the error view. A
 * tap on the error view sends the request again, and so does becoming visible after more than 120
 * seconds hidden.
 */
package com.evvenix.module.sns.news.video.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.video.VideoNavigatorImpl;
import com.evvenix.module.sns.news.video.adapter.HomeVideoAdapter;
import com.evvenix.module.sns.news.video.api.VideoDao;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频专区
 */
public class HomeVideoFragment extends BaseFragment implements View.OnClickListener, GameManager.GameManagerListener, ResponseListener {

	private RecyclerView recyclerView;
	private HomeVideoAdapter videoAdapter;
	private RelativeLayout errorLayout;
	private RelativeLayout loadingLayout;
	/**
	 * Sent with each request; onSuccess and onError compare the incoming code against it, and
	 * onSuccess also switches on the literal 100.
	 */
	protected final int requestCode = 100;

	private VideoNavigatorImpl videoModel;
	private VideoDao presenter;   //Dao层
	private HomeVideoBean homeData;
	private GameManager loader;
	private List<GameListBean.GameItemBean> addedGames;

	public static HomeVideoFragment newInstance() {
		HomeVideoFragment fragment = new HomeVideoFragment();
		return fragment;
	}

	public String tag = "MatchFragment_Item";
	/**
	 * Seconds since the epoch at which the fragment was last hidden; setUserVisibleHint compares
	 * it to decide on a reload.
	 */
	private long lastPauseTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.indexvideofragment, container,
				false);
		// Appends the creation time so the tag passed to requestHomeVideos differs between view
		// creations.
		tag += System.currentTimeMillis();
		presenter = new VideoDao();
		presenter.setListener(this);

		loader = new GameManager(getActivity(), this);
		// Read once per view creation; loadData reuses this list on every request, including
		// retries.
		addedGames = loader.loadGames("added", false);
		initViews();
		return mView;
	}

	private void initViews() {

		videoModel = new VideoNavigatorImpl(getActivity());
		videoAdapter = new HomeVideoAdapter(getActivity(), videoModel);
		recyclerView = (RecyclerView) mView.findViewById(R.id.index_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(videoAdapter);
		errorLayout = (RelativeLayout) mView.findViewById(R.id.ErrorLayout);
		errorLayout.setOnClickListener(this);
		loadingLayout = (RelativeLayout) mView.findViewById(R.id.global_loading);
		loadData();

	}


	@SuppressWarnings("unchecked")
	private void loadData() {
		// Collects getGame() of each added game and serialises the names with fastjson. For
		// example, games "a" and "b" give ["a","b"], and no added games give "[]".
		List<String> gameList = new ArrayList<>();
		int size = addedGames.size();
		String game = null;
		String games = null;

		for (int i = 0; i < size; i++) {
			game = addedGames.get(i).getGame();
			gameList.add(game);
		}

		games = JSON.toJSONString(gameList);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("params[alias]", "subject_video");
		map.put("params[games]", games);
		// Code 100 is the value onSuccess switches on.
		presenter.requestHomeVideos(map, requestCode, true, tag);

	}


	@Override
	public void onSuccess(int requestCode, BaseBean result) {
		// Resets to the list view first; the branches below call showError when the result is null
		// or empty, and showError hides the list again.
		loadingLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		try {
			if (result == null) {
				// A null result shows the empty state only when it answers this fragment's request
				// code.
				if (this.requestCode == requestCode) {
					showError(false);
				}
				return;
			}
			switch (requestCode) {
				case 100:
					homeData = (HomeVideoBean) result;
					// A non-null bean with null or empty data shows the empty state, while any
					// other result reaches the adapter. A failed cast or other exception is only
					// logged, so the list stays visible.
					if (null != homeData && (null == homeData.getData() || homeData.getData().size() <= 0)) {
						showError(false);
					} else {
						refreshList();
					}
					break;
			}
		} catch (Exception e) {
			Log.e("视频列表", "数据返回失败====" + e.toString());
		}
	}

	@Override
	public void onStart(int requestCode) {

	}


	@Override
	public void onError(VolleyError error, int requestCode) {
		loadingLayout.setVisibility(View.GONE);
		// Network failures show the clickable error view, so a tap retries through onClick.
		if (this.requestCode == requestCode) {
			showError(true);
		}
	}

	@Override
	public void OnLineDataSuccess(List<GameListBean.GameItemBean> mGames, List<GameListBean.GameItemBean> otherGames) {

	}

	@Override
	public void OnLineDataFailed(List<GameListBean.GameItemBean> addedGames, List<GameListBean.GameItemBean> otherGames) {

	}

	/**
	 * Gives the bean to the adapter only when it has at least one item, so the adapter never
	 * receives an empty bean.
	 */
	private void refreshList() {
		if (null != homeData &&
				homeData.getData().size() > 0) {
			videoAdapter.setVideoBean(homeData);
			videoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示请求数据失败的页面
	 */
	private void showError(boolean isNetworkError) {
		// Both branches leave the error view clickable. The network case shows empty_icon_5 with
		// the reload prompt, and the empty case shows empty_icon_4 with the no-videos text.
		if (isNetworkError) {
			((ImageView) mView.findViewById(R.id.ErrorImg))
					.setBackgroundResource(R.drawable.empty_icon_5);
			((TextView) mView.findViewById(R.id.Errortext))
					.setText("加载失败,请点击屏幕重新加载");
			errorLayout.setClickable(true);
		} else {
			((TextView) mView.findViewById(R.id.Errortext))
					.setText("暂时还未发布视频哦~");
			((ImageView) mView.findViewById(R.id.ErrorImg))
					.setBackgroundResource(R.drawable.empty_icon_4);
			errorLayout.setClickable(true);
		}
		recyclerView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The NBSEventTraceEngine enter and exit calls bracket the click handling and must stay
		// paired.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Shows the loading view and sends the same request again; the error view is hidden only
		// when onSuccess runs.
		if (v.getId() == R.id.ErrorLayout) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			//如果超过2分钟时间，自动刷新数据
			long time = System.currentTimeMillis() / 1000;
			// Both times are in seconds. Hidden at 1000 and shown at 1121: 1001 > 1000, so it
			// reloads. Shown at 1120: 1000 > 1000 is false, so it does not.
			if (time - 120 > lastPauseTime) {
				// The loading view is null until onCreateView has run, hence the check.
				if (null != loadingLayout) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				loadData();
			}
		} else {
			lastPauseTime = System.currentTimeMillis() / 1000;
		}
	}
}
