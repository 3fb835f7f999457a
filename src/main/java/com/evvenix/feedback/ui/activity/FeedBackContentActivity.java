/*
 * Shows the feedback options under one parent category, lets the user pick one, add a description,
 * a contact and an optional image, and then submits the feedback once a set of background jobs
 * finishes. The option list is fetched through FeedbackDao as request 100, and its onStart,
 * onSuccess and onError callbacks switch between the loading view, the option rows and the retry
 * view. Pressing commit starts a location fix, the chosen option's diagnostic scripts (ping and
 * HTTP GET) and, when an image is chosen, an upload. Each of these jobs first puts a false entry
 * in taskStatus. Each job's callback sets its entry to true and calls checkAllDone, which sends
 * request 102 once no entry is false. The result of request 102 either finishes the activity or
 * shows a failure toast.
 */
package com.evvenix.feedback.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.feedback.R;
import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.feedback.bean.FeedBackContentBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyRequest;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 意见反馈内容页面
 */
public class FeedBackContentActivity extends UpLoadImageActivity implements ResponseListener {
    public static final String TAG = "FeedBackContentActivity";
    public static final String PHOTO_CHOOSE_ACTIVITY = "com.evvenix.module.sns.topic.activity.PhotoChooseActivity";
    /**
     * Request code used when the feedback list screen is opened after a successful submit.
     */
    public static final int REQUEST_FEEDBACK_LIST = 10001;
    public static final String PARENT_ID_KEY = "parent_id"; // 上一层拿到的parent_id
    public static final String PARENT_PROMPT_KEY = "parent_prompt";
    public static final String PARENT_TYPE_KEY = "parent_type";
    public static final String WIFI_TYPE = "WIFI";

    public static final String TELNET_SCRIPT = "telnet";
    public static final String TRACEROUTE_SCRIPT = "traceroute";
    public static final String PING_SCRIPT = "ping";
    public static final String HTTP_GET_SCRIPT = "httpget";

    public static final String UPLOAD_KEY = "uploaad"; // 上传
    public static final String LOCATION_KEY = "loaction"; // 定位

    private View retryView;
    private View emptyLoadingView;
    private RelativeLayout loadingStatusLayout;
    private List<FeedBackContentBean.FeedBackContent> contentItems;
    private LinearLayout contentLayout;
    private FeedBackContentBean.FeedBackContent selectedContent; // 当前选定的内容
    private ProgressDialog progressDialog;
    /**
     * Pending background jobs keyed by UPLOAD_KEY, LOCATION_KEY, PING_SCRIPT or HTTP_GET_SCRIPT,
     * where false means the job is still running; the submit waits until every entry is true.
     */
    private Map<String, Boolean> taskStatus;
    /**
     * Output of each diagnostic script keyed by script name; the whole map is sent as text with
     * the submit.
     */
    private Map<String, String> scriptLog;
    private String parentId;
    private String parentPrompt;

    private ScrollView contentScrollView;
    private TextView descInput, commitButton, qqContactInput;
    private ImageView selectPicView, imageDeleteView;
    private LoadingDialog loadingDialog = null;

    // 地址信息
    private String networkType;
    private String networkName; // ip地址或者wifi名称
    private String city = "";
    private double latitude, longitude;
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        setTitle(getResources().getString(R.string.select_feedback_title));
        setContentView(R.layout.activity_feed_back_content);
        try {
            // The extras are read inside try because getExtras() can be null; in that case
            // parentId and parentPrompt stay null and the default title is kept.
            parentId = getIntent().getExtras().getString(PARENT_ID_KEY);
            parentPrompt = getIntent().getExtras().getString(PARENT_PROMPT_KEY);
            setTitle(getIntent().getExtras().getString(PARENT_TYPE_KEY));
        } catch (Exception e) {
        }
        // The activity registers itself as the listener, so every request result comes back
        // through onStart, onSuccess and onError, keyed by the numeric id given to each call.
        requester = new FeedbackDao(this);
        requester.setListener(this);
        taskStatus = new HashMap<String, Boolean>();
        scriptLog = new HashMap<String, String>();
        initViews();
        loadFeedBackContents();
    }

    public void initViews() {
        contentItems = new ArrayList<FeedBackContentBean.FeedBackContent>();
        imageDeleteView = (ImageView) findViewById(R.id.image_del);
        imageDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing sourcePath means the next commit skips the upload.
                sourcePath = "";
                attachmentId = null;
                taskStatus.remove(UPLOAD_KEY);
                selectPicView.setImageBitmap(null);
                imageDeleteView.setVisibility(View.GONE);
            }
        });
        contentScrollView = (ScrollView) findViewById(R.id.scrollView);
        qqContactInput = (TextView) findViewById(R.id.feedback_qq_contact);
        commitButton = (TextView) findViewById(R.id.feedback_commit);
        descInput = (TextView) findViewById(R.id.feedback_define_desc);
        descInput.setHint(parentPrompt);
        // Stops the enclosing ScrollView from taking over drags that start in the description
        // field, so the field can scroll its own text; returning false lets normal touch handling
        // continue.
        descInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentScrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        selectPicView = (ImageView) findViewById(R.id.select_pic);
        selectPicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPhotoChooser();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.feedback_content);
        loadingStatusLayout = (RelativeLayout) findViewById(R.id.loading_status);
        emptyLoadingView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        retryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        // The retry layout is prepared once and added to loadingStatusLayout only when loading the
        // list fails; tapping it sends request 100 again.
        retryView.findViewById(R.id.global_retry_loading).setVisibility(View.VISIBLE);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFeedBackContents();
            }
        });
        commitButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedContent == null) {
                    ToastUtil.showToast(FeedBackContentActivity.this,
                            getResources().getString(R.string.commit_select_attention));
                } else {
                    // The dialog stays up until the submit result or an upload error dismisses it;
                    // it can be closed with back but not by tapping outside.
                    progressDialog = ProgressDialog.show(FeedBackContentActivity.this, "", getResources().getString(
                            R.string.attation_commiting), true, false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Location goes first, so its false entry is already in taskStatus before any
                    // other job can finish and call checkAllDone; the submit therefore always
                    // waits for a location callback.
                    startLocation();
                    // Both branches upload the image when one is chosen; scripts run only when the
                    // selected option names at least one.
                    if (selectedContent != null && !TextUtils.isEmpty(selectedContent.getScript_name())) {
                        runScripts();
                        if (!TextUtils.isEmpty(sourcePath)) {
                            taskStatus.put(UPLOAD_KEY, false);
                            uploadImage();
                        }
                    } else {
                        if (!TextUtils.isEmpty(sourcePath)) {
                            taskStatus.put(UPLOAD_KEY, false);
                            uploadImage();
                        }
                    }
                }
            }
        });
        // Runs on the main thread after the worker thread in onActivityResult has compressed the
        // image. It shows the delete button, previews a copy decoded down to 130 by 130, and
        // closes the compress dialog.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                imageDeleteView.setVisibility(View.VISIBLE);
                Bitmap temp = BitmapUtils.decodeScaledBitmap(sourcePath, 130, 130);
                selectPicView.setImageBitmap(temp);
                hideCompressProgress();
            }

        };
    }

    /**
     * 请求详情数据
     */
    public void loadFeedBackContents() {
        // The option list is requested by parent id with request id 100; the rows are built in
        // onSuccess.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[parent_id]", parentId);
        requester.getQuestionList(params, TAG, 100, false);
    }

    /**
     * 根据用户的选择，是否需要直接执行脚本
     */
    public void runScripts() {
        try {
            if (selectedContent != null) {
                String script = selectedContent.getScript_name();
                String scriptUrl = selectedContent.getScript_url();
                if (!TextUtils.isEmpty(script)) {
                    // script_name lists scripts joined by "-", and script_url is a JSON object
                    // keyed by script name. For example "ping-httpget" with
                    // {"ping":"host","httpget":"url"} starts one ping task and one GET. Other
                    // names produce no job and no taskStatus entry. A missing key gives an empty
                    // target through optString.
                    String scripts[] = script.split("-");
                    if (scripts != null && scripts.length > 0) {
                        for (int i = 0; i < scripts.length; i++) {
                            String scriptName = scripts[i];
                            if (PING_SCRIPT.equals(scriptName) && !TextUtils.isEmpty(scriptUrl)) {
                                // Invalid JSON throws here before the entry is added; the catch
                                // below then ends the loop, so later scripts are neither started
                                // nor awaited.
                                String pingHost = (new JSONObject(scriptUrl)).optString(scriptName);
                                taskStatus.put(PING_SCRIPT, false);
                                new PingTask(pingHost).execute();
                            }
                            if (HTTP_GET_SCRIPT.equals(scriptName) && !TextUtils.isEmpty(scriptUrl)) {
                                String httpgetUrl = (new JSONObject(scriptUrl)).optString(scriptName);
                                taskStatus.put(HTTP_GET_SCRIPT, false);
                                httpGet(httpgetUrl);
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 提交意见
     */
    private void submitFeedback() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            if (attachmentId != null) {
                params.put("params[attachment_id]", attachmentId); // 上传完的id
            }
            if (descInput.getText() != null && !TextUtils.isEmpty(descInput.getText().toString().trim())) {
                params.put("params[content]", descInput.getText().toString().trim());// 自定义填写的内容
            }
            // HashMap.toString() is never empty ("{}" when no script ran, otherwise like
            // "{ping=success-...}"), so script_log is always sent.
            String scriptlog = scriptLog.toString();// 脚本日志
            if (!TextUtils.isEmpty(scriptlog)) {
                params.put("params[script_log]", scriptlog);
            }
            // selectedContent cannot be null here, because the commit button refuses to start any
            // job without a selection.
            params.put("params[fq_id]", selectedContent.getId());// 说明选中项的fq_id
            params.put("params[equipment]", getResources().getString(R.string.phone_model) + Build.MODEL + ", "
                    + getResources().getString(R.string.os_version) + Build.VERSION.RELEASE);
            params.put("params[fq_parent_id]", parentId);// 父Id
            // resolveIpAddress also sets networkType, so it has to run before the next line reads
            // that field.
            params.put("params[ip]", resolveIpAddress());// ip addr
            params.put("params[network]", networkType);
            params.put("params[version_name]", BroadcastActions.getVersionName(this));
            if (qqContactInput.getText() != null && !TextUtils.isEmpty(qqContactInput.getText().toString().trim())) {
                params.put("params[qq]", qqContactInput.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(city)) {
                params.put("params[region]", city);
            }
            requester.addUserFeedback(params, TAG, 102, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐个把数据填充进去
     */
    public void addContentItems() {
        // Builds one row per option in list order. The divider is hidden on the last row, and each
        // row's clickable layout carries its option as the view tag.
        if (contentItems != null && contentItems.size() > 0) {
            for (int i = 0; i < contentItems.size(); i++) {
                FeedBackContentBean.FeedBackContent item = contentItems.get(i);
                View contentView = getLayoutInflater().inflate(R.layout.feedback_content_items, null);
                TextView contentTextView = (TextView) contentView.findViewById(R.id.content_name);
                LinearLayout selectLayout = (LinearLayout) contentView.findViewById(R.id.select_linear);
                View line = contentView.findViewById(R.id.line);
                if (i == contentItems.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                if (item != null) {
                    contentTextView.setText(item.getName());
                    selectLayout.setTag(item);
                }
                selectLayout.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Every row's icon is reset to unselected before the tapped one is
                            // marked, so at most one row shows as selected. The tapped option also
                            // replaces the description hint.
                            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                                View view = contentLayout.getChildAt(i);
                                View selectedIcon = view.findViewById(R.id.selected_image);
                                selectedIcon.setBackgroundResource(R.drawable.album_photo_unselect);
                            }
                            ImageView selectedIcon = (ImageView) v.findViewById(R.id.selected_image);
                            selectedIcon.setBackgroundResource(R.drawable.album_photo_select);
                            selectedContent = (FeedBackContentBean.FeedBackContent) v.getTag();
                            v.setSelected(true);
                            // 修改提示
                            descInput.setHint(selectedContent.getPrompt());
                        } catch (Exception e) {
                        }
                    }
                });
                contentLayout.addView(contentView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here, and the superclass callback is passed on only for
        // that code.
        if (requestCode == 1) {
            if (data != null) {
                List<String> paths = data.getStringArrayListExtra("image_path_array");
                if (paths != null && paths.size() > 0) {
                    sourcePath = paths.get(0);
                }
            }
            // If the picker returns no path, the earlier sourcePath is kept and compressed again.
            if (!TextUtils.isEmpty(sourcePath)) {
                showCompressProgress();
                // Decoding and compressing run off the main thread. The result goes to the
                // inherited imageFile field, and the empty message hands control back to the
                // handler built in initViews.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        imageFile = decodeImageFile(sourcePath);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(int id, BaseBean data) {
        try {
            // Ids match the requests: 100 is the option list, 101 the image upload and 102 the
            // feedback submit.
            switch (id) {
            case 100: // 请求content成功
                if (data != null) {
                    FeedBackContentBean contentBean = (FeedBackContentBean) data;
                    // Rows are appended to those already in the list and the layout; the list is
                    // never cleared here.
                    contentItems.addAll(contentBean.getData());
                    addContentItems();
                } else {
                    // Returning early skips the code after the switch, so the loading view stays
                    // on screen when the list result is null.
                    return;
                }
                break;
            case 101:// 上传图片
                if (data != null) {
                    UpLoadPicBean uploadBean = (UpLoadPicBean) data;
                    if (uploadBean.getData() != null) {
                        attachmentId = uploadBean.getData().getAttachment_id();
                        // A successful upload marks its job done and may trigger the submit; an
                        // upload result with no data leaves the entry false and the submit
                        // waiting.
                        taskStatus.put(UPLOAD_KEY, true);
                        checkAllDone();
                    }
                }
                break;
            case 102: // 提交成功
                BooleanBean booleanBean = (BooleanBean) data;
                if (booleanBean != null && booleanBean.isData()) {
                    ToastUtil.showToast(FeedBackContentActivity.this,
                            getResources().getString(R.string.attation_commit_succcess));
                    ActivityLauncher.startActivityForResult(FeedBackContentActivity.this, FeedBackListActivity.class, REQUEST_FEEDBACK_LIST);
                    finish();
                } else {
                    ToastUtil.showToast(FeedBackContentActivity.this,
                            getResources().getString(R.string.attation_commit_failed));
                }
                // Clearing taskStatus after the submit result means the next commit starts from an
                // empty set of pending jobs.
                taskStatus.clear();
                progressDialog.dismiss();
                break;
            }
            // Runs after every handled result and in the catch, so the loading layout is hidden
            // whether the cast or the handling succeeds or throws.
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(VolleyError e, int id) {
        switch (id) {
        case 100: // 请求content出错
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.addView(retryView);
            loadingStatusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            loadingStatusLayout.setVisibility(View.VISIBLE);
            break;
        case 101: // 图片上传出错
            // An upload failure closes the dialog and reports failure; the upload entry stays
            // false, so checkAllDone does not submit.
            progressDialog.dismiss();
            ToastUtil.showToast(FeedBackContentActivity.this, getResources().getString(R.string.attation_commit_failed));
            break;
        case 102: // 提交意见出错
            progressDialog.dismiss();
            taskStatus.clear();
            ToastUtil.showToast(FeedBackContentActivity.this, getResources().getString(R.string.attation_commit_failed));
            break;
        }
    }

    @Override
    public void onStart(int id) {
        // Only the list request shows the centred loading view; the upload and submit rely on the
        // progress dialog instead.
        switch (id) {
        case 100: // 请求content开始加载
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.addView(emptyLoadingView);
            loadingStatusLayout.setGravity(Gravity.CENTER);
            loadingStatusLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void showCompressProgress() {
        // One dialog instance is created lazily and reused for each compression.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(FeedBackContentActivity.this);
        }
        loadingDialog.show(getString(R.string.image_compressing));
        loadingDialog.setCancelable(false);
    }

    private void hideCompressProgress() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * 获取ip 地址
     * 
     * @return
     */
    private String resolveIpAddress() {
        // An empty network type returns an empty string and leaves networkName unchanged. On WIFI
        // the Wi-Fi name is returned instead of an address; on any other type the mobile IP
        // address is returned.
        networkType = NetworkUtil.getNetworkType(this);
        if (TextUtils.isEmpty(networkType)) {
            return "";
        } else {
            if (WIFI_TYPE.equals(networkType)) {
                networkName = BroadcastActions.getWifiName(this);
            } else {
                networkName = BroadcastActions.getMobileIpAddress();
            }
            return networkName;
        }

    }

    /**
     * 调用app 执行ping 地址
     */
    public String ping(String host) {
        String value = "";
        try {
            // host is passed as a single argument so it cannot add further options
            Process p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", "-w", "5", host });
            // Blocks until ping exits, so this must not run on the main thread; PingTask calls it
            // from doInBackground.
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator, so the log is one continuous string.
                buffer.append(line);
            }
            in.close();
            p.getErrorStream().close();
            p.getOutputStream().close();
            p.destroy();
            System.out.println("Return ============" + buffer.toString());
            // Exit status 0 gives "success-" plus the output, and any other status gives "faild-"
            // plus the output; an exception leaves the result empty.
            if (status == 0) {
                value = "success-" + buffer.toString();
            } else {
                value = "faild-" + buffer.toString();
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * get 请求
     * 
     * @param url
     */
    public void httpGet(String url) {
        // Both the response callback and the error callback mark the GET as done and call
        // checkAllDone, so a failed request never holds back the submit. The response body or the
        // error text becomes the log entry.
        VolleyRequest.request(new HashMap<String, String>(), TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onResponse(Object arg0) {
                handleResponse((String) arg0);
            }

            @Override
            public void onStart() {
            }

            public void handleResponse(String response) {
                taskStatus.put(HTTP_GET_SCRIPT, true);
                scriptLog.put(HTTP_GET_SCRIPT, response);
                Log.i(HTTP_GET_SCRIPT, response);
                checkAllDone();
            }
        }, new VolleyCallbacks.ErrorCallback() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                taskStatus.put(HTTP_GET_SCRIPT, true);
                // A null error still marks the job done, but nothing is logged for it.
                if (arg0 != null) {
                    scriptLog.put(HTTP_GET_SCRIPT, arg0.toString());
                    Log.i(HTTP_GET_SCRIPT, arg0.toString());
                }
                checkAllDone();
            }
        }, false, url);
    }

    /**
     * ping请求
     */
    private class PingTask extends AsyncTask<String, String, String> {

        private String host;

        public PingTask(String host) {
            this.host = host;
        }

        @Override
        protected String doInBackground(String... input) {
            String scriptLog = ping(host);
            Log.i(PING_SCRIPT, scriptLog);
            return scriptLog;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so taskStatus and scriptLog are only written
            // there.
            taskStatus.put(PING_SCRIPT, true);
            scriptLog.put(PING_SCRIPT, s);
            checkAllDone();
        }
    }

    /**
     * 是否全部任务都已完成
     */
    public boolean checkAllDone() {
        // Submits as soon as no entry is false, which includes an empty map. For example
        // {loaction=true, ping=true, uploaad=false} returns false and sends nothing. The submit
        // runs each time the check passes, not just once.
        Set<String> keys = taskStatus.keySet();
        for (String key : keys) {
            if (!taskStatus.get(key)) {
                return false;
            }
        }
        submitFeedback();
        return true;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Any earlier client is stopped first, so a repeated commit does not leave two clients
        // sending fixes.
        taskStatus.put(LOCATION_KEY, false);
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new LocationReceiver());
        LocationClientOption option = new LocationClientOption();
        option.setProdName(getPackageName());
        option.setOpenGps(true);
        // Prefers a network fix while also allowing GPS. The "all" address type requests address
        // details, which getCity in LocationReceiver reads.
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setAddrType("all");
        option.disableCache(false);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client here keeps fixes from arriving after the activity is destroyed.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * 定位接收器
     */
    public class LocationReceiver implements BDLocationListener {

        public void handleLocation(BDLocation location) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any callback, even with a null location, marks location done. Only the first fix
            // that gives a non-empty city is stored, so later fixes do not overwrite it; every
            // fix triggers the check, so a repeated commit is sent too.
            taskStatus.put(LOCATION_KEY, true);
            // When the location is null, the check is not run from this callback, so the submit
            // waits for another job or another fix to call checkAllDone.
            if (location != null) {
                if (TextUtils.isEmpty(city)) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    city = location.getCity();
                }
                checkAllDone();
            }
        }

    }
}
