/*
 * Shows a pull-to-refresh list of recommended topics under a header that holds an auto-scrolling
 * advert pager with dot indicators and an album-entry grid. Loading is lazy: onViewCreated sets
 * prepared, setUserVisibleHint sets userVisible, and loadIfVisible sends the advert, list and
 * album requests only once both are true. Each request goes through the shared TopicDao with a
 * numeric id, and onStart, onSuccess and onError route the answer back by that id and clear the
 * matching loading flag. Paging is keyed by mLastId and recommendTime. Both are set to "0" for a
 * fresh load and taken from the last loaded item for the next page.
 */
package com.evvenix.module.sns.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.ApiEndpoints;
import com.evvenix.attention.GameManager;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.AdvertBean;
import com.evvenix.bean.AdvertDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.AlbumEntryAdapter;
import com.evvenix.module.sns.topic.adapter.RecommendListAdapter;
import com.evvenix.module.sns.topic.bean.AlbumEntranceBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.autoScrollViewpager.AutoScrollViewPager;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**推荐资讯列表*/
public class RecommendFragment extends AbstractListFragment implements ResponseListener,RetryListener {

    public static final String TAG = "RecommendFragment";
    /**
     * Games for the request: the single game when singleGame is set, otherwise the list onCreate
     * loads from GameManager when no argument was given. It is sent as params[game] or
     * params[games].
     */
    protected String game;
    /**是否显示单一游戏*/
    protected boolean singleGame;
    /**
     * Holds the last list response, or null until the first one arrives, which is what makes
     * loadIfVisible request it. After a next-page load, its data is rebuilt from the adapter's
     * full list.
     */
    private TopicListBean topicList = null;
    protected TopicDao topicDao = null;
    private RecommendListAdapter listAdapter = null;
    private String type_id = "0";
    public static final String TYPE_ALL = "0";
    public static final String TYPE_NEWS = "1";
    public static final String TYPE_VIDEO = "2";
    public static final String TYPE_ALBUM = "3";
    public static final String TYPE_TOPIC = "6";
    /**
     * Row index saved by loadTopicActions so that the id-104 answer knows which item to update. A
     * later call overwrites it.
     */
    private int pendingPosition = 0;
    protected View headerView;
    private AutoScrollViewPager advertPager;
    private View albumLayout;
    private RecyclerView albumRecyclerView;
    private AlbumEntryAdapter albumAdapter;
    private  com.evvenix.support.lib.autoScrollViewpager.AdvertPagerAdapter advertAdapter;
    private LinearLayout dotLayout;
    /**
     * Each load method returns early while its flag is set, and the matching onSuccess or onError
     * case clears it. This keeps at most one request of each kind in flight.
     */
    protected boolean loadingTopics = false;
    private boolean loadingAdvert = false;
    private boolean loadingAlbum=false;
    /**
     * These stay null until an answer arrives. loadIfVisible requests adverts and albums only
     * while they are still null.
     */
    private AdvertDataBean advertData;
    private AlbumEntranceBean albumData;
    /**
     * Both must be true before loadIfVisible loads anything. setUserVisibleHint can run before the
     * views exist, so prepared keeps loading away from views that are not yet built.
     */
    private boolean userVisible=false;
    private boolean prepared=false;
    /**
     * Second paging cursor, sent only in the multi-game request together with mLastId. "0" means
     * the first page.
     */
    protected String recommendTime = "0";
    /**
     * Stays zero until the page is first hidden. loadIfVisible compares against it to decide on an
     * automatic refresh.
     */
    protected long pauseTime = 0;//页面隐藏的时间
    public static final String EXTRA_GAME = "extra_game";
    private static final String DEFAULT_ID = "0";
    public static final String EXTRA_SINGLE_GAME = "extra_single_game";




    private int position;
    private View rootView;

    @Override
    public ListBean getList() {
        return getTopicList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The DAO reports every request back to this fragment through onStart, onSuccess and
        // onError.
        topicDao = new TopicDao(getActivity());
        topicDao.setListener(this);
        Bundle extra = getArguments();
        if (extra != null) {
            position = extra.getInt("pos");
            type_id = extra.getString("id");
            game = extra.getString("extra_game");
            singleGame = extra.getBoolean(EXTRA_SINGLE_GAME, false);
        }
        //单游戏时不需要拉取已关注游戏
        if (TextUtils.isEmpty(game) && !singleGame) {
            // In multi-game mode with no game argument, the names of the added games from
            // GameManager become the list sent as params[games].
            GameManager gameManager = new GameManager(getActivity(), null);
            game = gameManager.loadGameNamesJson("added", false);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView=view;
        // onCreateView runs before this method, so headerView has already been inflated here.
        getListView().addHeaderView(headerView);
        getListView().setDividerHeight(0);
        // Retry taps on the error view or the error footer call onRequestRetry and
        // onRequestLoadMoreRetry.
        mPullRefreshListView.setRetryListener(this);
        buildListAdapter();
        // Set only after the adapter exists. The delayed call then loads if the page is already
        // visible, which covers a setUserVisibleHint(true) that arrived before the view was ready.
        prepared=true;
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIfVisible();
            }
        },200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so that onViewCreated can add it as a list header.
        headerView = inflater.inflate(R.layout.topic_advert_header_layout, null);
        advertPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
        dotLayout = (LinearLayout) headerView.findViewById(R.id.vb);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.del_adv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole header, including the album grid, not only the advert.
                headerView.setVisibility(View.GONE);
            }
        });
        // The adapter wraps advertList itself, so showAdvertBanner refills that same list and
        // notifies the adapter. Looping stays off until adverts arrive.
        advertAdapter= new  com.evvenix.support.lib.autoScrollViewpager.AdvertPagerAdapter(getActivity(),advertList);
        advertAdapter.setInfiniteLoop(false);
        // Uses the same game key as loadAdvert: the single game, or the fixed "esportsapp"
        // otherwise.
        advertAdapter.setGame(singleGame?game:"esportsapp");
        advertPager.setAdapter(advertAdapter);

        albumLayout = headerView.findViewById(R.id.album_layout);
        albumRecyclerView = (RecyclerView) headerView.findViewById(R.id.album_recyclerview);
        albumAdapter = new AlbumEntryAdapter(getActivity());
        albumRecyclerView.setHasFixedSize(true);
        // Album entries are laid out four to a row.
        GridLayoutManager layoutManager= new GridLayoutManager(getActivity(),4);
        albumRecyclerView.setLayoutManager(layoutManager);
        albumRecyclerView.setAdapter(albumAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**懒加载_去设置隐藏显示*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible=isVisibleToUser;
        // Runs before pauseTime is updated, so on becoming visible it compares against the time of
        // the last hide. On hide it does nothing, because userVisible is false.
        loadIfVisible();
        if(!isVisibleToUser){//隐藏
            pauseTime = System.currentTimeMillis();
        }
    }


    /**懒加载_请求数据*/
   private void loadIfVisible(){
        if(userVisible && prepared ){
            // Each part is requested only while its data is still missing, so returning to the
            // page does not fetch again what has already loaded.
            if(advertData==null){
                loadAdvert(true);
            }
            if (topicList == null) {
                loadRecommendList(mLastId,recommendTime,type_id,true);
            }
            if (albumData == null) {
                loadAlbumEntrance(true);
            }
            // With a list already loaded and the page hidden for more than 120000 ms (two
            // minutes), setRefreshing(true) is called. pauseTime is then reset to now.
            if (topicList != null && pauseTime != 0 && (System.currentTimeMillis() - pauseTime) > 120000L) {
                mPullRefreshListView.setRefreshing(true);
                pauseTime = System.currentTimeMillis();
            }
        }
    }




    /**广告栏*/
    protected void loadAdvert(boolean showLoading) {
        // Returns while an advert request is in flight. Id 103 routes the answer to case 103 in
        // onSuccess and onError.
        if(loadingAdvert) {
            return;
        }
        loadingAdvert=true;
        HashMap<String, String> params = new HashMap<>();
        params.put("params[game]", singleGame?game:"esportsapp");
        params.put("params[position]", "topic_top");
        topicDao.getAdvertList(params, 103, showLoading);

    }

    /**列表*/
    protected void loadRecommendList(String lastId ,String recommendTime,String type_id,boolean shouLoading) {
        // A second call while a list request is in flight is dropped. The caller's cursors are
        // still kept in the fields.
        if(loadingTopics) {
            return;
        }
        loadingTopics=true;
        HashMap<String,String> params=new HashMap<>();
        // Single-game mode uses the per-game endpoint with last_id only. Otherwise the multi-game
        // endpoint also takes recommend_time. The chosen endpoint travels in the "api" param.
        if (singleGame) {
            //单个游戏情况下
            params.put("params[game]",game);
            params.put("params[last_id]", lastId);
            params.put("api", ApiEndpoints.RECOMMEND_LIST_BY_GAME_API);
        }else{
            params.put("params[games]", game);
            params.put("params[last_id]", lastId);
            params.put("params[recommend_time]", recommendTime);
            params.put("api", ApiEndpoints.RECOMMEND_LIST_API);
        }

        // Id 100 links this request to the list cases in onStart, onSuccess and onError.
        topicDao.getRecommendList(params, 100, shouLoading);
    }

    /**专题区*/
    protected void loadAlbumEntrance(boolean showLoading) {
        if(loadingAlbum) {
            return;
        }
        // Album entries are requested only in single-game mode. Otherwise no request is made,
        // loadingAlbum stays false and albumData stays null.
        if (singleGame){//单个游戏情况下
            loadingAlbum=true;
            HashMap<String,String> params=new HashMap<>();
            params.put("params[game]",game);
            topicDao.getAlbumEntrancelist(params, 105, showLoading,"RecommendFragment");
        }
    }

    @Override
    protected void buildListAdapter() {
        listAdapter = new RecommendListAdapter(getActivity());
        mPullRefreshListView.setAdapter(listAdapter);
    }

    @Override
    protected void initTitle(View v) {
    }

    @Override
    protected void loadNewMsg() {
        // Cursors are reset only when no list request is in flight. If one is, loadRecommendList
        // below returns at once, so a running next-page request keeps its cursor.
        if (!loadingTopics) {
            mLastId = RecommendFragment.DEFAULT_ID;
            recommendTime = RecommendFragment.DEFAULT_ID;
        }
        // Pull-to-refresh reloads all three parts and passes false as the loading flag.
        loadAdvert(false);
        loadRecommendList(mLastId,recommendTime,type_id,false);
        loadAlbumEntrance(false);
    }


    @Override
    protected void loadOldMsg() {
        // Needs a loaded, non-empty list and no request in flight. The last item's id and
        // recommend_time become the cursor; for example, a last row with id 581 sends last_id 581.
        if (topicList != null && topicList.getSize() > 0 && !loadingTopics) {
            mPullRefreshListView.showLoadingFooter();
            TopicBean item = topicList.getItem(topicList.getSize() - 1);
            if (item != null) {
                mLastId = item.getId();
                recommendTime=item.getRecommend_time();
                loadRecommendList(mLastId,recommendTime,type_id,false);
            }
        }
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        openTopic(position);
    }

    public TopicListBean getTopicList() {
        return this.topicList;
    }


    @Override
    public void onSuccess(int id, final BaseBean data) {
        // Drops the answer once the fragment is detached, since the views it touches may already
        // be gone.
        if(!isAdded()){
            return;
        }
        // A null body still clears the loading flag and hides that part of the header, so the next
        // request of that kind is not blocked.
        if(data==null){
            switch (id) {
                case 100:
                    loadingTopics=false;
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.hideFooter();
                    break;
                case 103:
                    loadingAdvert = false;
                    advertPager.setVisibility(View.GONE);
                    dotLayout.setVisibility(View.GONE);
                    break;
                case 105:
                    loadingAlbum = false;
                    albumLayout.setVisibility(View.GONE);
                    break;
            }
            return;
        }

        // A failed cast or parse in any case is logged, and the rest of that case is skipped.
        try {
            switch (id) {
                case 100:
                    loadingTopics=false;
                    mPullRefreshListView.onRefreshComplete();
                    if (singleGame){
                        mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(),
                                R.drawable.empty_icon_4,
                                "该游戏暂时还未发布资讯哦~"));
                    }else {
                        mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(),
                                R.drawable.empty_icon_4,
                                "暂时还未发布资讯哦~"));
                    }
                    // Leaves only pull-down refresh enabled. Older pages are requested through
                    // loadOldMsg.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    final List<TopicBean> list=((TopicListBean) data).getData();
                    topicList = (TopicListBean) data;
                    // An mLastId of "0" means a first page, so the adapter's rows are replaced.
                    // Otherwise the page is appended, and topicList's data is rebuilt from the
                    // adapter, so its indexes match list rows for openTopic, likeTopic and
                    // updateLikeCount.
                    if("0".equals(mLastId)||topicList==null){
                        listAdapter.setDataList(list);
                        mPullRefreshListView.hideFooter();
                    }else{
                        if(list.isEmpty()) {
                            mPullRefreshListView.showNoMoreFooter();
                        }else{
                            // A page shorter than the server's list_size means there are no more
                            // pages; for example, 7 items with list_size 10. The items are still
                            // appended.
                            if(list.size()<((TopicListBean) data).getList_size()){
                                mPullRefreshListView.showNoMoreFooter();
                            }
                            listAdapter.addDataList(list);
                        }
                        topicList.getData().clear();
                        topicList.getData().addAll(listAdapter.getList());
                    }

                    break;
                case 103://广告栏数据
                    loadingAdvert = false;
                    advertData = ((AdvertDataBean) data);
                    // The banner is shown only for a non-empty advert list; an empty one hides
                    // both the pager and the dots.
                    if (advertData != null && !advertData.getData().getList().isEmpty()) {
                        showAdvertBanner();//显示数据
                        advertPager.setVisibility(View.VISIBLE);
                        dotLayout.setVisibility(View.VISIBLE);
                    } else {
                        advertPager.setVisibility(View.GONE);
                        dotLayout.setVisibility(View.GONE);
                    }

                    break;
                case 104:
                    // Applies the returned like state and good_count to the row saved in
                    // pendingPosition. A non-numeric count throws before updateLikeCount, so the
                    // row is left unchanged.
                    TopicActionBean actionBean = (TopicActionBean) data;
                    int count = 0;
                    try {
                        count = Integer.parseInt(actionBean.getData().getGood_count());
                        updateLikeCount(pendingPosition, actionBean.getData().had_good(), count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 105:
                    loadingAlbum = false;
                    albumData = ((AlbumEntranceBean) data);
                    // The album area is shown only when entries exist.
                    if (albumData.getData() != null && !albumData.getData().isEmpty()) {
                        albumLayout.setVisibility(View.VISIBLE);
                        albumAdapter.setDataList(albumData.getData());
                    }else {
                        albumLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart(int id) {
        switch (id) {
            case 100:
                if(topicList==null){
                    mPullRefreshListView.showLoadingView(mLoadingView, mLastId + "");
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int id) {
        // List errors show both the retry view and the error footer. Advert and album errors only
        // clear their flags and leave the header as it was.
        switch (id) {
            case 100:
                loadingTopics=false;
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                mPullRefreshListView.showErrorFooter();
                break;
            case 103:
                loadingAdvert = false;
                break;
            case 105:
                loadingAlbum = false;
                break;
            default:
                break;
        }
    }

    /**
     * Updates the model first, then patches the visible row's up_count text directly instead of
     * rebuilding the list. Item indexes are shifted by the header count: with one header and first
     * visible position 3, the first visible item index is 2, so item 4 is child 2.
     */
    private void updateLikeCount(int position, boolean hadGood, int count) {
        if (position < getTopicList().getData().size()) {
            TopicBean item = getTopicList().getData().get(position);
            if(item != null){
                int firstVisibleIndex = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
                int lastVisibleIndex = getListView().getLastVisiblePosition() - getListView().getHeaderViewsCount();
                item.setGood_count(count + "");
                if (position >= firstVisibleIndex && position <= lastVisibleIndex) {
                    //当前项可见时刷新
                    View itemView = getListView().getChildAt(position - firstVisibleIndex);
                    TextView like = (TextView) itemView.findViewById(R.id.up_count);
                    // A count of zero hides the label.
                    if (count > 0) {
                        like.setVisibility(View.VISIBLE);
                        like.setText("赞 " + count);
                    } else {
                        like.setVisibility(View.GONE);
                    }
                }
            }

        }
    }


    /**
     * Shared with advertAdapter and read by the dot indicator and the page listener, so it is
     * refilled in place rather than replaced.
     */
    private ArrayList<AdvertBean> advertList =new ArrayList<>();

    private void showAdvertBanner() {
        if(advertList !=null){
            advertList.clear();
        }
        advertList.addAll(advertData.getData().getList());
        // Looping is switched on only once there are adverts to loop over.
        advertAdapter.setInfiniteLoop(true);
        advertAdapter.notifyDataSetChanged();
        //需要先添加的数据在设置
        initDot();

    }

    /**
     * Sends both target_type and action as "0", with the topic id as the target.
     */
    public void likeTopic(String topicId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("params[target_type]", "0");//目标
        param.put("params[target_id]", topicId);
        param.put("params[action]", "0");

        int position = -1;
        // Linear search for the row with this id. The like request (id 102) goes out only if a
        // matching row is found.
        for (int i=0; i<topicList.getData().size(); i++) {
            String id = topicList.getData().get(i).getId();
            if (topicId.equals(id)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            topicDao.upTopic(param, 102, position);
        }
    }

    public void refreshList() {
        // Guards against calls made before the base class has built the list view.
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(true);//刷新
        }
    }

    public void loadTopicActions(int position) {
        // Does nothing when nothing is loaded or the index is out of range. Otherwise it saves the
        // index for the id-104 answer.
        if (getTopicList() != null && getTopicList().getData() != null && getTopicList().getData().size() > position) {
            pendingPosition = position;
            String id = getTopicList().getData().get(position).getId();
            HashMap<String, String> params = new HashMap<>();
            params.put("params[topicId]", id);
            topicDao.fetchTopicActions(params, 104, false, true);
        }
    }

    private void openTopic(int position) {
        TopicBean bean = getTopicList().getData().get(position);
        if (bean != null) {
            Log.d(TAG, "type:" + bean.getType());
            // Type "2" opens NewsDetailActivity and any other type opens TopicDetailActivity. Both
            // get the topic id, the game and the row index, and start for result with request code
            // 201.
            if ("2".equals(bean.getType())) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("topic_id", bean.getId());
                intent.putExtra("game", singleGame? game : bean.getGame());
                intent.putExtra("pos", position);
                ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
            } else {
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topic_id", bean.getId());
                intent.putExtra("game", singleGame? game : bean.getGame());
                intent.putExtra("pos", position);
                ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
            }
            // Records the topic id in the adapter, then redraws the list 500 ms later so the row
            // picks up that status.
            listAdapter.addTopicStatus(bean.getId());
            mPullRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    //请求列表重试接口
    @Override
    public void onRequestRetry() {
        // Retrying a failed first page restarts from the beginning with both cursors at "0".
        mLastId = RecommendFragment.DEFAULT_ID;
        recommendTime=RecommendFragment.DEFAULT_ID;
        mPullRefreshListView.showLoadingFooter();
        loadRecommendList(mLastId,recommendTime,type_id,false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Retrying a failed next page resumes after the last loaded item, or from the first page
        // if nothing has loaded.
        if (topicList == null) {
            mLastId = RecommendFragment.DEFAULT_ID;
            recommendTime = RecommendFragment.DEFAULT_ID;
        } else {
            TopicBean item = topicList.getItem(topicList.getSize() - 1);
            if (item != null) {
                mLastId = item.getId();
                recommendTime = item.getRecommend_time();
            }
        }
        mPullRefreshListView.showLoadingFooter();
        loadRecommendList(mLastId,recommendTime,type_id,false);
    }

    private void initDot() {
        setupDotIndicator(dotLayout, R.layout.news_advert_point, R.id.ad_item_v,
                R.drawable.news_advert_dot_p, R.drawable.news_advert_dot_d);
        // The 2500 ms interval is set before startAutoScroll() is called.
        advertPager.setInterval(2500L);//先设置轮播间隔
        advertPager.startAutoScroll();

    }


    /**
     * Inflates one dot per advert, marks the first as selected, and then lets the page listener
     * move the selected drawable. Pages are taken modulo the advert count because looping pages
     * run past it: with 3 adverts, page 7 lights dot 1.
     */
    private void setupDotIndicator(final LinearLayout dotContainer, int layoutId, final int dotViewId, final int pageResId, final int dotResId) {
        dotContainer.removeAllViewsInLayout();
        if (dotContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < advertList.size(); i++) {
                View v = inflater.inflate(layoutId, null);
                dotContainer.addView(v);
            }
            if (advertList.size() > 0) {
                View v = dotContainer.getChildAt(0);
                v.findViewById(dotViewId).setBackgroundResource(pageResId);
            }
        }
        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the dot that setup marks as selected.
            int lastPage = 0;
            int currentPage = 0;

            @Override
            public void onPageSelected(int arg0) {
                int k = advertList.size();
                // Skipped when there are no adverts, which also avoids a modulo by zero.
                if (k != 0) {
                    currentPage = arg0 % k;
                    View v = dotContainer.getChildAt(lastPage);
                    v.findViewById(dotViewId).setBackgroundResource(dotResId);

                    v = dotContainer.getChildAt(currentPage);
                    v.findViewById(dotViewId).setBackgroundResource(pageResId);
                    lastPage = currentPage;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same non-empty advertList condition as onResume. initDot calls startAutoScroll()
        // only after adverts have arrived.
        if (advertPager!=null&&advertList.size()>0){
            advertPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scroll only when adverts were shown, the same condition onPause uses to
        // stop it.
        if (advertPager!=null&&advertList.size()>0) {
            advertPager.startAutoScroll();
        }
    }

    @Override
    public void onThemeChange(){
        TypedValue themeDefaultBgColor = new TypedValue();
        // Repaints the root background from the theme attribute, then redraws the rows so they
        // pick up the new theme before the base class applies its own change.
        ThemeHelper.applyBackground(R.attr.theme_bg_color, themeDefaultBgColor, rootView);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        super.onThemeChange();
    }

}
