/*
 * Runs a one-to-one chat screen: it reads the peer's ids from the launching intent, loads the
 * conversation history from a TIMConversation a page at a time, and appends new messages from a
 * global TIMMessageListener. It sends text, photo and voice messages, each tagged with a custom
 * element carrying both users' profile JSON. The list of MessageInfo rows is shared with
 * ChatMsgListAdapter and is always rebuilt oldest first, with lastMessage as the paging cursor and
 * receivedMsgIds preventing duplicate rows. Server calls go through ChatDao and MessageDao, whose
 * results come back to onSuccess keyed by request code. Follow, blacklist and login state reach
 * the screen through local broadcasts and the user page's activity result, and toolbar clicks
 * switch between keyboard, emoji panel, media panel and the hold-to-talk bar.
 */
package com.evvenix.module.sns.tim.Activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.bean.UserBean;
import com.evvenix.AppConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.TIMHelper;
import com.evvenix.module.sns.tim.dao.ChatDao;
import com.evvenix.module.sns.tim.message.EmojiManager;
import com.evvenix.module.sns.tim.message.MessageInfo;
import com.evvenix.module.sns.tim.ui.RecordingIndicator;
import com.evvenix.module.sns.tim.ui.adapter.ChatMsgListAdapter;
import com.evvenix.module.sns.tim.ui.adapter.EmojiAdapter;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.activity.PhotoChooseActivity;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.sns.topic.bean.IMRegisterBean;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.adapter.ViewPagerAdapter;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for every toolbar button, as the ResponseListener for both presenters
 * (results are told apart by request code in onSuccess) and as the DialogCallback for the resend
 * confirmation dialog.
 */
public class ChatNewActivity extends BaseActivity implements View.OnClickListener, ResponseListener, DialogCallback
{
    /**
     * Intent extra with the peer's IM account id; the same string is also the key for that id in
     * the custom profile JSON.
     */
    public static final String EXTRA_IM_ID = "im_id";
    
    public static final String EXTRA_NICKNAME = "nickname";
    
    /**
     * Intent extra for the peer's avatar, and also the key the adapter's extras map and the
     * profile JSON use for it.
     */
    public static final String EXTRA_AVATAR = "avatar";
    
    public static final String EXTRA_MY_AVATAR = "my_avatar";
    
    public static final String EXTRA_IS_ATTENT = "is_attent";
    
    public static final String EXTRA_USER_ID = "user_id";
    
    /**
     * The server's string for a true flag in attented_me and attented_user; sendAttention also
     * parses it to the int 1.
     */
    public static final String VALUE_TRUE = "1";
    
    /**
     * Form parameter that names the target user in both the getotheruserinfo and setuserattention
     * requests.
     */
    public static final String PARAM_TO_USER_ID = "params[touserid]";
    
    /**
     * Result extra from the user page; a true value closes this chat in onActivityResult.
     */
    public static final String EXTRA_IS_BLACK = "isblack";
    
    /**
     * Intent extra read with CHAT_TYPE_C2C as its default.
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    
    public static final String EXTRA_TYPE = "type";
    /**
     * The "type" this screen gives the photo picker (see selectImage): the picker then labels its
     * finish button "send".
     */
    public static final String CHAT_TYPE_GROUP = "send";
    
    /**
     * Top-level key in the custom element JSON under which the local user's profile is stored.
     */
    public static final String SEND_KEY = "send";
    
    /**
     * Top-level key in the custom element JSON under which the peer's profile is stored.
     */
    public static final String UNSEND_KEY = "unsend";
    
    /**
     * Appended to the app's files directory, so every recording writes to the same file and
     * overwrites the previous one.
     */
    public static final String RECORD_FILE_NAME = "/record_tmp.mp3";
    
    /**
     * Passed to the photo picker as max_pic, capping one pick at 5 images.
     */
    public static final int MAX_PICK_COUNT = 5;
    
    /**
     * Request code under which the setUserAttention result reaches onSuccess.
     */
    protected static final int REQUEST_USER_INFO = 100;
    
    /**
     * Request code under which getOtherUserInfo results reach onSuccess; the camera itself uses
     * IMAGE_CAPTURE_REQUEST.
     */
    protected static final int REQUEST_CAMERA = 101;
    
    private static final int IMAGE_CAPTURE_REQUEST = 2;
    
    /**
     * Request code for the user page opened by openUserInfo; its blacklist and follow flags come
     * back in onActivityResult.
     */
    private static final int USER_STATUS_REQUEST = 3;
    
    /**
     * Created in onCreate on the main thread, so recordTimeoutTask runs on the UI thread where it
     * can touch the views.
     */
    private static Handler handler;
    
    /**
     * Posted for 60 s when the talk bar is pressed and removed on release or cancel, so it only
     * runs if the finger is held past the limit.
     */
    private static Runnable recordTimeoutTask;
    
    /**
     * Simple class name; isTopActivity checks whether the top activity's class name contains it.
     */
    public static final String TAG = ChatNewActivity.class.getSimpleName();
    
    /**
     * Default chat type; only this value gets a title, a conversation and a user-info button in
     * initViews.
     */
    public static int CHAT_TYPE_C2C = 0;
    
    public static boolean recording = false;
    
    /**
     * Avatar URLs handed to the adapter: EXTRA_AVATAR for the peer, EXTRA_MY_AVATAR for the local
     * user; refreshUserInfo overwrites the peer entry.
     */
    private Map<String, String> extras;
    
    /**
     * Peer profile from the latest getOtherUserInfo response; null until the first one arrives.
     */
    private UserBean.UserMasterBean userMaster;
    
    private int chatType;
    
    private ListView msgListView;
    
    /**
     * Panel holding the photo and camera buttons; it is shown or hidden opposite the emoji panel
     * and the keyboard.
     */
    private LinearLayout mediaContainer;
    
    private ImageView emojiButton;
    
    private ImageView mediaButton;
    
    private ImageView voiceButton;
    
    /**
     * Hold-to-talk bar; its touch listener starts, stops and cancels voice recording.
     */
    private TextView voiceHintText;
    
    private ImageView backButton;
    
    private EditText inputEditText;
    
    private Button sendButton;
    
    private RelativeLayout emojiContainer;
    
    private ImageView sendPhotoButton;
    
    private ImageView cameraButton;
    
    private ChatMsgListAdapter messageAdapter;
    
    private RecordingIndicator recordingIndicator;
    
    /**
     * Rows backing messageAdapter, oldest first, with one entry per displayable element, so a
     * TIMMessage with two visible elements gives two rows.
     */
    private List<MessageInfo> messages;
    
    /**
     * C2C conversation with imId; null until initViews or an IM registration response sets it, and
     * rebuilt after a login broadcast.
     */
    private TIMConversation conversation;
    
    /**
     * MessageDao used for IM registration; its response arrives under request code 102.
     */
    private MessageDao userPresenter;
    
    private ViewPager emojiPager;
    
    /**
     * One adapter per emoji page, kept in the same order as the pager pages so emojiPageIndex
     * selects the right one.
     */
    private List<EmojiAdapter> emojiAdapters;
    
    private ArrayList<View> emojiPages;
    
    /**
     * Emoji names grouped into pages by EmojiManager, one GridView per group.
     */
    private List<List<String>> emojiGroups;
    
    private LinearLayout emojiIndicatorLayout;
    
    private TextView attentionText;
    
    private ProgressBar loadMoreProgress;
    
    private RelativeLayout attentionContainer;
    
    /**
     * Peer's IM account; starts as the intent extra and is replaced when the registration response
     * carries an im_id.
     */
    private String imId;
    
    private String myAvatar;
    
    private String myUserId;
    
    private String myNickname;
    
    private String avatar;
    
    private String userId;
    
    private String nickname;
    
    private boolean isBlack;
    
    /**
     * True when the peer follows the local user; chooses which follow notice text is sent after
     * following succeeds.
     */
    private boolean isAttentedMe;
    
    /**
     * True when the local user follows the peer; while true the follow bar is hidden.
     */
    private boolean isAttent;
    
    /**
     * Message picked for resending in the adapter's callback, sent again when the dialog's
     * positive button is pressed.
     */
    private TIMMessage resendMessage;
    
    private BroadcastReceiver connectionReceiver;
    
    /**
     * Number of messages asked for per history load; a later page shorter than this ends paging.
     */
    private final int pageSize = 20;
    
    /**
     * Paging cursor for loadMessages: null means fetch the newest page and replace the list,
     * otherwise fetch the page older than this message.
     */
    private TIMMessage lastMessage;
    
    private LinearLayout emojiTypeLayout;
    
    private LinearLayout moreContainer;
    
    /**
     * ChatDao used for the peer's profile and for the follow request; its results come back to
     * onSuccess.
     */
    private ChatDao chatPresenter;
    
    /**
     * The listener is built here, before any lifecycle method runs, so addMessageListener2 in
     * initViews registers a non-null listener.
     */
    public ChatNewActivity()
    {
        super();
        messageListener = new TIMMessageListener()
        {
            @Override
            public boolean onNewMessages(List<TIMMessage> list)
            {
                Log.d("回调次数", "new messge listnener:" + list.size());
                // While another activity is on top the whole batch is skipped and no ids are
                // recorded, so those messages only appear when history is loaded again.
                if (!isTopActivity())
                {
                    return false;
                }
                Log.e("msg个数", list.size() + "");
                for (TIMMessage msg : list)
                {
                    Log.e("msg", "-------------------------------------------");
                    // Ids are recorded before the peer check, so messages of other conversations
                    // are marked as seen too; ids already put there by loadMessages are skipped,
                    // which keeps a message from being shown twice.
                    if (receivedMsgIds.get(msg.getMsgId()) == null)
                    {
                        receivedMsgIds.put(msg.getMsgId(), false);
                    } else
                    {
                        continue;
                    }
                    
                    // Only messages from the current peer are shown. Every matching message in
                    // the list is appended and recorded as seen in this call.
                    if (imId.equals(msg.getConversation().getPeer()))
                    {
                        int element = 0;
                        for (int i = 0; i < msg.getElementCount(); i++)
                        {
                            Log.e("ele", "-------------------------------------------");
                            Log.e("新消息个数", msg.getElementCount() + "");
                            // Null elements, custom elements (which hold the profile JSON added by
                            // sendMessage) and deleted messages produce no row.
                            if (msg.getElement(i) == null || msg.getElement(i) instanceof TIMCustomElem || msg.status() == TIMMessageStatus.HasDeleted)
                            {
                                continue;
                            }
                            
                            // Each remaining element becomes its own row; isSelf is stored as the
                            // read flag and the sender as the conversation id.
                            MessageInfo info = new MessageInfo();
                            info.setMessage(msg);
                            info.setElem(msg.getElement(i));
                            info.setRead(msg.isSelf());
                            info.setTime(msg.timestamp());
                            info.setConversationType(msg.getConversation().getType());
                            info.setConversationId(msg.getSender());
                            info.setStatus(msg.status());
                            // The list is oldest first, so new rows go to the end; the adapter is
                            // refreshed once per message after its elements are added.
                            messages.add(info);
                            element++;
                            Log.e("新来消息ele记录", element + "");
                        }
                        Log.e("新来消息msg", "" + 0);
                        messageAdapter.notifyDataSetChanged();
                        continue;
                    }
                }
                return false;
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews must run first: it assigns the views, the conversation and the adapter that
        // loadMessages and the callbacks below rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        hiddenAcitonBar();
        MobclickAgent.onEvent(this, "message_chatDetail");
        initViews();
        handler = new Handler();
        recordTimeoutTask = new Runnable()
        {
            
            @Override
            public void run()
            {
                // A non-null recorder means the finger is still down; after a release or cancel
                // the recorder is already null and nothing is done.
                if (mediaRecorder != null)
                {
                    ToastUtil.showToast(ChatNewActivity.this, getResources().getString(R.string.record_time_long));
                    if (voiceHintText != null)
                    {
                        voiceHintText.setText(R.string.voice_up_text);
                    }
                    if (recordingIndicator != null)
                    {
                        recordingIndicator.stop();
                    }
                    if (!ChatNewActivity.this.stopRecord())
                    {
                        Log.d(TAG, "recording ret false");
                    }
                    if (recordFile != null)
                    {
                        sendMediaFile(recordFile.getAbsolutePath(), TIMElemType.Sound);
                        // Clearing recordFile keeps the later ACTION_UP from sending again; by
                        // then stopRecord returns false because the recorder is already null.
                        recordFile = null;
                    }
                }
            }
        };
        // Fetches the peer profile so the follow bar and the adapter's avatar reflect the server
        // state; the history load follows once the receiver is registered.
        requestOtherUserInfo(false);
        registerConnectionReceiver();
        loadMessages();
    }
    
    /**
     * Listens on the local broadcast bus: LOGIN reloads the profile, rebuilds the conversation and
     * reloads the newest page, USER2BLACKLIST closes the chat if it names this peer, and LOGOUT
     * closes it. onDestroy unregisters the receiver.
     */
    private void registerConnectionReceiver()
    {
        connectionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (!isFinishing())
                {
                    if ("com.evvenix.im.action.LOGIN".equals(intent.getAction()))
                    {
                        requestOtherUserInfo(false);
                        // Resetting the cursor makes loadMessages fetch the newest page and clear
                        // the old rows instead of paging further back.
                        lastMessage = null;
                        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, imId);
                        loadMessages();
                    } else if ("com.evvenix.im.action.USER2BLACKLIST".equals(intent.getAction()))
                    {
                        String userId = intent.getStringExtra(EXTRA_USER_ID);
                        if (ChatNewActivity.this.userId.equals(userId))
                        {
                            finish();
                        }
                    } else if ("com.evvenix.im.action.LOGOUT".equals(intent.getAction()))
                    {
                        finish();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.evvenix.im.action.LOGIN");
        intentFilter.addAction("com.evvenix.im.action.USER2BLACKLIST");
        intentFilter.addAction("com.evvenix.im.action.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter);
    }
    
    /**
     * Reads the intent extras and the local user's profile, then wires all views, the adapter, the
     * emoji panel and the listeners. This wiring happens only when both imId and userId are
     * non-empty; otherwise those fields stay null.
     */
    protected void initViews()
    {
        // The presenters are created first because requestImRegister, called below, already uses
        // userPresenter.
        chatPresenter = new ChatDao(this);
        chatPresenter.setListener(this);
        userPresenter = new MessageDao();
        userPresenter.setListener(this);
        if (getIntent() != null)
        {
            extras = new HashMap<String, String>();
            isAttent = getIntent().getBooleanExtra(EXTRA_IS_ATTENT, false);
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
            imId = getIntent().getStringExtra(EXTRA_IM_ID);
            nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
            avatar = getIntent().getStringExtra(EXTRA_AVATAR);
            extras.put(EXTRA_AVATAR, avatar);
            // When no master user is available the my* fields stay null and buildCustomData puts
            // nulls into the send entry.
            if (AppContext.getInstance() != null && AppContext.getInstance().getUserManager() != null
            		&& AppContext.getInstance().getUserManager().getMasterUser() != null)
            {
                myAvatar = AppContext.getInstance().getUserManager().getMasterUser().getAvatar();
                myUserId = AppContext.getInstance().getUserManager().getMasterUser().getUser_id();
                myNickname = AppContext.getInstance().getUserManager().getMasterUser().getNickname();
                extras.put(EXTRA_MY_AVATAR, myAvatar);
            }
            if (!TextUtils.isEmpty(imId) && !TextUtils.isEmpty(userId))
            {
                
                // The registration response (request code 102) can replace imId and the
                // conversation set further down.
                requestImRegister();
                moreContainer = (LinearLayout)findViewById(R.id.ll_more_container);
                
                emojiTypeLayout = (LinearLayout)findViewById(R.id.emoji_type);
                // Builds the single emoji category tab: the emoji06 icon centred in a 40 dp square
                // whose background is the theme's b_3 colour.
                View view1 = getLayoutInflater().inflate(R.layout.item_emoji, null);
                ImageView emojiView = (ImageView)view1.findViewById(R.id.item_iv_face);
                emojiView.setImageResource(R.drawable.emoji06);
                // Passing a null attribute set reads the values from the current theme; the colour
                // resource is the fallback, and the array is recycled once read.
                TypedArray typedArray = ChatNewActivity.this.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
                int b3Color = typedArray.getColor(R.styleable.EvvenixTheme_b_3, getResources().getColor(R.color.b_3));
                
                LinearLayout layout = new LinearLayout(this);
                layout.addView(view1);
                int emojiWidth = DensityUtils.dip2px(this, 40);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(emojiWidth, emojiWidth);
                layout.setLayoutParams(layoutParams);
                layout.setGravity(Gravity.CENTER);
                
                layout.setBackgroundColor(b3Color);
                typedArray.recycle();
                
                emojiTypeLayout.addView(layout);
                emojiIndicatorLayout = (LinearLayout)findViewById(R.id.emoji_status);
                attentionContainer = (RelativeLayout)findViewById(R.id.cha_attention);
                backButton = (ImageView)findViewById(R.id.btn_chat_back);
                backButton.setOnClickListener(this);
                attentionText = ((TextView)findViewById(R.id.go_attention));
                attentionText.setOnClickListener(this);
                recordingIndicator = ((RecordingIndicator)findViewById(R.id.voice_recording));
                typedArray = obtainStyledAttributes(null, R.styleable.EvvenixTheme);
                int b16 = typedArray.getColor(R.styleable.EvvenixTheme_b_16, getResources().getColor(R.color.b_16));
                typedArray.recycle();
                recordingIndicator.setColor(b16);
                msgListView = (ListView)findViewById(R.id.lv_msg_items);
                emojiButton = (ImageView)findViewById(R.id.btn_emoji);
                emojiButton.setOnClickListener(this);
                mediaButton = (ImageView)findViewById(R.id.btn_media_pls);
                mediaButton.setOnClickListener(this);
                inputEditText = (EditText)findViewById(R.id.et_msg_input);
                inputEditText.setOnClickListener(this);
                // On finger release while the emoji or media panel is open, both panels close and
                // the keyboard opens; returning false lets the EditText still handle the touch
                // itself.
                inputEditText.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP
                                && (emojiContainer != null && emojiContainer.getVisibility() == View.VISIBLE || (mediaContainer != null && mediaContainer.getVisibility() == View.VISIBLE)))
                        {
                            emojiContainer.setVisibility(View.GONE);
                            mediaContainer.setVisibility(View.GONE);
                            focusInput();
                            BroadcastActions.showSoftInput(ChatNewActivity.this, inputEditText);
                            
                        }
                        Log.e("MotionEvent", "" + event.getAction());
                        return false;
                    }
                });
                sendButton = (Button)findViewById(R.id.btn_send_msg);
                sendButton.setOnClickListener(this);
                voiceButton = (ImageView)findViewById(R.id.btn_voice);
                voiceButton.setOnClickListener(this);
                voiceHintText = (TextView)findViewById(R.id.tv_voice_arrow);
                mediaContainer = (LinearLayout)findViewById(R.id.ll_media);
                sendPhotoButton = ((ImageView)findViewById(R.id.btn_send_photo));
                sendPhotoButton.setOnClickListener(this);
                cameraButton = ((ImageView)findViewById(R.id.btn_camera));
                cameraButton.setOnClickListener(this);
                emojiContainer = (RelativeLayout)findViewById(R.id.ll_emojis);
                
                loadMoreProgress = (ProgressBar)findViewById(R.id.pb_load_more);
                
                chatType = getIntent().getIntExtra(EXTRA_CHAT_TYPE, CHAT_TYPE_C2C);
                // In C2C mode the title falls back to imId when there is no nickname, and the
                // header button opens the peer's user page.
                if (chatType == CHAT_TYPE_C2C)
                {
                    ((TextView)findViewById(R.id.chat_name)).setText(TextUtils.isEmpty(nickname) ? imId : nickname);
                    conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, imId);
                    ImageView userInfo = (ImageView)findViewById(R.id.btn_user_info);
                    userInfo.setVisibility(View.VISIBLE);
                    userInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            openUserInfo(userId);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                messages = new ArrayList<MessageInfo>();
                // The adapter shares the messages list, the extras map and receivedMsgIds with
                // this screen, so changing them and calling notifyDataSetChanged is enough to
                // redraw.
                messageAdapter = new ChatMsgListAdapter(this, messages, extras, new ChatMsgListAdapter.ChatActionListener()
                {
                    
                    @Override
                    public void onResendClick(TIMMessage message)
                    {
                        // The dialog's outcome arrives through DialogCallback, where
                        // onPositiveButtonClicked sends resendMessage again.
                        if (message != null)
                        {
                            resendMessage = message;
                            SimpleDialogFragment.createBuilder(ChatNewActivity.this, getSupportFragmentManager())
                                    .setMessage(getResources().getString(R.string.resend_attention))
                                    .setPositiveButtonText(getResources().getString(R.string.positive_text))
                                    .setNegativeButtonText(getResources().getString(R.string.negative_text)).show();
                        }
                    }
                    
                    @Override
                    public void onFriendAvatarClick()
                    {
                        openUserInfo(userId);
                    }
                    
                    @Override
                    public void onSelfAvatarClick()
                    {
                        openUserInfo(myUserId);
                    }
                }, receivedMsgIds);
                msgListView.setAdapter(messageAdapter);
                if (this.msgListView.getCount() > 1)
                {
                    msgListView.setSelection(this.msgListView.getCount() - 1);
                }
                // Registered with the global TIMManager; onDestroy removes it again.
                addMessageListener2();
                initEmojiPanel();
                // The send button shows only while the field has text, and the voice button only
                // while it is empty.
                inputEditText.addTextChangedListener(new TextWatcher()
                {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        if (!TextUtils.isEmpty(s))
                        {
                            voiceButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        } else
                        {
                            voiceButton.setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.GONE);
                        }
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                    }
                });
                // Press starts recording and arms the 60 s timeout; release stops it and sends
                // only when stopRecord reports at least one second; a cancelled gesture discards
                // it. Returning true consumes the gesture so the UP and CANCEL events reach this
                // view.
                voiceHintText.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                voiceHintText.setBackgroundResource(R.drawable.voice_tv_p);
                                voiceHintText.setText(R.string.voice_down_text);
                                startRecord();
                                recordingIndicator.start();
                                // 60000 ms is the 60 s recording limit, matching the duration cap
                                // in sendMediaFile.
                                handler.postDelayed(recordTimeoutTask, 60000);
                                break;
                            case MotionEvent.ACTION_UP:
                                handler.removeCallbacks(recordTimeoutTask);
                                voiceHintText.setBackgroundResource(R.drawable.voice_tv_d);
                                voiceHintText.setText(R.string.voice_up_text);
                                recordingIndicator.stop();
                                if (!ChatNewActivity.this.stopRecord())
                                {
                                    Log.d(TAG, "recording ret false");
                                } else
                                {
                                    if (recordFile != null)
                                    {
                                        sendMediaFile(recordFile.getAbsolutePath(), TIMElemType.Sound);
                                        recordFile = null;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                handler.removeCallbacks(recordTimeoutTask);
                                voiceHintText.setBackgroundResource(R.drawable.voice_tv_d);
                                voiceHintText.setText(R.string.voice_up_text);
                                recordingIndicator.stop();
                                cancelRecord();
                                break;
                        }
                        return true;
                    }
                });
                // Any touch on the list hides the keyboard and both panels; returning false leaves
                // scrolling and row clicks working.
                msgListView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        BroadcastActions.hideSoftInput(ChatNewActivity.this, inputEditText);
                        if (mediaContainer.getVisibility() == View.VISIBLE)
                        {
                            mediaContainer.setVisibility(View.GONE);
                            mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
                        }
                        if (emojiContainer.getVisibility() == View.VISIBLE)
                        {
                            emojiContainer.setVisibility(View.GONE);
                            emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
                        }
                        return false;
                    }
                });
                msgListView.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        switch (scrollState)
                        {
                            
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                
                                Log.d(TAG, view.getFirstVisiblePosition() + ":" + loadingMore + ":" + hasMoreMessages);
                                
                                // Older history is requested only once scrolling stops with the
                                // first row visible, no load is already running and the last page
                                // was full.
                                if (view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreMessages)
                                {
                                    
                                    loadMoreProgress.setVisibility(View.VISIBLE);
                                    // Once firstLoad is false, a page shorter than pageSize marks
                                    // the history as fully loaded.
                                    firstLoad = false;
                                    loadingMore = true;
                                    messageCount = messageCount + pageSize;
                                    Log.d(TAG, "num:" + messageCount);
                                    if (messages != null)
                                    {
                                        if (messages.get(0) != null)
                                        {
                                            // The oldest loaded message becomes the cursor, so the
                                            // next page holds messages older than it.
                                            lastMessage = messages.get(0).getMessage();
                                        }
                                    }
                                    
                                    loadMessages();
                                }
                                break;
                        }
                        
                    }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                    }
                });
            }
        }
    }
    
    /**
     * Maps the server's "1" flags to booleans; any other value, including null, gives false. It
     * also pushes the fresh peer avatar to the adapter. Callers must pass a non-null userMaster.
     */
    public void refreshUserInfo()
    {
        if (VALUE_TRUE.equals(userMaster.getAttented_me()))
        {
            isAttentedMe = true;
        } else
        {
            isAttentedMe = false;
        }
        
        if (VALUE_TRUE.equals(userMaster.getAttented_user()))
        {
            isAttent = true;
        } else
        {
            isAttent = false;
        }
        if (extras != null)
        {
            extras.put(EXTRA_AVATAR, userMaster.getAvatar());
            messageAdapter.notifyDataSetChanged();
        }
        isBlack = userMaster.is_black();
        updateAttentionView();
    }
    
    /**
     * Hides the follow bar while the local user follows the peer and shows it otherwise; nothing
     * happens if the bar was never found.
     */
    public void updateAttentionView()
    {
        if (attentionContainer != null && isAttent)
        {
            attentionContainer.setVisibility(View.GONE);
        } else if (attentionContainer != null)
        {
            attentionContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds one 7-column GridView per emoji group, keeps their adapters in emojiAdapters, and
     * links the pager to the page indicator. Clicks look up the tapped name through
     * emojiPageIndex, which onPageSelected keeps current.
     */
    private void initEmojiPanel()
    {
        EmojiManager.getInstance().buildPages();
        emojiGroups = EmojiManager.getInstance().pages;
        emojiPager = ((ViewPager)findViewById(R.id.vPagerEmoji));
        emojiPages = new ArrayList<View>();
        emojiAdapters = new ArrayList<EmojiAdapter>();
        
        for (int i = 0; i < emojiGroups.size(); i++)
        {
            GridView gridView = new GridView(getBaseContext());
            EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojiGroups.get(i));
            gridView.setAdapter(adapter);
            emojiAdapters.add(adapter);
            
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> objAdapterView, View objView, int intPosition, long intRow)
                {
                    NBSEventTraceEngine.onItemClickEnter(objView, intPosition, this);
                    String emojiName = (String)emojiAdapters.get(emojiPageIndex).getItem(intPosition);
                    // The delete key removes a whole "[name]" token when the character before the
                    // cursor is "]": with "hi[smile]" and the cursor at 9, lastIndexOf("[", 8) is
                    // 2 and delete(2, 9) leaves "hi". With the cursor at 0, nothing is deleted.
                    if (emojiName.equals("EMOJI_DELETE_NAME"))
                    {
                        if (!TextUtils.isEmpty(inputEditText.getText()))
                        {
                            int selection = inputEditText.getSelectionStart();
                            String text = inputEditText.getText().toString();
                            if (selection > 0)
                            {
                                String text2 = text.substring(selection - 1, selection);
                                if ("]".equals(text2))
                                {
                                    int start = text.lastIndexOf("[", selection - 1);
                                    int end = selection;
                                    // a lone "]" without an opening "[" is deleted as a single character
                                    if (start >= 0)
                                    {
                                        inputEditText.getText().delete(start, end);
                                        NBSEventTraceEngine.onItemClickExit();
                                        return;
                                    }
                                }
                                inputEditText.getText().delete(selection - 1, selection);
                            }
                        }
                    } else
                    {
                        SpannableString ss = EmojiManager.getInstance().toEmojiSpan(getBaseContext(), emojiName);
                        // A name EmojiManager cannot turn into a span leaves the input unchanged.
                        if (ss == null)
                        {
                            NBSEventTraceEngine.onItemClickExit();
                            return;
                        }
                        int index = inputEditText.getSelectionStart();
                        // A cursor at position 0, or -1 when there is no selection, appends the
                        // emoji at the end instead of inserting it at the start.
                        if (index > 0)
                        {
                            inputEditText.getText().insert(index, ss);
                        } else
                        {
                            inputEditText.append(ss);
                        }
                    }
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            // A transparent selector and a zero cache colour hint keep a tapped cell from being
            // highlighted.
            gridView.setCacheColorHint(0);
            gridView.setNumColumns(7);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            emojiPages.add(gridView);
        }
        // Creates one indicator dot per emoji page, so emojiPages must be filled before this call.
        fillEmojiIndicator(emojiIndicatorLayout, R.layout.view_pager_status_layout, R.id.ad_item_v, R.drawable.e_select,
                R.drawable.e_unselect);
        emojiPager.setAdapter(new ViewPagerAdapter(emojiPages));
        emojiPager.setCurrentItem(0);
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
            
            @Override
            public void onPageSelected(int arg0)
            {
                // Stored so that the grid click handler reads names from the adapter of the page
                // being shown.
                emojiPageIndex = arg0;
                if (emojiIndicatorLayout != null && emojiIndicatorLayout.getChildAt(arg0) != null)
                {
                    for (int i = 0; i < emojiIndicatorLayout.getChildCount(); i++)
                    {
                        if (i == arg0)
                        {
                            emojiIndicatorLayout.getChildAt(arg0).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.e_select);
                        } else
                        {
                            emojiIndicatorLayout.getChildAt(i).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.e_unselect);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Replaces the parent's children with one inflated view per emoji page and gives the first one
     * the enableId background; the rest keep the background from the layout.
     */
    private void fillEmojiIndicator(LinearLayout parent, int resId, int artworkId, int enableId, int disableId)
    {
        if (parent != null)
        {
            parent.removeAllViewsInLayout();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < emojiPages.size(); i++)
            {
                parent.addView(inflater.inflate(resId, null));
            }
            if (emojiPages.size() > 0)
            {
                parent.getChildAt(0).findViewById(artworkId).setBackgroundResource(enableId);
            }
        }
    }
    
    /**
     * Asks ActivityManager for the top activity of the most recent task and treats this screen as
     * on top when that class name contains TAG.
     */
    private boolean isTopActivity()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1);
        String name = infos.get(0).topActivity.getClassName();
        
        boolean isTop = name.contains(TAG);
        Log.d(TAG, "is Top Activity:" + isTop);
        return isTop;
    }
    
    private int messageCount = 20;
    
    /**
     * Stays true until the first load-more, so a short first page does not stop paging.
     */
    private boolean firstLoad = true;
    
    /**
     * Passed to TIMImageElem.setLevel for every image sent.
     */
    private int imageLevel = 0;
    
    private TIMMessageListener messageListener;
    
    /**
     * Row count after the previous load; after older rows are prepended, the difference gives the
     * row that was at the top before.
     */
    private int previousMessageCount;
    
    /**
     * Set when the follow bar is tapped; the next profile result then calls sendAttention. onPause
     * clears it.
     */
    private boolean waitingAttention = false;
    
    private static final int PHOTO_CHOOSE_REQUEST = 1;
    
    /**
     * Ids of messages already shown, filled by loadMessages and the new-message listener and
     * shared with the adapter; every value stored in this class is false.
     */
    private HashMap<String, Boolean> receivedMsgIds = new HashMap<String, Boolean>();
    
    /**
     * Asks the server to register or look up the peer's IM account by user_id; the result returns
     * under request code 102.
     */
    private void requestImRegister()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[user_id]", userId);
        userPresenter.registerIm(params, 102);
    }
    
    private void addMessageListener2()
    {
        TIMManager.getInstance().addMessageListener(messageListener);
    }
    
    /**
     * Each branch switches the bottom bar into one input mode: emoji panel, media panel,
     * hold-to-talk bar or keyboard, resetting the other buttons' icons. Every path ends at
     * onClickEventExit, which pairs with the enter call at the top.
     */
    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_emoji)
        {
            if (emojiContainer.getVisibility() == View.GONE)
            {
                emojiContainer.setVisibility(View.VISIBLE);
                BroadcastActions.hideSoftInput(this, inputEditText);
                mediaContainer.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.btn__toolbar_keyboard_selector);
                
            } else
            {
                focusInput();
                BroadcastActions.showSoftInput(this, inputEditText);
                emojiContainer.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
            }
            inputEditText.setVisibility(View.VISIBLE);
            voiceHintText.setVisibility(View.GONE);
            mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
            // With an empty field only the voice icon is reset; with text the send button replaces
            // the voice button.
            if (inputEditText.getText().toString().isEmpty())
            {
                voiceButton.setImageResource(R.drawable.btn_topic_toolbar_voice_selector);
            } else
            {
                voiceButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                
            }
        }else if (id == R.id.btn_media_pls)
        {
            voiceHintText.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);
            if (mediaContainer.getVisibility() == View.GONE)
            {
                mediaContainer.setVisibility(View.VISIBLE);
                emojiContainer.setVisibility(View.GONE);
                BroadcastActions.hideSoftInput(this, inputEditText);
                mediaButton.setImageResource(R.drawable.btn__toolbar_keyboard_selector);
            } else
            {
                focusInput();
                mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
                BroadcastActions.showSoftInput(this, inputEditText);
                mediaContainer.setVisibility(View.GONE);
            }
            emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
            if (inputEditText.getText().toString().isEmpty())
            {
                voiceButton.setImageResource(R.drawable.btn_topic_toolbar_voice_selector);
            } else
            {
                voiceButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                
            }
            
        } else if (id == R.id.btn_voice)
        {
            // Toggles between the talk bar and the text field; the field is hidden while the talk
            // bar is shown.
            emojiContainer.setVisibility(View.GONE);
            
            voiceButton.setVisibility(View.VISIBLE);
            if (voiceHintText.getVisibility() == View.GONE)
            {
                BroadcastActions.hideSoftInput(this, inputEditText);
                voiceHintText.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.btn__toolbar_keyboard_selector);
                inputEditText.setVisibility(View.GONE);
            } else
            {
                inputEditText.setVisibility(View.VISIBLE);
                focusInput();
                BroadcastActions.showSoftInput(this, inputEditText);
                voiceHintText.setVisibility(View.GONE);
                voiceButton.setImageResource(R.drawable.btn_topic_toolbar_voice_selector);
            }
            mediaContainer.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
            mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
            
        } else if (id == R.id.et_msg_input)
        {
            focusInput();
            inputEditText.setVisibility(View.VISIBLE);
            BroadcastActions.showSoftInput(this, inputEditText);
            emojiContainer.setVisibility(View.GONE);
            voiceHintText.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
            mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
            if (inputEditText.getText().toString().isEmpty())
            {
                voiceButton.setImageResource(R.drawable.btn_topic_toolbar_voice_selector);
            } else
            {
                voiceButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                
            }
            
        } else if (id == R.id.btn_send_msg)
        {
            String content = this.inputEditText.getText().toString();
            // Whitespace-only input is refused with a toast; otherwise the text is sent as typed,
            // without trimming.
            if (content.trim().length() == 0)
            {
                ToastUtil.showToast(this, getResources().getString(R.string.blank_message));
            } else
            {
                emojiButton.setImageResource(R.drawable.btn_topic_toolbar_face_selector);
                mediaButton.setImageResource(R.drawable.global_bottom_tool_more);
                voiceButton.setImageResource(R.drawable.btn_topic_toolbar_voice_selector);
                mediaContainer.setVisibility(View.GONE);
                sendText(content);
            }
        } else if (id == R.id.btn_camera)
        {
            takePhoto();
        } else if (id == R.id.btn_send_photo)
        {
            choosePhoto();
        } else if (id == R.id.go_attention)
        {
            // The follow is not sent at once: the profile is fetched again, and onSuccess calls
            // sendAttention because waitingAttention is set. Without a network nothing happens.
            if (NetworkUtil.isNetworkAvailable(this))
            {
                waitingAttention = true;
                requestOtherUserInfo(false);
            }
        } else if (id == R.id.btn_chat_back)
        {
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    /**
     * requestFocusFromTouch is added so the field also gains focus while the window is in touch
     * mode.
     */
    private void focusInput()
    {
        inputEditText.requestFocus();
        inputEditText.requestFocusFromTouch();
    }
    
    /**
     * Opens the user page for a result under USER_STATUS_REQUEST; onActivityResult reads the
     * isblack and is_attent extras it returns.
     */
    private void openUserInfo(String userId)
    {
        Bundle b = new Bundle();
        b.putString(ChatNewActivity.EXTRA_USER_ID, userId);
        AppContext.getInstance().getActivityRouter().openUserPageForResult(
                this,
                1,
                b,
                USER_STATUS_REQUEST);
    }
    
    /**
     * Posts a follow request for the peer through ChatDao; the result arrives under
     * REQUEST_USER_INFO, and Integer.valueOf("1") passes the value 1.
     */
    private void sendAttention()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put(ChatNewActivity.PARAM_TO_USER_ID, userId);
        map.put("api", "user.setuserattention");
        try
        {
            chatPresenter.setUserAttention(REQUEST_USER_INFO, map, Integer.valueOf(VALUE_TRUE));
        } catch (Exception e)
        {
            // ignore
        }
    }
    
    /**
     * Requests pageSize messages older than lastMessage, or the newest ones when it is null, and
     * rebuilds the oldest-first row list from them. The callback treats the returned list as
     * newest first: shown rows [D,E,F] are reversed to [F,E,D], a page [C,B,A] is appended, and
     * the final reverse gives [A,B,C,D,E,F]. Returns at once when there is no conversation.
     */
    private void loadMessages()
    {
        
        if (conversation == null)
        {
            Log.e(TAG, "conversation null");
            return;
        }
        
        try
        {
            conversation.getMessage(pageSize, lastMessage, new TIMValueCallBack()
            {
                public void onMessagesLoaded(List<TIMMessage> listChatEntity)
                {
                    loadMoreProgress.setVisibility(View.GONE);
                    // A later page shorter than pageSize ends paging: 13 messages where 20 were
                    // asked means there are no older ones.
                    if (!firstLoad && listChatEntity.size() < pageSize)
                    {
                        hasMoreMessages = false;
                    }
                    Log.d(TAG, "listChatEntity:是否为空" + String.valueOf(messages));
                    if (lastMessage == null)
                    {
                        messages.clear();
                    } else
                    {
                        Collections.reverse(messages);
                    }
                    for (int i = 0; i < listChatEntity.size(); i++)
                    {
                        TIMMessage msg = listChatEntity.get(i);
                        for (int j = 0; j < msg.getElementCount(); j++)
                        {
                            if (msg.getElement(j) == null || msg.getElement(j) instanceof TIMCustomElem
                                    || msg.status() == TIMMessageStatus.HasDeleted)
                            {
                                continue;
                            }
                            MessageInfo info = new MessageInfo();
                            info.setMessage(msg);
                            info.setElem(msg.getElement(j));
                            info.setRead(msg.isSelf());
                            info.setTime(msg.timestamp());
                            info.setConversationType(msg.getConversation().getType());
                            info.setConversationId(msg.getSender());
                            info.setStatus(msg.status());
                            messages.add(info);
                            
                            // Loaded ids are recorded so the new-message listener does not add the
                            // same message a second time.
                            if (receivedMsgIds.get(msg.getMsgId()) == null)
                            {
                                receivedMsgIds.put(msg.getMsgId(), false);
                            }
                        }
                        
                    }
                    Collections.reverse(messages);
                    messageAdapter.notifyDataSetChanged();
                    msgListView.setVisibility(View.VISIBLE);
                    
                    if (msgListView.getCount() > 1)
                    {
                        // After a load-more the selection stays on the row that was on top: 20
                        // rows before and 40 now selects row 20, the former first row. Otherwise
                        // the list jumps to the newest row.
                        if (loadingMore)
                        {
                            int selectCount = msgListView.getCount() - previousMessageCount;
                            if (selectCount > 0)
                            {
                                msgListView.setSelection(selectCount);
                            }
                            
                        } else
                        {
                            msgListView.setSelection(msgListView.getCount() - 1);
                        }
                    }
                    previousMessageCount = messages.size();
                    // Clearing the flag here, and in onError, allows the next idle scroll at the
                    // top to load again.
                    loadingMore = false;
                    
                }
                
                @Override
                public void onError(int i, String s)
                {
                    // On failure the rows stay unchanged and only the loading state is reset, so
                    // scrolling to the top again retries the load.
                    loadMoreProgress.setVisibility(View.GONE);
                    loadingMore = false;
                }
                
                @Override
                public void onSuccess(Object object)
                {
                    @SuppressWarnings("unchecked")
                    List<TIMMessage> list = (List<TIMMessage>)object;
                    onMessagesLoaded(list);
                }
            });
            
        } catch (Exception e)
        {
            e.printStackTrace();
            
        }
        
    }
    
    /**
     * Builds the JSON payload of the custom element: "unsend" holds the peer's id, im_id, avatar
     * and nickname, and "send" holds the local user's, with both its id and im_id taken from
     * myUserId. The string is encoded with the platform's default charset; null is returned when
     * the JSON is empty.
     */
    private byte[] buildCustomData()
    {
        byte[] acct = null;
        Map<String, String> unSend = new HashMap<String, String>();
        unSend.put("id", userId);
        unSend.put(EXTRA_IM_ID, imId);
        unSend.put(EXTRA_AVATAR, avatar);
        unSend.put(EXTRA_NICKNAME, nickname);
        
        Map<String, String> send = new HashMap<String, String>();
        send.put("id", myUserId);
        send.put(EXTRA_IM_ID, myUserId);
        send.put(EXTRA_AVATAR, myAvatar);
        send.put(EXTRA_NICKNAME, myNickname);
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(UNSEND_KEY, unSend);
        map.put(SEND_KEY, send);
        JSONObject jsonObject = (JSONObject)JSONObject.toJSON(map);
        
        String json = null;
        if (jsonObject != null)
        {
            json = jsonObject.toJSONString();
        }
        
        if (!TextUtils.isEmpty(json))
        {
            acct = json.getBytes();
        }
        return acct;
    }
    
    /**
     * Adds the profile element only when the message has fewer than two elements, so a new
     * one-element message gets one but a message that already holds content and profile is not
     * tagged twice. Nothing is sent when there is no conversation.
     */
    private void sendMessage(final TIMMessage msg)
    {
        if (msg.getElementCount() < 2)
        {
            TIMCustomElem customElem = new TIMCustomElem();
            customElem.setData(buildCustomData());
            msg.addElement(customElem);
        }
        if (conversation != null)
        {
          // The list is reloaded from the newest page right after the send call and again when it
          // succeeds or fails, so the rows are rebuilt with each message's status once the outcome
          // is known.
          conversation.sendMessage(msg, new TIMValueCallBack()
            {
                public void onMessageSent(TIMMessage timMessage)
                {
                    Log.e(TAG, "Send text Msg ok");
                    lastMessage = null;
                    loadMessages();
                }
                
                @Override
                public void onSuccess(Object object)
                {
                    TIMMessage message = (TIMMessage)object;
                    onMessageSent(message);
                }
                
                @Override
                public void onError(int i, String s)
                {
                    lastMessage = null;
                    loadMessages();
                }
            });
            
            lastMessage = null;
            loadMessages();
        }
        
    }
    
    /**
     * Records an analytics event, rejects texts longer than 500 characters (500 is accepted, 501
     * is not) without clearing the field so the user can shorten it, and clears the field only
     * once the text element was added.
     */
    private void sendText(String text)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "message_chatSendText");
        MobclickAgent.onEvent(this, "message_chatSendMsg", map);
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                int maxLen = 500;
                if (text.length() > maxLen)
                {
                    ToastUtil.showLongToast(this, getResources().getString(R.string.text_long_attention));
                    return;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            TIMMessage msg = new TIMMessage();
          TIMTextElem elm = new TIMTextElem();
            elm.setText(text);
          int ret = msg.addElement(elm);
            if (ret != 0)
            {
                Log.d(TAG, "add element error:" + ret);
            } else
            {
                inputEditText.setText("");
                sendMessage(msg);
            }
            
        }
        
    }
    
    /**
     * Only RESULT_OK results are handled: a camera photo is sent from photoPath, picked photos
     * from the "image_path_array" extra, and the user page's result can close the chat or hide the
     * follow bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "WL_DEBUG onActivityResult requestCode " + requestCode);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == IMAGE_CAPTURE_REQUEST)
            {
                if (photoPath == null || photoPath.length() == 0)
                {
                    Log.e(TAG, "mStrPhotoPath null");
                    return;
                }
                // The camera writes to the EXTRA_OUTPUT file, so the path is checked for an
                // existing file before sending.
                File pictureFile = new File(photoPath);
                if (pictureFile == null || !pictureFile.exists())
                {
                    Log.e(TAG, "mStrPhotoPath file not exists");
                    return;
                }
                sendMediaFile(photoPath, TIMElemType.Image);
                
            } else if (requestCode == PHOTO_CHOOSE_REQUEST)
            {
                List<String> paths = null;
                if (data != null)
                {
                    paths = data.getStringArrayListExtra("image_path_array");
                }
                if (paths != null && paths.size() > 0) {
                    sendImages(paths, TIMElemType.Image);
                }
                
            } else if (requestCode == USER_STATUS_REQUEST)
            {
                if (data != null)
                {
                    isBlack = data.getBooleanExtra(ChatNewActivity.EXTRA_IS_BLACK, false);
                    isAttent = data.getBooleanExtra(ChatNewActivity.EXTRA_IS_ATTENT, false);
                    if (isBlack)
                    {
                        finish();
                    } else if (isAttent)
                    {
                        updateAttentionView();
                    }
                }
            }
        }
    }
    
    /**
     * Opens the photo picker for at most MAX_PICK_COUNT images in "send" mode; the chosen paths
     * return under PHOTO_CHOOSE_REQUEST.
     */
    private void choosePhoto()
    {
        Intent intent = new Intent(this, PhotoChooseActivity.class);
        int maxPic = MAX_PICK_COUNT;
        intent.putExtra("max_pic", maxPic);
        intent.putExtra("type", "send");
        this.startActivityForResult(intent, PHOTO_CHOOSE_REQUEST);
    }
    
    /**
     * Set by takePhoto before the camera starts and read when its result arrives, so it must keep
     * its value across that round trip.
     */
    private String photoPath;
    
    /**
     * Needs mounted external storage; it creates the image folder and passes the target file to
     * the camera as EXTRA_OUTPUT, showing a toast if anything throws.
     */
    private void takePhoto()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try
            {
                
                File imageDir = new File(AppConfig.IMAGE_DIR);
                if (!imageDir.exists())
                    imageDir.mkdirs();
                photoPath = AppConfig.IMAGE_DIR + createPhotoFileName() + ".jgp";
                Log.d(TAG, "pic file path:" + photoPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        photoPath)));
                startActivityForResult(intent, IMAGE_CAPTURE_REQUEST);
            } catch (Exception e)
            {
                ToastUtil.showToast(this, getResources().getString(R.string.start_camera_failed) + e.toString());
            }
            
        } else
        {
            ToastUtil.showToast(this, getResources().getString(R.string.sd_no_exist));
        }
    }
    
    /**
     * Gives an underscore, an 8-digit date, an underscore and a 6-digit time to the second, taken
     * from the current clock.
     */
    private String createPhotoFileName()
    {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }
    
    /**
     * Sends each non-empty path as its own image message, using a copy made by
     * BitmapUtils.compressImage with 560 and 2400, and then clears the caller's list; other
     * element types are ignored.
     */
    private void sendImages(List<String> paths, TIMElemType elemtype)
    {
        try
        {
            if (elemtype == TIMElemType.Image)
            {
                for (String path : paths)
                {
                    if (path == null || path.length() == 0)
                    {
                        continue;
                    }
                  TIMMessage msg = new TIMMessage();
                  TIMImageElem elem = new TIMImageElem();
                    elem.setLevel(imageLevel);
                    elem.setPath(BitmapUtils.compressImage(
                            this,
                            path,
                            560,
                            2400));
                    if (msg.addElement(elem) != 0)
                    {
                        Log.e(TAG, "add image element error");
                        continue;
                    } else
                    {
                        sendMessage(msg);
                    }
                }
                paths.clear();
            }
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "ready send rich msg:" + elemtype);
    }
    
    /**
     * No request is made when userId is empty or "0"; the result returns under REQUEST_CAMERA and
     * may trigger a pending follow.
     */
    public void requestOtherUserInfo(boolean isRefresh)
    {
        if (!TextUtils.isEmpty(userId) && !userId.equals("0"))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ChatNewActivity.PARAM_TO_USER_ID, userId);
            map.put("api", "user.getotheruserinfo");
            chatPresenter.getOtherUserInfo(REQUEST_CAMERA, map, isRefresh);
        }
    }
    
    /**
     * Reads the whole file into memory after dropping an empty path or an empty file. Only the
     * sound branch uses these bytes; the image branch sends a compressed copy by path. The
     * analytics event fires only after the element was added.
     */
    private void sendMediaFile(String path, TIMElemType elemtype)
    {
        if (path.length() == 0)
        {
            return;
        }
        File file = new File(path);
        Log.d(TAG, "file len:" + file.length());
        if (file.length() == 0)
        {
            Log.e(TAG, "file empty!");
            return;
        }
        byte[] datas = new byte[(int)file.length()];
        DataInputStream dis;
        try
        {
            dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(datas);
            dis.close();
            
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        } catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        
      TIMMessage msg = new TIMMessage();
        try
        {
            HashMap<String, String> map = new HashMap<String, String>();
            if (elemtype == TIMElemType.Image)
            {
               map.put("type", "message_chatSendImage");
               TIMImageElem elem = new TIMImageElem();
                Log.d(TAG, "pic level:" + imageLevel);
                elem.setLevel(imageLevel);
                elem.setPath(BitmapUtils.compressImage(
                        this,
                        path,
                        560,
                        2400));
                
                if (msg.addElement(elem) != 0)
                {
                    Log.e(TAG, "add image element error");
                    return;
                }
                
            } else if (elemtype == TIMElemType.Sound)
            {
                  map.put("type", "message_chatSendAudio");
                  TIMSoundElem elem = new TIMSoundElem();
                elem.setData(datas);
                // recordDuration holds whole seconds here, as left by stopRecord; it is capped at
                // the 60 s recording limit.
                if (recordDuration < 60)
                {
                    elem.setDuration(recordDuration);
                } else
                {
                    elem.setDuration(60);
                }
                android.util.Log.d("TAG", "sound  size:" + datas.length);
                if (msg.addElement(elem) != 0)
                {
                    Log.e(TAG, "add sound element error");
                    return;
                }
            }
            MobclickAgent.onEvent(this, "message_chatSendMsg", map);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "ready send rich msg:" + elemtype);
        sendMessage(msg);
        
    }
    
    /**
     * Non-null only from startRecord until stopRecord or cancelRecord, which release it and set it
     * back to null.
     */
    private MediaRecorder mediaRecorder = null;
    
    /**
     * Holds the start time in milliseconds while recording; after a successful stopRecord it holds
     * the elapsed whole seconds that sendMediaFile reads.
     */
    private long recordDuration;
    
    /**
     * Prepares a microphone recorder writing AMR-NB audio in a 3GP container to recordFile, notes
     * the start time and starts it. The calls follow the order MediaRecorder requires: source,
     * format, output and encoder, then prepare and start. An error while recording stops it and
     * shows the error code; exceptions during setup are only logged.
     */
    private void startRecord()
    {
        try
        {
            String basePathName = getFilesDir().getAbsolutePath();
            File basePath = new File(basePathName);
            if (!basePath.exists())
            {
                basePath.mkdirs();
            }
            recordFile = new File(basePathName + RECORD_FILE_NAME);
            // stopRecord and cancelRecord set the recorder to null, so each new press normally
            // builds and prepares a fresh one.
            if (mediaRecorder == null)
            {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.prepare();
            }
            recordDuration = System.currentTimeMillis();
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
            {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1)
                {
                    stopRecord();
                    ToastUtil.showToast(ChatNewActivity.this, getResources().getString(R.string.record_error) + i);
                }
            });
            mediaRecorder.start();
            // The indicator gets the live recorder so it can follow the recording while the bar is
            // held.
            recordingIndicator.setRecorder(mediaRecorder);
        } catch (IOException e)
        {
            Log.e(TAG, "start record error" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e)
        {
            Log.e(TAG, "start record error2" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Stops and releases the recorder without sending anything; the exception MediaRecorder.stop
     * can throw, for example when it is stopped right after starting, is logged and ignored.
     */
    private void cancelRecord()
    {
        if (mediaRecorder != null)
        {
            mediaRecorder.setOnErrorListener(null);
            try
            {
                mediaRecorder.stop();
            } catch (Exception e)
            {
                Log.e(TAG, "stop Record Exception:" + e.getMessage());
            }
            // a stopped recorder cannot be started again
            mediaRecorder.release();
            mediaRecorder = null;
            
        }
        
    }
    
    /**
     * Returns true only when the recorder stopped cleanly after at least 1000 ms, converting the
     * duration to whole seconds: 850 ms shows a too-short toast and returns false, 2300 ms leaves
     * 2. It also returns false when nothing is recording.
     */
    private boolean stopRecord()
    {
        if (mediaRecorder != null)
        {
            mediaRecorder.setOnErrorListener(null);
            try
            {
                mediaRecorder.stop();
            } catch (Exception e)
            {
                Log.e(TAG, "stop Record Exception:" + e.getMessage());
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
            mediaRecorder.release();
            mediaRecorder = null;
            recordDuration = System.currentTimeMillis() - recordDuration;
            if (recordDuration < 1000)
            {
                ToastUtil.showToast(this, getResources().getString(R.string.record_time_short));
                return false;
            } else
            {
                Log.d(TAG, "time:" + SystemClock.elapsedRealtime());
                recordDuration = recordDuration / 1000;
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * Set when recording starts and cleared once sent; a non-null value is what lets the timeout
     * or release path send a clip.
     */
    private File recordFile;
    
    private int emojiPageIndex = 0;
    
    /**
     * Cleared when a later page comes back shorter than pageSize; after that the scroll listener
     * stops loading older pages.
     */
    private boolean hasMoreMessages = true;
    
    /**
     * True from the moment a load-more starts until its callback runs, which blocks overlapping
     * page requests.
     */
    private boolean loadingMore = false;
    
    /**
     * Leaving the screen cancels a pending follow, stops voice playback by clicking the playing
     * row again, and marks the conversation read up to the newest row's message.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        waitingAttention = false;
        if (messageAdapter != null && messageAdapter.isPlaying && messageAdapter.playingView != null)
        {
            messageAdapter.playingView.performClick();
        }
        
        if (conversation != null && conversation != null && messages != null)
        {
            int size = messages.size();
            if (size > 0)
            {
                MessageInfo info = messages.get((size - 1));
                if (info != null)
                {
                    conversation.setReadMessage(info.getMessage());
                }
            }
            
        }
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        TIMHelper.getInstance().refresh();
    }
    
    /**
     * The listener and receiver are removed before super.onDestroy so that neither calls back into
     * this finished activity.
     */
    @Override
    public void onDestroy()
    {
        TIMManager.getInstance().removeMessageListener(messageListener);
        if (connectionReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public void onStart(int requestCode)
    {
        
    }
    
    /**
     * Ignores results while finishing or when null, and dispatches on request code; any exception,
     * including a failed cast, is swallowed.
     */
    @Override
    public void onSuccess(int requestCode, BaseBean result)
    {
        if (isFinishing() || result == null)
        {
            return;
        }
        try
        {
            switch (requestCode)
            {
                case  REQUEST_USER_INFO:
                  BooleanBean bean = (BooleanBean)result;
                    // A confirmed follow hides the bar and posts a chat notice built from the
                    // local nickname and one of two strings, the choice depending on whether the
                    // peer already follows back; no notice is sent without a nickname.
                    if (bean != null && bean.isData())
                    {
                        isAttent = true;
                        updateAttentionView();
                        String self = "";
                        if (AppContext.getInstance() != null && AppContext.getInstance().getUserManager() != null
                                && AppContext.getInstance().getUserManager().getMasterUser() != null)
                        {
                            self = AppContext.getInstance().getUserManager().getMasterUser().getNickname();
                        }
                        if (!TextUtils.isEmpty(self))
                        {
                            if (isAttentedMe)
                            {
                                this.sendText(self + getResources().getString(R.string.friend_attention_msg));
                            } else
                            {
                                this.sendText(self + getResources().getString(R.string.attention_msg));
                            }
                        }
                    }
                    break;
                case REQUEST_CAMERA:
                  // userMaster is replaced even when the response has no data, but the screen is
                  // refreshed only for a non-null profile; a pending follow is sent either way.
                  userMaster = ((UserBean)result).getData();
                    if (userMaster != null)
                    {
                        refreshUserInfo();
                    }
                    if (waitingAttention)
                    {
                        sendAttention();
                        waitingAttention = false;
                    }
                    break;
                case 102:
                  IMRegisterBean imRegister = (IMRegisterBean)result;
                    if (imRegister != null)
                    {
                        if (imRegister.getData() != null)
                        {
                            // The server's im_id replaces the one from the intent and the
                            // conversation is rebuilt for it; the rows are not reloaded here.
                            imId = imRegister.getData().getIm_id();
                            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, imId);
                        }
                    }
                    break;
            }
        } catch (Exception e)
        {
            
        }
        
    }
    
    /**
     * Failed requests are dropped without any message to the user.
     */
    @Override
    public void onError(VolleyError error, int requestCode)
    {
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode, Params params)
    {
        // Goes through sendMessage, which adds a profile element only if the stored message has
        // fewer than two elements.
        sendMessage(resendMessage);
    }
    
    @Override
    public void onNegativeButtonClicked(int requestCode, Params params)
    {
        
    }
    
    @Override
    public void onNeutralButtonClicked(int requestCode, Params params)
    {
        
    }
}
