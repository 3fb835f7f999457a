/*
 * Shows one kind of topic feed on top of SquareFragment, chosen by a type code passed through
 * newInstance. The type, game alias and dynamic topic id travel in the arguments Bundle and are
 * read back in onCreate. onViewCreated and setUserVisibleHint both call onLazyLoad, which loads
 * the first page only once the view exists and the page is visible, or refreshes after the page
 * was hidden for over five minutes. initTopicList picks the DAO call and parameters for the type
 * under request code 100. The recommend type also loads a grid of hot communities into a list
 * header under code 106, which is the only code handled here beyond the superclass.
 */
package com.evvenix.module.sns.topic.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvenix.ApiEndpoints;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.adapter.CommunityHotRecyclerAdapter;
import com.evvenix.module.sns.topic.bean.CommunityAllResultBean;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐-热门,关注，现在
 */
public class CustomDynamicFragment extends SquareFragment {

    /**
     * Keys of the arguments Bundle, written by newInstance and read in onCreate.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String FRAGMENT_GAME_ALIAS = "game_name";
    public static final String FRAGMENT_DYNAMIC_ID = "dynamic_id";

    /**
     * Feed types; the value stored under FRAGMENT_TYPE selects the header in initHeader and the
     * request in initTopicList.
     */
    public static final int COMMUNITY_RECOMMEND = 1000;
    public static final int FRIEND_TYPE = 1001;
    public static final int COMMUNITY_NOW = 1002;
    public static final int COMMUNITY_HOT = 1003;

    private RecyclerView recyclerCommHeader;
    /**
     * Last header result received under code 106; while it is set, onError keeps the header shown.
     */
    private CommunityAllResultBean resultBean;
    /**
     * Parameter map of the first request, plus an "api" entry naming its endpoint; it is filled
     * only once, since later calls find it non-null.
     */
    private HashMap<String, String> cachedParams;
    private boolean has_data = true;
    /**
     * Overwritten in onCreate from the arguments.
     */
    private int mType=FRIEND_TYPE;
    private String mGameAlias;
    private boolean isVisible=false;
    private boolean isPrepared =false;//是否已经初始化
    protected long mCacheTime = 0;
    private String mDynamic_id;


    /**
     * isOpen goes under the literal key "extra_first_visible" rather than one of the constants
     * above.
     */
    public static CustomDynamicFragment newInstance(int type,String gameName,String dynamic_id,boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, type);
        bundle.putString(FRAGMENT_GAME_ALIAS,gameName);
        bundle.putString(FRAGMENT_DYNAMIC_ID,dynamic_id);
        bundle.putBoolean("extra_first_visible",isOpen);
        CustomDynamicFragment listFragment = new CustomDynamicFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment came from newInstance. getInt gives 0 for a
        // missing type, which matches no case in initTopicList, so nothing is fetched. The string
        // reads fall back to "" for a missing or null value, so null alias and id become empty
        // strings.
        mType = getArguments().getInt(FRAGMENT_TYPE);
        mGameAlias =  getArguments().getString(FRAGMENT_GAME_ALIAS,"");
        mDynamic_id = getArguments().getString(FRAGMENT_DYNAMIC_ID,"");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        // The followed feed counts as visible as soon as its view exists; other types wait for
        // setUserVisibleHint.
        if(mType==FRIEND_TYPE)isVisible=true;
        onLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible=isVisibleToUser;
        onLazyLoad();

        // Hiding stamps the time used by the five-minute check in onLazyLoad.
        if(!isVisible){
            mCacheTime = System.currentTimeMillis();
        }
    }

    private void onLazyLoad() {

        if(!isVisible||!isPrepared){
            return;
        }
        // First show with no inherited list data loads sort "0" with the cache cleared.
        if(mTopicListBean == null){
            initTopicList("0",true);
        }
        // More than 300000 ms hidden triggers a refresh; for example, hidden at 2,000,000 and
        // shown at 2,400,000 gives 400,000, and the stamp is reset so it does not repeat at once.
        if(mTopicListBean!=null&&mCacheTime!=0&&(System.currentTimeMillis()-mCacheTime)>5*60*1000){
            mPullRefreshListView.setRefreshing(true);
            mCacheTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化headerView
     */
    @Override
    protected void initHeader(){
        // Only the recommend type gets a header: a two-column grid of hot communities inflated
        // into the list header, with mAdapter created here for it.
        if(mType==COMMUNITY_RECOMMEND){
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.head_square_hot_community, this.getListView(), false);
            getListView().addHeaderView(mHeaderView);
            header = (RelativeLayout) mHeaderView.findViewById(R.id.header);
            recyclerCommHeader = (RecyclerView) mHeaderView.findViewById(R.id.recycler_comm);

            mAdapter = new CommunityHotRecyclerAdapter(getActivity());
            recyclerCommHeader.setHasFixedSize(true);
            recyclerCommHeader.setAdapter(mAdapter);
            recyclerCommHeader.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }else{
            // Other types hide any existing header and tell the list adapter to show none.
            if(header != null){
                header.setVisibility(View.GONE);
            }
            mTopicListAdapter.setShowHeader(false);
        }
    }

    @Override
    protected void initTopicList(String sortType, boolean cleanCache) {
        if(!mFetchingList) {
            mFetchingList = true;
            Map<String, String> params = new HashMap<String, String>();
            HashMap<String, String> paramHead = new HashMap<String, String>();

            switch (mType) {
                case FRIEND_TYPE://关注
                    params.put("params[pageSize]", pageSize + "");
                    params.put("params[sort]", sortType);
                    mTopicDao.getSquareAttentionList(params, 100, cleanCache);
                    if (cachedParams == null) {
                        cachedParams = (HashMap<String, String>) params;
                        cachedParams.put("api", ApiEndpoints.SQUARE_ATTENTION_LIST_API);
                    }
                    break;
                case COMMUNITY_RECOMMEND://推荐
                    params.put("params[pageSize]", pageSize + "");
                    params.put("params[sort]", sortType);
                    params.put("params[tagsFilter]", "0");
                    mTopicDao.getAllHotTopicList(params, 100, cleanCache);
                    if (cachedParams == null) {
                        cachedParams = (HashMap<String, String>) params;
                        cachedParams.put("api", ApiEndpoints.ALL_HOT_LIST_API);
                    }
                    // The header grid is requested with an empty map only while the page marker is
                    // "0", so loading later pages leaves the header as it is.
                    if(mLastId.equals("0")){
                        mTopicDao.getHotCommunityList(paramHead, 106, cleanCache);
                    }
                    break;
                case COMMUNITY_NOW://现在
                    params.put("params[pageSize]", pageSize + "");
                    params.put("params[sort]", sortType);
                    params.put("params[tagsFilter]", "0");
                    params.put("params[game]", mGameAlias);
                    params.put("params[dynamicTopicId]",mDynamic_id);
                    mTopicDao.getCommunityNowList(params, 100, cleanCache);
                    if (cachedParams == null) {
                        cachedParams = (HashMap<String, String>) params;
                        cachedParams.put("api", ApiEndpoints.CURRENT_LIST_API);
                    }
                    break;
                case COMMUNITY_HOT://热门
                    params.put("params[pageSize]", pageSize + "");
                    params.put("params[sort]", sortType);
                    params.put("params[tagsFilter]", "0");
                    params.put("params[game]", mGameAlias);
                    params.put("params[dynamicTopicId]",mDynamic_id);
                    mTopicDao.getCommunityHotList(params, 100, cleanCache);
                    if (cachedParams == null) {
                        cachedParams = (HashMap<String, String>) params;
                        cachedParams.put("api", ApiEndpoints.SQUARE_HOT_LIST_API);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int code, BaseBean result) {
        // The superclass handles the code 100 list result first; only header code 106 is handled
        // here.
        super.onSuccess(code,result);

        if (result == null) {
            if(code==106){
                header.setVisibility(View.GONE);
            }
        } else {
            switch (code) {
                case 106:
                    // mAdapter is created only in initHeader's recommend branch. A result with a
                    // data list, even an empty one, shows the header and redraws the list so the
                    // header row appears; a missing list hides it.
                    if (mAdapter != null) {
                        resultBean=(CommunityAllResultBean)result;
                        if (!(resultBean == null || resultBean.getData() == null) ) {
                            mAdapter.setmBeans(resultBean.getData());
                            header.setVisibility(View.VISIBLE);
                            mTopicListAdapter.setShowHeader(true);
                            mTopicListAdapter.notifyDataSetChanged();
                        }else{
                            header.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(VolleyError error, int code) {
        super.onError(error, code);
        switch (code) {
            case 106:
                // A header failure hides the header only if no header data ever loaded, so a
                // failed reload leaves an earlier grid in place.
                if(resultBean == null){
                    header.setVisibility(View.GONE);
                    mTopicListAdapter.setShowHeader(false);
                }
                break;
        }
    }


}
