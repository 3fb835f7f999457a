/*
 * Runs the chat thread for one feedback item: it pages the thread's history from the server, shows
 * it oldest first, and sends new text or image messages. onCreate reads the feedback id, type and
 * status from the intent, sets up the inherited requester with this activity as listener, builds
 * the views and loads the newest page. lastId, isLoading and hasMoreMessages hold the paging
 * state: scrolling to the top sets lastId to the oldest shown id and requests older messages, and
 * a lastId of "0" marks a first load in onSuccess. Outgoing messages join chatList at once as
 * local beans in the sending state, go to FeedBackChatSender, and change to success or failed when
 * its SendCallback reports back.
 */
package com.evvenix.feedback.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.feedback.R;
import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.feedback.bean.FeedBackChatBean;
import com.evvenix.feedback.bean.FeedBackChatListBean;
import com.evvenix.feedback.ui.adapter.FeedBackChatListAdapter;
import com.evvenix.permission.PermissionHelper;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.CameraUtil;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackChatActivity extends UpLoadImageActivity implements View.OnClickListener,
        FeedBackChatSender.SendCallback, ResponseListener, DialogCallback {
    private static final String TAG = FeedBackChatActivity.class
            .getSimpleName();
    /**
     * Intent extra keys read in onCreate; the type and status are also passed to the list adapter.
     */
    public static final String EXTRA_FEEDBACK_ID = "feedbackid";
    public static final String EXTRA_QUESTION_TYPE = "question_type";
    public static final String EXTRA_QUESTION_STATUS = "question_status";
    /**
     * The lastId value that asks for the newest page; onSuccess compares lastId against it to tell
     * a first load from a page of older messages.
     */
    private static final String DEFAULT_LAST_ID = "0";
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int MAX_TEXT_LENGTH = 200;
    public static final String STATUS_SEND = "send";
    public static final String STATUS_FAILED = "failed";
    /**
     * Status strings stored on chat beans and read by the adapter: local messages start as sending
     * and become success or failed, and loaded messages are set to success.
     */
    public static final String STATUS_SUCCESS = "sucess";
    // 发送中状态
    public static final String STATUS_SENDING = "sending";

    private String feedbackId;
    private String questionType;
    private String questionStatus;
    private String messageText;

    private LinearLayout mediaLayout;
    private ImageView cameraButton;
    private ImageView sendPhotoButton;
    private ImageView mediaToggleButton;
    private EditText messageInput;
    private Button sendButton;
    private LinearLayout bottomBar;
    private RelativeLayout loadingStatusLayout;
    private ProgressBar loadMoreProgress;

    private ListView chatListView;

    private View emptyView;
    private View retryView;

    private List<FeedBackChatBean> chatList;
    /**
     * The message most recently built by addPendingMessage or picked for resending; the resend
     * dialog's buttons act on it.
     */
    private FeedBackChatBean pendingBean;

    private String lastId = DEFAULT_LAST_ID;
    private boolean isLoading = false;
    private boolean hasMoreMessages = true;
    private FeedBackChatListAdapter chatAdapter;
    private int lastMessageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        // resultType and requester are inherited fields. requester must exist before loadChatList,
        // and initViews must run first because the request callbacks use loadingStatusLayout and
        // chatList.
        resultType = STATUS_SEND;
        setTitle(getResources().getString(R.string.feedback_chat));
        setContentView(R.layout.activity_feed_back_chat);
        if (getIntent() != null) {
            feedbackId = getIntent().getStringExtra(EXTRA_FEEDBACK_ID);
            questionType = getIntent().getStringExtra(EXTRA_QUESTION_TYPE);
            questionStatus = getIntent().getStringExtra(EXTRA_QUESTION_STATUS);
        }
        requester = new FeedbackDao(this);
        requester.setListener(this);
        initViews();
        loadChatList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {


            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    public void initViews() {


        bottomBar = (LinearLayout) findViewById(R.id.bar_bottom);
        // When the status extra is "2" the input bar is hidden, so the thread can only be read.
        if ("2".equals(questionStatus)) {
            bottomBar.setVisibility(View.GONE);
        }
        sendButton = (Button) findViewById(R.id.btn_send_msg);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.et_msg_input);
        messageInput.setOnClickListener(this);
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, an open media panel is closed and the keyboard is brought up in
                // its place; returning false lets the EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mediaLayout != null) {
                        if (mediaLayout.getVisibility() == View.VISIBLE) {
                            mediaLayout.setVisibility(View.GONE);
                            focusInput();
                            BroadcastActions.showSoftInput(
                                    FeedBackChatActivity.this, messageInput);
                        }
                    }
                }
                Log.e("MotionEvent", event.getAction() + "");
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                String editable = text.toString().trim();
                if (!TextUtils.isEmpty(editable)) {
                    // The check uses the raw length but cuts the trimmed text. Example: 205
                    // characters give a toast and 200 are kept; setText fires this watcher again
                    // with 200, which is not over the limit, so it does not loop. The cursor then
                    // moves to the end.
                    if (text.length() > MAX_TEXT_LENGTH) {

                        ToastUtil.showToast(FeedBackChatActivity.this, getResources().getString(R.string.max_text_length));
                        editable = editable.substring(0, Math.min(editable.length(), MAX_TEXT_LENGTH));
                        messageInput.setText(editable);
                        messageInput.setSelection(editable.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mediaLayout = (LinearLayout) findViewById(R.id.ll_media);
        mediaToggleButton = (ImageView) findViewById(R.id.btn_media_pls);
        mediaToggleButton.setOnClickListener(this);
        sendPhotoButton = (ImageView) findViewById(R.id.btn_send_photo);
        sendPhotoButton.setOnClickListener(this);
        cameraButton = (ImageView) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);

        loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
        chatListView = (ListView) findViewById(R.id.list_view);
        chatList = new ArrayList<FeedBackChatBean>();
        // Resending asks for confirmation, but the bean is marked as sending and stored as
        // pendingBean straight away. The dialog's positive button sends pendingBean again, and the
        // negative button marks it failed.
        chatAdapter = new FeedBackChatListAdapter(this, chatList, questionType, questionStatus,new FeedBackChatListAdapter.ResendListener() {

            @Override
            public void onResend(FeedBackChatBean bean) {
                SimpleDialogFragment.createBuilder(FeedBackChatActivity.this, getSupportFragmentManager()).
                        setMessage(getResources().getString(R.string.resend_attention)).setPositiveButtonText(getResources().getString(R.string.positive_text))
                        .setNegativeButtonText(getResources().getString(R.string.negative_text)).show();
                bean.setStatus(STATUS_SENDING);
                chatAdapter.notifyDataSetChanged();
                pendingBean = bean;
            }
        });
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Older messages load only when the list comes to rest at its first row,
                        // no load is running, and the last page did not end the history. The
                        // oldest shown message's id becomes lastId, so the request continues from
                        // before it.
                        if (view.getFirstVisiblePosition() == 0 && !isLoading && hasMoreMessages) {
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            isLoading = true;
                            if (chatList != null && chatList.size() > 0) {
                                lastId = chatList.get(0).getId();
                                loadChatList();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // 让聊天内容列表不处于获得焦点状态
        chatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard and closes the media panel, resetting
                // its toggle icon; returning false keeps list scrolling and clicks working.
                BroadcastActions.hideSoftInput(
                        FeedBackChatActivity.this, messageInput);
                if (mediaLayout.getVisibility() == View.VISIBLE) {
                    mediaLayout.setVisibility(View.GONE);
                    mediaToggleButton
                            .setImageResource(R.drawable.global_bottom_tool_more);
                }
                return false;
            }
        });
        loadingStatusLayout = (RelativeLayout) findViewById(R.id.loading_status);
        // The loading and retry views are inflated once and swapped into loadingStatusLayout;
        // clicks on the retry view go to onClick.
        emptyView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        retryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        retryView.findViewById(R.id.global_retry_loading).setVisibility(View.VISIBLE);
        retryView.setOnClickListener(this);
    }


    public void loadChatList() {
        // Each request sends the feedback id and the current lastId under request code 100, which
        // both onSuccess and onStart match.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[feedback_id]", feedbackId);
        params.put("params[last_id]", lastId);
        requester.getUserFeedbackPost(params, TAG, 100, false);
    }


    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        switch (requestCode) {
            case 100:
                try {
                    FeedBackChatListBean chatBean = (FeedBackChatListBean) result;
                    // This branch handles a first load or a retry: it hides the status layout,
                    // rebuilds the list, and sets the empty hint when nothing came back. Received
                    // beans are marked as sent and non-local, then reversed so the oldest is on
                    // top, and the list is scrolled to the bottom.
                    if (DEFAULT_LAST_ID.equals(lastId)) {
                        loadingStatusLayout.removeAllViews();
                        loadingStatusLayout.setVisibility(View.GONE);
                        chatList.clear();
                        if (chatBean == null || chatBean.getData() == null
                                || chatBean.getData().size() == 0) {
                            // 没有聊天信息，显示提示信息
                            chatListView.setEmptyView(EmptyViewFactory.createEmptyView(this,getResources().getString(R.string.chat_attention)));
                        } else {
                            for (FeedBackChatBean bean : chatBean.getData()) {
                                bean.setStatus(STATUS_SUCCESS);
                                bean.setIsLocal(false);
                            }
                            chatList.addAll(chatBean.getData());
                            Collections.reverse(chatList);
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatList.size());
                        }
                    } else {
                        loadMoreProgress.setVisibility(View.GONE);
                        if (chatBean != null && chatBean.getData() != null) {
                            for (FeedBackChatBean bean : chatBean.getData()) {
                                bean.setStatus(STATUS_SUCCESS);
                                bean.setIsLocal(false);
                            }
                            // Reversing, appending and reversing again puts the new page, in
                            // reverse of its received order, before the current rows: with rows
                            // [c, d] and a page [b, a], the list becomes [a, b, c, d].
                            Collections.reverse(chatList);
                            chatList.addAll(chatBean.getData());
                            Collections.reverse(chatList);
                            chatAdapter.notifyDataSetChanged();
                            // 设置聊天信息列表跳转位置
                            int setListPostion;
                            // Selecting the page size keeps the row that was on top before the
                            // load in view: after 10 rows are added, the old top row is at
                            // position 10.
                            setListPostion = chatBean.getData().size();
                            if (setListPostion > 0) {
                                chatListView.setSelection(setListPostion);
                            }
                            // A page shorter than getList_size, or a missing page, ends paging;
                            // once hasMoreMessages is false, scrolling to the top no longer
                            // requests more.
                            if (chatBean.getData().size() < chatBean
                                    .getList_size()) {
                                hasMoreMessages = false;
                            }
                        } else {
                            hasMoreMessages = false;
                        }
                    }
                    // Recorded after every successful response. The next page's scroll position
                    // does not use it: it is the size of that page.
                    lastMessageCount = chatList.size();
                    isLoading = false;
                } catch (Exception e) {
                    isLoading = false;
                }
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full-screen loading view appears only when no rows are shown, so requests
                // for older pages leave the visible chat alone.
                if (chatList == null || chatList.size() == 0) {
                    loadingStatusLayout.removeAllViews();
                    loadingStatusLayout.addView(emptyView);
                    loadingStatusLayout.setGravity(Gravity.CENTER);
                    loadingStatusLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int errorType) {
        // With nothing shown, the retry view takes the screen; otherwise only the paging spinner
        // is hidden and isLoading is cleared so that scrolling can try again.
        if (chatList == null || chatList.size() == 0) {
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.addView(retryView);
            loadingStatusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            loadingStatusLayout.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.global_retry_loading) {
            // Resetting lastId makes the next reply take the first-load branch, which clears and
            // rebuilds the list.
            lastId = DEFAULT_LAST_ID;
            loadChatList();
        } else if (id == R.id.btn_media_pls) {
            // The plus button swaps between the media panel and the keyboard and changes its own
            // icon to match.
            if (mediaLayout.getVisibility() == View.GONE) {
                mediaLayout.setVisibility(View.VISIBLE);
                BroadcastActions.hideSoftInput(
                        this, messageInput);
                mediaToggleButton.setImageResource(R.drawable.btn__toolbar_keyboard_selector);
            } else {
                mediaLayout.setVisibility(View.GONE);
                focusInput();
                BroadcastActions.showSoftInput(
                        this, messageInput);
                mediaToggleButton.setImageResource(R.drawable.global_bottom_tool_more);
            }
        } else if (id == R.id.btn_send_photo) {
            // Both image buttons first ask for storage permission. The camera branch stores the
            // file path from CameraUtil in sourcePath, which onActivityResult checks when the
            // photo comes back.
            PermissionHelper.requestStoragePermissions(this, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    openPhotoChooser();
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    ToastUtil.showToast(FeedBackChatActivity.this, "未授权存储权限，该功能无法使用");
                }
            });
        } else if (id == R.id.btn_camera) {
            PermissionHelper.requestStoragePermissions(this, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    sourcePath = CameraUtil.takePhoto(FeedBackChatActivity.this, REQUEST_CODE_CAMERA);
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    ToastUtil.showToast(FeedBackChatActivity.this, "未授权存储权限，该功能无法使用");
                }
            });

        } else if (id == R.id.btn_send_msg) {
            // Empty or whitespace-only input only shows a hint. Otherwise the box is cleared, the
            // message is added to the list as sending, and a FeedBackChatSender is created for it
            // with this activity as its callback.
            messageText = messageInput.getText().toString().trim();
            if (TextUtils.isEmpty(messageText)) {
                ToastUtil.showToast(this,getResources().getString(R.string.send_msg_attention));
            } else {
                messageInput.setText("");
                addPendingMessage();
                new FeedBackChatSender(this, pendingBean, this);
            }
        } else if (id == R.id.et_msg_input) {
            mediaToggleButton.setImageResource(R.drawable.global_bottom_tool_more);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are used. From the album, the first path in the
        // "image_path_array" extra becomes sourcePath; from the camera, the stored sourcePath must
        // point to an existing file. Either way the image is added and sent the same way as a text
        // message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                if (data != null) {
                    List<String> strPaths = data.getStringArrayListExtra("image_path_array");
                    if (strPaths != null && strPaths.size() > 0) {
                        sourcePath = strPaths.get(0);
                        addPendingMessage();
                        new FeedBackChatSender(this, pendingBean, this);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                if (sourcePath != null && sourcePath.length() != 0) {
                    File file = new File(sourcePath);
                    if (file != null && file.exists()) {
                        addPendingMessage();
                        new FeedBackChatSender(this, pendingBean, this);
                    } else {
                        Log.e(TAG, "mStrPhotoPath file not exists");
                    }
                } else {
                    Log.e(TAG, "path null");
                }
            }
        }
    }

    private void focusInput() {
        messageInput.requestFocus();
        messageInput.requestFocusFromTouch();
    }

    public void addPendingMessage() {
        // Builds the outgoing bean from the current messageText and sourcePath, each set only when
        // non-empty, with the inherited lastPath as the attachment id. Both inputs are cleared
        // once the bean is in the list, so a later send does not carry over the previous text or
        // image.
        pendingBean = new FeedBackChatBean();
        long time = System.currentTimeMillis() / 10000;
        try {
            pendingBean.setCreate_time(String.valueOf(time));
        }catch (Exception e){

        }

        if (!TextUtils.isEmpty(messageText)) {
            pendingBean.setContent(new String(messageText));
        }
        if (!TextUtils.isEmpty(sourcePath)) {
            pendingBean.setPic_path(new String(sourcePath));
        }
        pendingBean.setIs_user(true);
        pendingBean.setIs_question(false);
        pendingBean.setAttachment_id(lastPath);
        pendingBean.setStatus(STATUS_SENDING);
        pendingBean.setIsLocal(true);
        pendingBean.setFeedback_id(feedbackId);
        chatList.add(pendingBean);
        sourcePath = "";
        messageText = "";
        chatAdapter.notifyDataSetChanged();
    }


    /**
     * Confirming the dialog hands pendingBean, already marked as sending by onResend, to a new
     * sender.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        //点击确定继续发送
        new FeedBackChatSender(this, pendingBean, this);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
        // Cancelling the resend sets the message back to failed.
        pendingBean.setStatus(STATUS_FAILED);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onSendFailed(FeedBackChatBean bean) {
        // Beans are matched by identity, so only the exact object that was sent and is still in
        // chatList changes status; a bean that is not in the list is ignored.
        for (FeedBackChatBean localBean : chatList) {
            if (bean != null && bean == localBean) {
                bean.setStatus(STATUS_FAILED);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSendSuccess(FeedBackChatBean bean) {
        // Same identity match as onSendFailed, setting the success status instead.
        for (FeedBackChatBean localBean : chatList) {
            if (bean != null && bean == localBean) {
                bean.setStatus(STATUS_SUCCESS);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
}
