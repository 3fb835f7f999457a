/*
 * Wraps the server calls behind the topic, feed, news, comment, album and community screens, and
 * most request methods follow one path: put an "api" value into the caller's parameter map, pass
 * the map, a cancel tag and two anonymous callbacks to GameApiClient, then relay start, parsed
 * result or VolleyError to the listener inherited from BaseDao under an int id. On response the
 * payload is cast to String and turned into a method-specific bean by the inherited
 * parseJsonObject. Write calls such as deletes, uploads and likes attach extra context with
 * setParams before notifying: a list position, a flag, an id or an ActionParam. Tags given to
 * GameApiClient are what onRelease and cancelRequest later cancel, so requests sharing a tag are
 * cancelled together. A few methods only fire the request and ignore every callback, and
 * getCommentList can report to a TopicResultCallback instead of the listener.
 */
package com.evvenix.module.sns.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.ApiEndpoints;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.anzoplayer.type.VideoInfoModel;
import com.evvenix.attention.GameManager;
import com.evvenix.base.ApiConfig;
import com.evvenix.bean.AdvertDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BaseObjectBean;
import com.evvenix.bean.Params;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.module.sns.news.NewsTabFragment;
import com.evvenix.module.sns.topic.activity.NewTopicSendActivity;
import com.evvenix.module.sns.topic.bean.AlbumEntranceBean;
import com.evvenix.module.sns.topic.bean.AlbumListBean;
import com.evvenix.module.sns.topic.bean.CommentDetailDataBean;
import com.evvenix.module.sns.topic.bean.CommentResultBean;
import com.evvenix.module.sns.topic.bean.CommunityAllResultBean;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.sns.topic.bean.SubjectFullBean;
import com.evvenix.module.sns.topic.bean.SubjectListBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.bean.TopicLabelListBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 问答
 */
public class TopicDao extends BaseDao {

    /**
     * Read only by getAttentionGame to build a GameManager; the DAO keeps this reference for its
     * whole life, so whatever context is passed stays reachable as long as the DAO does.
     */
    private Context mContext;
    /**
     * Attachment type codes are Strings, so they can go straight into the String-to-String
     * parameter maps that the request and upload methods here take.
     */
    public static final String ATTACHMENT_TYPE_DYNAMIC_SINGLE_IMAGE = "8";
    public static final String ATTACHMENT_TYPE_DYNAMIC_MULTI_IMAGE = "9";

    public static final String ATTACHMENT_TYPE_DYNAMIC_COMMENT_IMAGE = "10";
    /**
     * Log tag for the Log.i traces of raw responses; it is unrelated to the request tags used for
     * cancelling.
     */
    private String tag = TopicDao.class.getSimpleName();

    /**
     * Stores the context as given and sets up nothing else. The callbacks below call the inherited
     * listener without a null check, so it must be assigned before any request's callback fires.
     */
    public TopicDao(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Hands the tag to GameApiClient.cancelRequest; tags are the fixed strings or caller values
     * each request below registers, such as "SquareFragment" or NewTopicSendActivity.TAG. Behaves
     * the same as cancelRequest.
     */
    public void onRelease(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * Builds a new GameManager on each call and returns its loadGameNamesJson result for the
     * "added" selection, with false as the second argument. The three all-circle methods at the
     * end put this string into params[games], so it runs on the caller's thread before their
     * network call.
     */
    public String getAttentionGame() {
        GameManager gameManager = new GameManager(mContext);
        return gameManager.loadGameNamesJson("added", false);

    }


    /**
     * Requests video info with the fixed "video.get" api under the caller's tag and reports a
     * VideoInfoModel. ancode is passed to GameApiClient untouched, with false and an empty String
     * array as the remaining arguments; getVideoUrl does the same under a fixed tag.
     */
    public void fetchVideoUrl(HashMap<String, String> params, final int requestId, String tag,String ancode) {
        // Writes into the caller's map, so a map reused for another call keeps this "api" entry
        // until something overwrites it.
        params.put("api", "video.get");
        // The caller's tag is registered with the request, so a later onRelease or cancelRequest
        // with the same string can cancel it.
        GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                // requestId is final so the anonymous callbacks can capture it; it is the only key
                // the listener gets to tell concurrent requests apart.
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                // The response is cast to String without a type check, and the parsed model goes
                // to onSuccess with no null check here, unlike the write calls further down.
                VideoInfoModel model = parseJsonObject(responseString, VideoInfoModel.class);
                mIRequestStatusListener.onSuccess(requestId, model);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },false,ancode, new String[0]);
    }


    /**
     * 获取首页单个精彩问答
     *
     * @param params
     * @param requestId
     */
    public void fetchHomeTopics(HashMap<String, String> params, final int requestId, boolean forceUpdate) {
        // Same flow as the other list fetches; forceUpdate is handed to GameApiClient unchanged as
        // its force argument.
        params.put("api", "dynamic.getfrontdynamictopic");
        // Registered under "SquareFragment", the tag also used by getFeedsList, delFeeds, the
        // four-argument upTopic and both feed cache updates, so cancelling that tag stops all of
        // them together.
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks.ResponseCallback
                () {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                // Logs the full raw response at info level before parsing, so the body appears in
                // the log even when parsing fails to yield a bean.
                Log.i(tag, "fetchHomeTopics:" + responseString);
                SubjectListBean bean = parseJsonObject(responseString, SubjectListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, forceUpdate, new String[0]);
    }

    /**
     * 获取热门精彩问答
     *
     * @param params
     * @param requestId
     */
    public void fetchHotTopics(HashMap<String, String> params, final int requestId, boolean forceUpdate) {
        // Matches fetchHomeTopics except for the api name and the "HotTopicsActivity" tag; the
        // result is also a SubjectListBean.
        params.put("api", "dynamic.gethotdynamictopic");
        GameApiClient.request(params, "HotTopicsActivity", new VolleyCallbacks.ResponseCallback
                () {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                SubjectListBean bean = parseJsonObject(responseString, SubjectListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, forceUpdate, new String[0]);

    }

    /**
     * 获取精彩问答详情
     *
     * @param params
     * @param requestId
     */
    public void fetchTopicDetail(HashMap<String, String> params, final int requestId, boolean forceUpdate) {
        // Reports a SubjectFullBean rather than a list; the "TopicFilterActivity" tag is shared
        // with getHotFeedsList, so both are cancelled by the same call.
        params.put("api", "dynamic.getdynamictopicbyid");
        GameApiClient.request(params, "TopicFilterActivity", new VolleyCallbacks.ResponseCallback
                () {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                SubjectFullBean bean = parseJsonObject(responseString, SubjectFullBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, forceUpdate, new String[0]);

    }

    /**
     * 获取热门标签列表
     *
     * @param params
     * @param requestId
     */
    public void getTopicLabelsList(HashMap<String, String> params, final int requestId, boolean forceUpdate) {
        // Reports a TopicLabelListBean under requestId; NewsTabFragment.TAG is the cancel tag,
        // shared with updateLabelsList.
        params.put("api", "tag.list");
        GameApiClient.request(params, NewsTabFragment.TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                TopicLabelListBean topicListBean = parseJsonObject(responseString, TopicLabelListBean.class);
                mIRequestStatusListener.onSuccess(requestId, topicListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, forceUpdate, new String[0]);
    }

    /**
     * 更新热门标签列表
     *
     * @param params
     */
    public void updateLabelsList(HashMap<String, String> params) {
        // Sends the same "tag.list" request as getTopicLabelsList but with empty callbacks and
        // false as the force argument, so the listener hears nothing of start, result or failure
        // and the body is dropped.
        params.put("api", "tag.list");
        GameApiClient.request(params, NewsTabFragment.TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object response) {

            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false, new String[0]);
    }

    /**
     * 获取游戏话题列表
     *
     * @param params
     * @param requestId
     */
    public void getGameTopicList(HashMap<String, String> params, final int requestId, boolean isForce) {
        // Reports a TopicListBean under the "GameTopic" tag, with isForce passed as the force
        // argument.
        params.put("api", "topic.playlistwithimage");
        GameApiClient.request(params, "GameTopic", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                TopicListBean topicListBean = parseJsonObject(responseString, TopicListBean.class);
                mIRequestStatusListener.onSuccess(requestId, topicListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[0]);
    }

    /**
     * 获取推荐列表
     *
     * @param params
     * @param requestId
     */
    public void getRecommendList(HashMap<String, String> params, final int requestId, boolean isForce) {
        // Precondition: unlike its neighbours this method never sets "api", so the caller's map
        // must already carry it. It reports a TopicListBean and passes {"v2"} where most fetches
        // pass an empty array.
        GameApiClient.request(params, "NewsListFragment", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                TopicListBean recommandListBean = parseJsonObject(responseString, TopicListBean.class);
                mIRequestStatusListener.onSuccess(requestId, recommandListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[]{"v2"});
    }

    /**
     * 获取问答大厅的话题信息
     *
     * @param params
     * @param requestId
     */
    public void getFeedsList(HashMap<String, String> params, final int requestId, boolean isForce) {
        // The api value is ApiEndpoints.DYNAMIC_LIST_API, the same one updateFeedsListCache sends
        // under the same tag, so both target one endpoint with different callbacks.
        params.put("api", ApiEndpoints.DYNAMIC_LIST_API);
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean feedsListBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, feedsListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[0]);
    }

    /**
     * 获取热话话题列表
     *
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getHotFeedsList(HashMap<String, String> params, final int requestId, boolean isForce) {
        // Hot-list counterpart of getFeedsList; both parse to FeedsListBean, while this one is
        // cancelled through the "TopicFilterActivity" tag.
        params.put("api", "dynamic.getHotList");
        GameApiClient.request(params, "TopicFilterActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean feedsListBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, feedsListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[0]);
    }

    /**
     * 更新动态缓存
     *
     * @param params
     */
    public void updateFeedsCache(HashMap<String, String> params) {
        // Fire-and-forget request with empty callbacks; it uses the GameApiClient overload that
        // ends at the force flag, with no String array.
        params.put("api", "dynamic.getlist");
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {

            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    /**
     * 更新推荐数据
     *
     * @param params
     */
    public void updateRecommendCache(HashMap<String, String> params) {
        // Fire-and-forget "recommend.list" request under "NewsListFragment", the tag
        // getRecommendList also uses; nothing reaches the listener.
        params.put("api", "recommend.list");
        GameApiClient.request(params, "NewsListFragment", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {

            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false, new String[0]);
    }

    /**
     * 删除某条话题
     *
     * @param params
     * @param requestId
     */
    public void delFeeds(HashMap<String, String> params, final int requestId, final int pos) {
        // Deletes a post and reports a CommentResultBean; like the other write calls it uses the
        // overload without a force flag.
        params.put("api", "dynamic.delete");
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                // pos is attached so the listener learns which list position the deletion was for.
                // A null bean skips this, and null still goes to onSuccess, so listeners have to
                // handle a null payload.
                if (commentResultBean != null) {
                    commentResultBean.setParams(pos);
                }
                mIRequestStatusListener.onSuccess(requestId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[0]);
    }

    /**
     * 功能描述：上传话题
     */

    public void upTopic(HashMap<String, String> params, final int requestId, final int pos, final int type) {
        // Both upTopic overloads send ApiEndpoints.COMPETITION_ADD_API, the same value upComment
        // sends, and differ only in tag and in what they attach to the result.
        params.put("api", ApiEndpoints.COMPETITION_ADD_API);
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean resultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (resultBean != null) {
                    // ActionParam bundles two ints because setParams is called with a single
                    // argument; for example type 1 and pos 5 reach the listener as action 1, pos
                    // 5.
                    ActionParam actionParam = new ActionParam();
                    actionParam.action = type;
                    actionParam.pos = pos;
                    resultBean.setParams(actionParam);
                }
                // Success is still reported when the bean is null, just without an ActionParam.
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[]{"v2"});
    }


    /**
     * Reports under requestId with the "ContentDetailActivity" tag; newsId chooses what is
     * attached to the result in the branch below.
     */
    public void upTopic(HashMap<String, String> params, final int requestId, final int newsId) {
        params.put("api", ApiEndpoints.COMPETITION_ADD_API);
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean resultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (resultBean != null) {
                    // Sentinel values: -2 is attached as the String "-2", -1 attaches nothing, and
                    // any other id is attached as an int. For example newsId 42 gives
                    // setParams(42), while newsId -1 leaves the bean's params as parsing produced
                    // them.
                    if (newsId == -2) {
                        resultBean.setParams(String.valueOf(newsId));
                    } else {
                        if (newsId != -1) {
                            resultBean.setParams(newsId);
                        }
                    }

                }
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[]{"v2"});
    }

    /**
     * 获取动态详情
     */
    public void fetchTopicContent(HashMap<String, String> params, final int requestId, boolean isForce, final boolean notifyResult) {
        // Fetches a post by id and logs the raw body. With notifyResult false the start event
        // still reaches the listener but the body is neither parsed nor reported, so no onSuccess
        // follows that onStart; errors are reported either way.
        params.put("api", "dynamic.getbyid");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                Log.i(tag, "fetchTopicContent:" + responseString);
                // Parsing happens only when the result will be reported, so a silent call does no
                // JSON work.
                if (notifyResult) {
                    TopicContentBean topicContentBean = parseJsonObject(responseString, TopicContentBean.class);
                    mIRequestStatusListener.onSuccess(requestId, topicContentBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[0]);
    }


    /**
     * News counterpart of fetchTopicContent using ApiEndpoints.TOPIC_BY_ID_API; it also yields a
     * TopicContentBean and calls the overload that ends at the force flag, without logging.
     */
    public void fetchNewsContent(HashMap<String, String> params, final int requestId, boolean isForce, final boolean notifyResult) {
        params.put("api", ApiEndpoints.TOPIC_BY_ID_API);
        GameApiClient.request(params, "NewsDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                if (notifyResult) {
                    TopicContentBean topicContentBean = parseJsonObject(responseString, TopicContentBean.class);
                    mIRequestStatusListener.onSuccess(requestId, topicContentBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce);
    }

    /**
     * Related-news fetch; with notifyResult true it reports a TopicListBean, otherwise only the
     * start and any error reach the listener.
     */
    public void fetchNewsRecommends(HashMap<String, String> params, final int requestId, boolean isForce, final boolean notifyResult) {
        params.put("api", "news.getabout");
        GameApiClient.request(params, "NewsDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                if (notifyResult) {
                    TopicListBean listBean = parseJsonObject(responseString, TopicListBean.class);
                    mIRequestStatusListener.onSuccess(requestId, listBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce, new String[0]);
    }

    /**
     * Hot comments for a news item, parsed to TopicCommentsBean; the raw body is logged before the
     * notifyResult check, so the log line appears even when nothing is reported.
     */
    public void fetchNewsHotComments(HashMap<String, String> params, final int requestId, boolean isForce, final boolean notifyResult) {
        params.put("api", ApiEndpoints.HOT_COMMENTS_API);
        GameApiClient.request(params, "NewsDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                Log.i(tag, "fetchNewsHotComments:" + responseString);
                if (notifyResult) {
                    TopicCommentsBean hotCommentsBean = parseJsonObject(responseString, TopicCommentsBean.class);
                    mIRequestStatusListener.onSuccess(requestId, hotCommentsBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce);
    }

    /**
     * Full comment list for a news item under "NewsCommentsActivity"; same notifyResult gating as
     * fetchNewsHotComments, without logging.
     */
    public void fetchNewsComments(HashMap<String, String> params, final int requestId, boolean isForce, final boolean notifyResult) {
        params.put("api", ApiEndpoints.NEW_COMMENTS_API);
        GameApiClient.request(params, "NewsCommentsActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                if (notifyResult) {
                    TopicCommentsBean hotCommentsBean = parseJsonObject(responseString, TopicCommentsBean.class);
                    mIRequestStatusListener.onSuccess(requestId, hotCommentsBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isForce);
    }

    /**
     * 获取动态评论
     */
    public void fetchTopicComments(HashMap<String, String> params, final int topicId, boolean isForce, final boolean notifyResult) {
        // topicId serves only as the listener's request id in all three callbacks; it is never put
        // into params, so any post identifier must already be in the caller's map.
        params.put("api", "dynamic.getcommentslist");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(topicId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                // Logs under the generic "response:" prefix, unlike the method-named prefixes
                // elsewhere, so log lines from this call are told apart only by content.
                Log.i(tag, "response:" + responseString);
                if (notifyResult) {
                    TopicCommentsBean topicCommentsBean = parseJsonObject(responseString, TopicCommentsBean.class);
                    mIRequestStatusListener.onSuccess(topicId, topicCommentsBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, topicId);
            }
        }, isForce, new String[0]);
    }

    /**
     * 获取动态赞数量和当前用户是否赞过
     */
    public void fetchTopicActions(HashMap<String, String> params, final int topicId, boolean isForce, final boolean notifyResult) {
        // Reports a TopicActionBean keyed by topicId, which, as in fetchTopicComments, is not
        // added to params; notifyResult gates parsing and the raw body is logged first.
        params.put("api", "topic.getdynamic");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(topicId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                Log.i(tag, "fetchTopicActions:" + responseString);
                if (notifyResult) {
                    TopicActionBean topicActionBean = parseJsonObject(responseString, TopicActionBean.class);
                    mIRequestStatusListener.onSuccess(topicId, topicActionBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, topicId);
            }
        }, isForce);
    }

    /**
     * News version of fetchTopicActions with the "news.getdynamic" api and "NewsDetailActivity"
     * tag; it reports the same TopicActionBean type.
     */
    public void fetchNewsActions(HashMap<String, String> params, final int topicId, boolean isForce, final boolean notifyResult) {
        params.put("api", "news.getdynamic");
        GameApiClient.request(params, "NewsDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(topicId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                Log.i(tag, "fetchNewsActions:" + responseString);
                if (notifyResult) {
                    TopicActionBean topicActionBean = parseJsonObject(responseString, TopicActionBean.class);
                    mIRequestStatusListener.onSuccess(topicId, topicActionBean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, topicId);
            }
        }, isForce);
    }

    /**
     * 删除评论
     */
    public void delNewsComment(HashMap<String, String> params, final int commentId, final int requestId) {
        // The two ints play crossed roles: commentId keys all listener calls, while requestId is
        // the value attached to the result with setParams. Neither is written into params.
        params.put("api", "post.delete");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(commentId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (commentResultBean != null) {
                    commentResultBean.setParams(requestId);
                }
                // The listener receives commentId here, the same id used for onStart and onError,
                // not requestId.
                mIRequestStatusListener.onSuccess(commentId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, commentId);
            }
        }, new String[0]);
    }

    /**
     * 删除评论
     */
    public void delCommentItem(HashMap<String, String> params, final int commentId, final int postion) {
        // Keys the listener by commentId and attaches postion to a non-null result; e.g. postion 3
        // leads to setParams(3). delSecondCommentItem calls the same api but attaches a Params
        // object instead.
        params.put("api", "dynamic.deletecomment");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(commentId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (commentResultBean != null) {
                    commentResultBean.setParams(postion);
                }
                mIRequestStatusListener.onSuccess(commentId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, commentId);
            }
        }, new String[0]);
    }

    /**
     * 删除二级评论
     */
    public void delSecondCommentItem(HashMap<String, String> params, final int commentId, final Params extra) {
        // Same "dynamic.deletecomment" call and tag as delCommentItem; only the attached value
        // differs, the caller's Params object in place of an int position.
        params.put("api", "dynamic.deletecomment");
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(commentId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (commentResultBean != null) {
                    commentResultBean.setParams(extra);
                }
                mIRequestStatusListener.onSuccess(commentId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, commentId);
            }
        }, new String[0]);
    }

    /**
     * 收藏或取消收藏动态
     */
    public void favTopic(HashMap<String, String> params, final int topicId, final String favFlag) {
        // favFlag "1" selects userfav.add; any other value, including null, selects
        // userfav.delete, because equals is called on the literal and so never throws on null.
        if ("1".equals(favFlag)) {
            params.put("api", "userfav.add");
        } else {
            params.put("api", "userfav.delete");
        }
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(topicId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (commentResultBean != null) {
                    // The flag is attached so the listener can tell whether this result belongs to
                    // an add or a delete.
                    commentResultBean.setParams(favFlag);
                }
                mIRequestStatusListener.onSuccess(topicId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, topicId);
            }
        }, new String[0]);
    }

    /**
     * 上传动态评论
     */
    public void upComment(HashMap<String, String> params, final int topicId, final int addFlag, final String pid) {
        // Posts a comment through ApiEndpoints.COMPETITION_ADD_API with {"v2"}; topicId keys the
        // listener only and is not added to params.
        params.put("api", ApiEndpoints.COMPETITION_ADD_API);
        GameApiClient.request(params, "ContentDetailActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(topicId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString, CommentResultBean.class);
                if (commentResultBean != null) {
                    // addFlag -1 switches to attaching the String pid instead. E.g. addFlag -1
                    // with pid "77" attaches "77"; addFlag 0 attaches the int 0 and ignores pid.
                    if (addFlag == -1) {
                        commentResultBean.setParams(pid);
                    } else {
                        commentResultBean.setParams(addFlag);
                    }
                }
                mIRequestStatusListener.onSuccess(topicId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, topicId);
            }
        }, new String[]{"v2"});
    }

    /**
     * 获取评论列表
     */
    public void getCommentList(HashMap<String, String> params, final long requestId, boolean forceUpdate, final TopicResultCallback callback) {
        // Routes results either to the caller's TopicResultCallback, keeping the full long id, or,
        // when callback is null, to the inherited listener with the id cast to int.
        params.put("api", "dynamic.getchildrencommentslist");
        GameApiClient.request(params, "SecondCommentListActivity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                // With a callback there is no start notification at all; onStart fires only on the
                // listener path.
                if (callback == null) {
                    // The narrowing cast keeps the low 32 bits, so ids outside the int range wrap:
                    // 4294967297L becomes 1 and 2147483648L becomes -2147483648.
                    mIRequestStatusListener.onStart((int) requestId);
                }

            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentDetailDataBean commentListBean = parseJsonObject(responseString, CommentDetailDataBean.class);
                if (callback != null) {
                    // The callback receives requestId as the original long, with no cast, so large
                    // ids survive on this path.
                    callback.onSuccess(requestId, commentListBean);
                } else {
                    mIRequestStatusListener.onSuccess((int) requestId, commentListBean);
                }

            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error, requestId);
                } else {
                    mIRequestStatusListener.onError(error, (int) requestId);
                }

            }
        }, forceUpdate, new String[0]);
    }

    /**
     * Publishes a new post and reports a CommentResultBean with nothing attached; it calls the
     * overload that takes only the two callbacks, so no force flag or String array is given.
     */
    public void sendTopic(Map<String, String> mParams, final int requestId) {
        mParams.put("api", "dynamic.add");
        GameApiClient.request(mParams, NewTopicSendActivity.TAG, new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString,
                        CommentResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, commentResultBean);

            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError e) {
                mIRequestStatusListener.onError(e, requestId);
            }
        });
    }

    /**
     * Same as onRelease: cancels through GameApiClient whatever was registered under the tag.
     */
    public void cancelRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * Multipart upload through GameApiClient.upload, with the file, map and tag after the
     * callbacks; a non-empty body is parsed to BaseObjectBean.
     */
    public void upLoadImage(final int requestId, File mFile, Map<String, String>
            map, String tag) {
        map.put("api", "attachment.add");
        GameApiClient.upload(new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                // TextUtils.isEmpty is true for null and for an empty string; both cases are still
                // reported as success with a null payload, not as an error.
                if (!TextUtils.isEmpty(responseString)) {
                    BaseObjectBean attachmentsBean = parseJsonObject(responseString, BaseObjectBean.class);
                    mIRequestStatusListener.onSuccess(requestId, attachmentsBean);
                } else {
                    mIRequestStatusListener.onSuccess(requestId, null);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, mFile, map, tag);
    }

    /**
     * Uses "file.uploadwithattachment", parses to UpLoadPicBean and names the multipart field with
     * ApiConfig.UPLOAD_FILE_FIELD; upDyLoadImage performs the same steps.
     */
    public void upLoadImageNew(final int requestId, File mFile, Map<String, String>
            map, String tag) {
        map.put("api", "file.uploadwithattachment");
        GameApiClient.upload(new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                if (!TextUtils.isEmpty(responseString)) {
                    UpLoadPicBean attachmentsBean = parseJsonObject(responseString, UpLoadPicBean.class);
                    mIRequestStatusListener.onSuccess(requestId, attachmentsBean);
                } else {
                    mIRequestStatusListener.onSuccess(requestId, null);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, mFile, map, tag, ApiConfig.UPLOAD_FILE_FIELD);
    }

    /**
     * Adds a comment to a post under the caller's tag; like sendTopic it calls the callbacks-only
     * overload and attaches nothing to the result.
     */
    public void sendTopicComment(Map<String, String> mParams, final int requestId, final
    String tag) {
        mParams.put("api", "dynamic.commentadd");
        GameApiClient.request(mParams, tag, new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString,
                        CommentResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, commentResultBean);

            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError e) {
                mIRequestStatusListener.onError(e, requestId);
            }
        });
    }

    /**
     * News comment variant using ApiEndpoints.COMMENT_API and {"v2"}; the parsed bean is passed
     * through without extra params.
     */
    public void sendNewsComment(Map<String, String> mParams, final int requestId, final
    String tag) {
        mParams.put("api", ApiEndpoints.COMMENT_API);
        GameApiClient.request(mParams, tag, new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString,
                        CommentResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, commentResultBean);

            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError e) {
                mIRequestStatusListener.onError(e, requestId);
            }
        }, new String[]{"v2"});
    }

    /**
     * Fire-and-forget "video.report" call; success and failure are both ignored, so the caller
     * cannot learn whether the report arrived.
     */
    public void sendVideoError(Map<String, String> mParams, String tag) {
        mParams.put("api", "video.report");
        GameApiClient.request(mParams, tag, new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError e) {
            }
        }, new String[0]);
    }

    /**
     * Same request as fetchVideoUrl except the tag is fixed to NewTopicSendActivity.TAG, which
     * sendTopic, searchTopics and sendReport also use, so cancelling that tag cancels all of them.
     */
    public void getVideoUrl(HashMap<String, String> params, final int requestId,String ancode) {
        params.put("api", "video.get");
        GameApiClient.request(params, NewTopicSendActivity.TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                VideoInfoModel model = parseJsonObject(responseString, VideoInfoModel.class);
                mIRequestStatusListener.onSuccess(requestId, model);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },false,ancode, new String[0]);
    }

    /**
     * Inner, non-static class: creating one needs an enclosing TopicDao, which the anonymous
     * callbacks in upTopic and upDynamicTopic supply implicitly. pos and action hold those
     * methods' pos and type arguments unchanged.
     */
    public class ActionParam {
        public int pos;

        public int action;
    }

    /**
     * Sends ApiEndpoints.SEARCH_TOPIC_API with {"v2"} and reports the matches as a TopicListBean
     * under requestId.
     */
    public void searchTopics(Map<String, String> mParams, final int requestId) {
        mParams.put("api", ApiEndpoints.SEARCH_TOPIC_API);
        GameApiClient.request(mParams, NewTopicSendActivity.TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                TopicListBean model = parseJsonObject(responseString, TopicListBean.class);
                mIRequestStatusListener.onSuccess(requestId, model);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[]{"v2"});
    }

    /**
     * Files a report with "report.add" and reports the parsed CommentResultBean without attaching
     * params.
     */
    public void sendReport(Map<String, String> mParams, final int requestId) {
        mParams.put("api", "report.add");
        GameApiClient.request(mParams, NewTopicSendActivity.TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommentResultBean commentResultBean = parseJsonObject(responseString,
                        CommentResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, commentResultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[0]);
    }

    /**
     * 功能描述：赞或踩
     */

    public void upDynamicTopic(HashMap<String, String> param, final int requestId, final int pos, final int type, String tag) {
        // Sends ApiEndpoints.USER_ACTION_ADD_API under the caller's tag and parses a BooleanBean,
        // unlike upTopic which parses CommentResultBean; the same ActionParam pairing of type and
        // pos is attached.
        param.put("api", ApiEndpoints.USER_ACTION_ADD_API);
        GameApiClient.request(param, tag, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                // Logs the raw body through the project Logger under its own fixed tag, separate
                // from the tag field used with Log.
                Logger.log("wtu_123", "response====" + responseString);
                BooleanBean resultBean = parseJsonObject(responseString, BooleanBean.class);
                if (resultBean != null) {
                    ActionParam actionParam = new ActionParam();
                    actionParam.action = type;
                    actionParam.pos = pos;
                    resultBean.setParams(actionParam);
                }
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[0]);
    }


    /**
     * Alternative receiver used by getCommentList; its ids are long, so no narrowing happens on
     * this path, and it has no start callback.
     */
    public interface TopicResultCallback {

        void onError(VolleyError error, long requestId);

        /**
         * extra receives the parsed CommentDetailDataBean typed as its BaseBean supertype, so
         * receivers cast it back to read list fields.
         */
        void onSuccess(long requestId, BaseBean extra);
    }

    /**
     * 更新问答大厅缓存
     *
     * @param params
     */
    public void updateFeedsListCache(HashMap<String, String> params) {
        // Fire-and-forget call to the same endpoint as getFeedsList under the same
        // "SquareFragment" tag; no callback does anything.
        params.put("api", ApiEndpoints.DYNAMIC_LIST_API);
        GameApiClient.request(params, "SquareFragment", new VolleyCallbacks
                .ResponseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {

            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false, new String[0]);
    }

    /**
     * Public int codes 0 and 1; ActionParam.action is an int filled straight from the type
     * argument of upTopic and upDynamicTopic.
     */
    public static final int ACTION_UP = 0;

    public static final int ACTION_DOWN = 1;

    /**
     * Same steps as upLoadImageNew: the file.uploadwithattachment api, UpLoadPicBean parsing, a
     * null payload on an empty body and ApiConfig.UPLOAD_FILE_FIELD as the field name.
     */
    public void upDyLoadImage(final int requestId, File mFile, Map<String, String> map, String tag) {
        map.put("api", "file.uploadwithattachment");
        GameApiClient.upload(new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                if (!TextUtils.isEmpty(responseString)) {
                    UpLoadPicBean attachmentsBean = parseJsonObject(responseString, UpLoadPicBean.class);
                    mIRequestStatusListener.onSuccess(requestId, attachmentsBean);
                } else {
                    mIRequestStatusListener.onSuccess(requestId, null);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, mFile, map, tag, ApiConfig.UPLOAD_FILE_FIELD);
    }


    /**
     * 分享后，请求接口上传
     *
     * @param param
     * @param requestId
     */
    public void shareReport(HashMap<String, String> param, final int requestId) {
        // The callbacks are empty, so nothing reaches the listener; the request goes out with
        // force false and {"v2"} under the "shareReport" tag.
        param.put("api", "competition.dailyshare");
        GameApiClient.request(param, "shareReport", new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        },false,new String[]{"v2"});
    }


    /**
     * 获取游戏广告
     *
     * @param param
     */
    public void getAdvertList(HashMap<String, String> param, final int requestId, boolean isRefresh) {
        // Uses the method name "getAdvertList" as cancel tag and reports an AdvertDataBean, with
        // isRefresh as the force argument and {"v2"}.
        param.put("api", ApiEndpoints.AD_LIST_BY_GAME_API);
        GameApiClient.request(param, "getAdvertList", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                AdvertDataBean bean = parseJsonObject(responseString, AdvertDataBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isRefresh,new String[]{"v2"});
    }

    /**
     * 获取玩家动态
     * @param mParams
     * @param requestId
     * @param isForce
     */
    public void getSquareAttentionList(Map<String,String> mParams, final int requestId, final boolean isForce){
        // Reports a FeedsListBean under the "getSquareAttentionList" tag; it reaches GameApiClient
        // through the overload with only the String array and no force argument.
        mParams.put("api", ApiEndpoints.SQUARE_ATTENTION_LIST_API);
        GameApiClient.request(mParams, "getSquareAttentionList", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean feedsListBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, feedsListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[0]);
    }

    /**
     * 获取首页专辑入口
     * @param param
     * @param requestId
     * @param isRefresh
     * @param tag
     */
    public void getAlbumEntrancelist(HashMap<String, String> param, final int requestId, boolean isRefresh,String tag){
        // Reports an AlbumEntranceBean under the caller's tag, via the overload that ends at the
        // force flag without a String array.
        param.put("api", ApiEndpoints.ENTRANCE_LIST_API);
        GameApiClient.request(param, tag, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                AlbumEntranceBean bean = parseJsonObject(responseString, AlbumEntranceBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isRefresh);
    }


    /**
     * 通过标签获取专辑列表
     * @param param
     * @param requestId
     * @param isRefresh
     * @param tag
     */
    public void getAlbumListByTag(HashMap<String, String> param, final int requestId, boolean isRefresh,String tag){
        // Reports an AlbumListBean under the caller's tag, passing isRefresh as force and {"v2"}.
        param.put("api", "competition.getheaderbytagid");
        GameApiClient.request(param, tag, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                AlbumListBean bean = parseJsonObject(responseString, AlbumListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isRefresh,new String[]{"v2"});
    }

    /**
     * 通过专辑id获取话题列表
     * @param param
     * @param requestId
     * @param isRefresh
     * @param tag
     */
    public void getAlbumSubjectList(HashMap<String, String> param, final int requestId, boolean isRefresh,String tag){
        // Reports a TopicListBean for ApiEndpoints.SUBJECT_LIST_API under the caller's tag,
        // passing isRefresh and {"v2"}.
        param.put("api", ApiEndpoints.SUBJECT_LIST_API);
        GameApiClient.request(param, tag, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                TopicListBean bean = parseJsonObject(responseString, TopicListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isRefresh,new String[]{"v2"});
    }

    /**
     * 获取当前圈最新话题
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getCommunityNowList(Map<String,String> params,final int requestId, final boolean isForce){
        // Reports a FeedsListBean for ApiEndpoints.CURRENT_LIST_API; getCommunityHotList has the
        // same shape for SQUARE_HOT_LIST_API, each cancelled by its own method-named tag.
        params.put("api", ApiEndpoints.CURRENT_LIST_API);
        GameApiClient.request(params, "getCommunityNowList", new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean feedsListBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, feedsListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },isForce, new String[0]);
    }

    /**
     * 获取当前圈最热话题
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getCommunityHotList(Map<String,String> params,final int requestId, final boolean isForce){
        params.put("api", ApiEndpoints.SQUARE_HOT_LIST_API);
        GameApiClient.request(params, "getCommunityHotList", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean feedsListBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, feedsListBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },isForce, new String[0]);
    }

    /**
     * 获取所有圈子最新话题
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getAllCommunityList(HashMap<String,String> params,final int requestId, final boolean isForce) {
        // Fills params[games] with the getAttentionGame string before the request, overwriting any
        // value the caller set; the string is read once here, at call time.
        params.put("params[games]", getAttentionGame());
        params.put("api", ApiEndpoints.ALL_CIRCLES_API);
        GameApiClient.request(params, "getAllCommunity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommunityAllResultBean resultBean = parseJsonObject(responseString, CommunityAllResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },isForce, new String[0]);
    }

    /**
     * 获取所有圈子最热话题
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getHotCommunityList(HashMap<String,String> params,final int requestId, final boolean isForce) {
        // Same parameter preparation as getAllCommunityList; only the api constant and the
        // "getHotCommunity" tag differ, and the result is also a CommunityAllResultBean.
        params.put("params[games]", getAttentionGame());
        params.put("api", ApiEndpoints.HOT_CIRCLES_API);
        GameApiClient.request(params, "getHotCommunity", new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                CommunityAllResultBean resultBean = parseJsonObject(responseString, CommunityAllResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },isForce, new String[0]);
    }

    /**
     * 获取所有圈子的热门话题
     * @param params
     * @param requestId
     * @param isForce
     */
    public void getAllHotTopicList(Map<String,String> params,final int requestId, final boolean isForce) {
        // Also fills params[games] from getAttentionGame, but takes a plain Map and parses a
        // FeedsListBean instead of a CommunityAllResultBean.
        params.put("params[games]", getAttentionGame());
        params.put("api", ApiEndpoints.ALL_HOT_LIST_API);
        GameApiClient.request(params, "getAllHotList", new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                String responseString = (String) response;
                FeedsListBean resultBean = parseJsonObject(responseString, FeedsListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resultBean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },isForce, new String[0]);
    }
}
