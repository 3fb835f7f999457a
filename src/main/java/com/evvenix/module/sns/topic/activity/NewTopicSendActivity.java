/*
 * Lets the user compose a text post with up to nine images for a game circle, then sends it
 * through TopicDao in two stages. When the send menu item passes its checks, each selected image
 * is uploaded in turn under request code 101, and each returned attachment id is stored in
 * mImageUploadHelper. Once no image position is left, sendTopic posts the text and the collected
 * ids under request code 100. The mIsSending flag, SendTimeLimitHelper and the loading dialog hold
 * the in-flight state; every failure path runs through resetSendingStatus or the dialog's cancel
 * listener to undo them. A global layout listener tracks whether the soft keyboard is up so that
 * the emoji button, Back and Home can switch between the keyboard, the emoji panel and leaving the
 * screen.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.ImageUploadHelper;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.callback.ToolBarImageClickListener;
import com.evvenix.module.sns.topic.utils.TopicLayoutUtils;
import com.evvenix.module.sns.topic.widget.HorizontalImageChooseContainer;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NewTopicSendActivity extends BaseActivity implements View.OnClickListener, ImageUploadHelper.ImageUploadListener,
    ToolBarImageClickListener, ResponseListener, DialogCallback {

  public static String TAG = "NewTopicSendActivity";
  public static String TOPIC_TITLE = "topic_title";
  public static String TOPIC_GAME = "topic_game";
  public static String TOPIC_GAME_ALIAS = "topic_game_alias";
  public static int OPEN_HOT_TOPIC = 115;
  protected ImageUploadHelper mImageUploadHelper;
  private TextView mTopicTitle;
  private TextView mSendTitile;
  private EditText mEditView;
  private ToolBarLayout mToolBarLayout;
  private ImageButton emoticonBtn;// toolbar中的表情按钮
  private TopicDao topicDao;
  private LoadingDialog mLoadingProgressUtil;
  private String mGame;
  private String mGameAlias;
  private String mFixedTopic;
  /**
   * Set before the first request and cleared on every result or failure; the send action is
   * refused while it is true, so a second tap cannot start a parallel upload chain.
   */
  private boolean mIsSending = false;
  private RelativeLayout mMainView;
  private HorizontalImageChooseContainer imgContainer;
  private View rootView;
  /**
   * Negative means not loaded yet; the first ACTION_UP on the edit box reads the dimension once
   * and keeps it.
   */
  private int offsetDistence = -1;


  private ScrollView scrollView;
  private RelativeLayout bottomMenu;
  // 判断键盘是否打开显示
  private boolean show_keybroad = true;
  /**
   * Half of the root view height, recomputed on every layout pass and used as the threshold for
   * deciding that the bottom menu was pushed up by the keyboard.
   */
  private int compare_height = 0;
  private int actionBarHeight;

  /**
   * Runs when the user cancels the loading dialog: it drops the pending TopicDao requests tagged
   * with TAG and rolls back the uploaded ids, the send timer and the sending flag, so the next
   * send starts from an empty state.
   */
  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      // 取消请求
      topicDao.cancelRequest(TAG);
      // 将未上传成功的图片信息清空
      mImageUploadHelper.clearUploadIds();
      // 回退用户回复间隔时间
      SendTimeLimitHelper.getInstance().resetLimitTime(0);
      mIsSending = false;
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_topic);

    rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);// 这个是根Layout
    // Only registers the listener here; it first fires at layout time, after bottomMenu is found
    // further down, so its use of bottomMenu does not see null.
    setListenerToRootView();// 设置软键盘监听事件

    topicDao = new TopicDao(this);
    topicDao.setListener(this);

    setActionBar();
    mActionBar.setTitle(getString(R.string.send_feeds));
    mImageUploadHelper = new ImageUploadHelper(this, this);
    emoticonBtn = (ImageButton) findViewById(R.id.menu_emoticon);
    mMainView = (RelativeLayout) findViewById(R.id.container);

    emoticonBtn.setOnClickListener(this);

    mTopicTitle = (TextView) findViewById(R.id.fixed_topic);
    mSendTitile = (TextView) findViewById(R.id.tv_send_desc);
    bottomMenu = (RelativeLayout) findViewById(R.id.ll_bottom_menu);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    // Returns false on every event, so the ScrollView still scrolls and this listener only watches
    // the drag to close the keyboard.
    scrollView.setOnTouchListener(new View.OnTouchListener() {
      private float mLastTouchX;
      private float mLastTouchY;
      public int mActivePointerId;

      public boolean onTouch(View v, MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
        case MotionEvent.ACTION_DOWN:
          final int pointerIndex = MotionEventCompat.getActionIndex(ev);
          final float x = MotionEventCompat.getX(ev, pointerIndex);
          final float y = MotionEventCompat.getY(ev, pointerIndex);

          // 记录触摸点坐标
          mLastTouchX = x;
          mLastTouchY = y;
          // 记录触摸点ID，后面的操作需要用到
          mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
          break;

        case MotionEvent.ACTION_MOVE: {
          // 根据ID查看相关联的坐标
          final int pointerIndex2 = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
          final float x2 = MotionEventCompat.getX(ev, pointerIndex2);
          final float y2 = MotionEventCompat.getY(ev, pointerIndex2);

          // 两次坐标的偏移量
          final float dx = x2 - mLastTouchX;
          // A downward move of more than 20 pixels since the previous move event hides the soft
          // keyboard; upward or sideways drags leave it open.
          if ((y2 - mLastTouchY) > 20) {
            InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);

          }

          // Remember this touch position for the next move event
          mLastTouchX = x2;
          mLastTouchY = y2;
          break;
        }

        case MotionEvent.ACTION_UP:
          // 重置触摸点ID，同时把坐标清零
          mActivePointerId = 0;
          mLastTouchX = 0;
          mLastTouchY = 0;

          break;
        }
        return false;
      }
    });
    if (getIntent() != null) {
      mGame = getIntent().getStringExtra(TOPIC_GAME);
      mGameAlias = getIntent().getStringExtra(TOPIC_GAME_ALIAS);
      mFixedTopic = getIntent().getStringExtra(TOPIC_TITLE);
      if (!TextUtils.isEmpty(mFixedTopic)) {
        mTopicTitle.setText(mFixedTopic);
        mSendTitile.setText("发送到" + mGame + "圈子[" + mFixedTopic + "]");
        // The topic is displayed bare but stored wrapped in hashes; for example "abc" becomes
        // "#abc#", which sendTopic places in front of the typed text.
        mFixedTopic = "#" + mFixedTopic + "#";
      } else {
        mTopicTitle.setVisibility(View.GONE);
        mSendTitile.setText("发送到" + mGame + "圈子");
      }
    }

    mEditView = (EditText) findViewById(R.id.content);

    mEditView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (offsetDistence < 0) {
            offsetDistence = getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height_over);
          }

          final float touchY = MotionEventCompat.getY(event, MotionEventCompat.getActionIndex(event));
          // Waits 280 ms so that the keyboard has had time to open and move the bottom menu before
          // its position is read.
          scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
              int[] location = new int[2];
              bottomMenu.getLocationInWindow(location);
              int y1 = location[1];

              // A positive difference means the touch point lies below the bottom menu's window y,
              // so the content is scrolled up by offsetDistence to keep it visible.
              int y = (int) (touchY - y1);

              if (y > 0) {
                scrollView.smoothScrollBy(0, offsetDistence);
              }
            }
          }, 280);

        }
        return false;
      }
    });

    imgContainer = (HorizontalImageChooseContainer) findViewById(R.id.image_container);
    mToolBarLayout = (ToolBarLayout) findViewById(R.id.smiley_picker);
    // The limit of nine images is set on the toolbar, which does the picking.
    mToolBarLayout.setMaxPic(9); // 设置最大选择图片数量
    mToolBarLayout.setEditText(this, (LinearLayout) findViewById(R.id.root_layout), mEditView);

    mEditView.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Read before any change so the cursor can be put back near where it was after the text is
        // rewritten.
        int pos = mEditView.getSelectionEnd();

        String str = s.toString();

        try {
          if (str.contains("\ufffc")) {
            // 去掉代表表情图片的特殊字符
            String newstr = str.replace("\ufffc", "");
            mEditView.setText(newstr);
            int p = Math.min(pos, newstr.length());
            mEditView.setSelection(p);

          } else if (AppConfig.MAX_IMAGE_WIDTH < str.length()) {
            String newstr = str.substring(0, AppConfig.MAX_IMAGE_WIDTH);
            mEditView.setText(newstr);
            int p = Math.min(pos, AppConfig.MAX_IMAGE_WIDTH);
            mEditView.setSelection(p);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    mEditView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
      }
    });
    KeyboardUtils.showKeyboard(mEditView);
    mEditView.requestFocus();
    mEditView.setFocusable(true);
  }

  /**
   * 获得状态栏的高度
   */
  private int getStatusBarHeight(){
    Rect rect=new Rect();
    // The top of the window's visible frame is the height taken by the status bar.
    this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    Log.d("debug_tag", "status bar height:"+rect.top);
    return rect.top;
  }

  /**
   * 获取当前界面的根Layout，并设置监听。
   * 这里根据底部菜单的位置判断是否有键盘弹出或隐藏
   */
  private void setListenerToRootView() {
    Log.e("height_com", "com.." + compare_height);

    final TypedValue tv = new TypedValue();

    // If the theme has no actionBarSize attribute, actionBarHeight stays 0.
    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }


    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        compare_height = rootView.getRootView().getHeight() / 2;

        int[] location = new int[2];

        bottomMenu.getLocationOnScreen(location);

        int y1 = location[1];

        Log.e("height_com", "y1.." + y1 + "...com.." + compare_height);


        // Example: a root height of 1920 gives a threshold of 960; a bottom menu at y = 900 gives
        // 680, so the menu counts as pushed up. show_keybroad ends up true only when the menu is
        // up and the emoji toolbar is hidden, that is when the keyboard itself is open.
        if ((y1 - 220) <= compare_height) {
          if (mToolBarLayout.isHiden()) {
            show_keybroad = true;
            emoticonBtn.setImageResource(R.drawable.bg_topic_toolbar_face);
          } else {
            show_keybroad = false;
            emoticonBtn.setImageResource(R.drawable.keyboardicon_d);
          }

        } else {
          Log.e("keyboard", "keyboard is hidden..." + mToolBarLayout.isHiden());
          show_keybroad = false;
          emoticonBtn.setImageResource(R.drawable.keyboardicon_d);
        }

      }
    });

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.actionbar_menu_send, menu);
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    final int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // When neither the keyboard nor the toolbar is up, Home asks before leaving; otherwise the
      // first press only closes whichever of them is open.
      if (!(show_keybroad || (mToolBarLayout.isShown()))) {
        showEditAttention();
      } else {
        InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        TopicLayoutUtils.hideToolBar(this, mToolBarLayout, mMainView, mEditView, false);

      }
    } else if (itemId == R.id.menu_send) {
      // A post needs text or at least one compressed image; empty text with an image is allowed.
      if (TextUtils.isEmpty(mEditView.getText().toString()) && mImageUploadHelper.getCompressedImages().isEmpty()) {
        ToastUtil.showToast(NewTopicSendActivity.this, getString(R.string.content_cant_empty));
      } else if (!NetworkUtil.isNetworkAvailable(NewTopicSendActivity.this)) {
        NetworkUtil.checkNetwork(NewTopicSendActivity.this);
      } else if (SendTimeLimitHelper.getInstance().isSendTopicEnable() && !mIsSending) {

        InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        TopicLayoutUtils.hideToolBar(NewTopicSendActivity.this, mToolBarLayout, mMainView, mEditView, false);
        // 开始计时
        SendTimeLimitHelper.getInstance().countdownLimitTime(0);
        showLoading();
        mIsSending = true;
        // A non-negative position starts the image upload chain, and sendTopic then runs from
        // onSuccess after the last upload; with no image to upload the text is sent straight away.
        int pos = mImageUploadHelper.getFirstValidUrlPos();
        if (pos >= 0) {
          queueUploadImage(pos);
        } else {
          sendTopic();
        }
      } else {
        ToastUtil.showToast(NewTopicSendActivity.this, getString(R.string.comment_too_often));
      }
    } else {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  /**
   * With nothing typed and no image the activity simply closes; otherwise a dialog with request
   * code 1004 asks first, and onPositiveButtonClicked finishes on confirm.
   */
  public void showEditAttention() {
    if (TextUtils.isEmpty(mEditView.getText().toString()) && mImageUploadHelper.getCompressedImages().isEmpty()) {
      finish();
    } else {
      SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
          .setTitle(R.string.dialog_tip_title)
          .setMessage(R.string.cancel_send_attention)
          .setPositiveButtonText(R.string.cancel_edit)
          .setNegativeButtonText(R.string.negative_button)
          .setRequestCode(1004)
          .setTag("")
          .show();
    }
  }

  /**
   * Creates the dialog on first use and reuses it afterwards, setting the cancel listener again on
   * each show.
   */
  private void showLoading() {
    if (mLoadingProgressUtil == null) {
      mLoadingProgressUtil = new LoadingDialog(this);
    }
    mLoadingProgressUtil.show(getString(R.string.sending));
    mLoadingProgressUtil.setOnCancelListener(cancelListener);
  }

  private void hideLoading() {
    if (mLoadingProgressUtil != null) {
      mLoadingProgressUtil.dismiss();
    }
  }

  private void queueUploadImage(int position) {
    try {
      File upload_file = mImageUploadHelper.getImageFile(position);
      // A missing image file stops the whole send, rolling back ids already uploaded in this round
      // rather than skipping just that image.
      if (upload_file == null || !upload_file.exists()) {
        resetSendingStatus();
      } else {
        int imageCnt = mImageUploadHelper.getCompressedImages().size();

        HashMap<String, String> uploadParams = new HashMap<String, String>();

        // The attachment type sent is "8" when exactly one compressed image is present and "9"
        // otherwise.
        if (imageCnt == 1) {
          uploadParams.put("params[attachment_type]", "8");
        } else {
          uploadParams.put("params[attachment_type]", "9");
        }

        uploadParams.put("params[game]", mGameAlias);

        // Tagged with TAG so that the cancel listener can cancel it; the reply comes back to
        // onSuccess or onError with code 101.
        topicDao.upLoadImageNew(101, upload_file, uploadParams, TAG);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void sendTopic() {
    String content = "";
    if (!TextUtils.isEmpty(mFixedTopic))
      content += mFixedTopic;
    content += mEditView.getText().toString();

    // Insertion order puts game first, then content, then imageIds[0] to imageIds[n-1] in the
    // order the attachment ids were collected.
    LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
    hashMap.put("params[game]", mGameAlias);
    hashMap.put("params[content]", content);

    for (int i = 0; i < mImageUploadHelper.getUploadIdSize(); i++) {
      hashMap.put("params[imageIds][" + i + "]", mImageUploadHelper.getUploadId(i));
    }
    topicDao.sendTopic(hashMap, 100);
  }

  @Override
  public void onClick(View v) {

    NBSEventTraceEngine.onClickEventEnter(v, this);
    if (v.getId() == R.id.menu_emoticon) {
      // Keyboard open and panel hidden: switch to the emoji panel. Otherwise, if both are hidden,
      // open the keyboard on the edit box; if the panel is showing, hide it and request the
      // keyboard.
      if (show_keybroad) {
        emoticonBtn.setSelected(true);

        mToolBarLayout.showEmojiLayout();
        TopicLayoutUtils.showToolBar(NewTopicSendActivity.this, mToolBarLayout, mMainView, KeyboardUtils.isKeyboardShown(NewTopicSendActivity.this));
      } else {
        if (mToolBarLayout.isHiden()) {// 键盘、表情都隐藏
          mEditView.performClick();
          KeyboardUtils.showKeyboard(mEditView);

          mEditView.requestFocus();
          mEditView.setFocusable(true);
        } else {// 表情面板显示中
          TopicLayoutUtils.hideToolBar(NewTopicSendActivity.this, mToolBarLayout, mMainView, mEditView, true);
          mToolBarLayout.hiddenEmojiLayout();
          InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
          imm.showSoftInputFromInputMethod(scrollView.getWindowToken(), 0);
        }
      }
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  @Override
  public void onBackPressed() {
    // Back clears the emoji button's selected state first, then behaves like the Home item: close
    // the keyboard or toolbar, or ask before leaving.
    emoticonBtn.setSelected(false);
    if (!(show_keybroad || (mToolBarLayout.isShown()))) {
      showEditAttention();
    } else {
      InputMethodManager imm = (InputMethodManager) NewTopicSendActivity.this.getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
      TopicLayoutUtils.hideToolBar(this, mToolBarLayout, mMainView, mEditView, false);

    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data != null && resultCode == RESULT_OK) {
      switch (requestCode) {
      // The image picker's result replaces the helper's image list with the paths in
      // "image_path_array"; results without data or with another code are ignored.
      case 19999:
        ArrayList<String> images = data.getStringArrayListExtra("image_path_array");
        if (images != null) {
          mImageUploadHelper.updateImageList(images);
        }
        break;
      }
    }
  }

  @Override
  public void onSuccess(int requestCode, BaseBean result) {
    // A null result is treated like a network error and rolls back the whole send.
    if (result == null) {
      resetSendingStatus();
    } else {
      switch (requestCode) {
      case 100:
        mIsSending = false;
        // Only the code string "200" counts as success; on any other code the uploaded ids and the
        // send timer are rolled back and the screen stays open so the user can retry.
        if (!result.getCode().equals("200")) {
          hideLoading();
          SendTimeLimitHelper.getInstance().resetLimitTime(0); // 如果发送失败，重置用户的回复间隔时间
          mImageUploadHelper.clearUploadIds();
        } else {
          TopicLayoutUtils.hideToolBar(this, mToolBarLayout, mMainView, mEditView, false);
          // Closes the screen with result code 200 and an empty bundle before hiding the loading
          // dialog and showing the success toast.
          ActivityLauncher.finishActivity(NewTopicSendActivity.this, 200, new Bundle());
          hideLoading();
          ToastUtil.showToast(NewTopicSendActivity.this, getString(R.string.comment_send_success));
        }
        break;
      case 101:
        mIsSending = false;
        if (!result.getCode().equals("200")) {
          hideLoading();
          SendTimeLimitHelper.getInstance().resetLimitTime(0); // 如果发送失败，重置用户的回复间隔时间
          mImageUploadHelper.clearUploadIds();
        } else {
          if (result != null) {
            UpLoadPicBean newAtta = (UpLoadPicBean) result;
            if (newAtta != null && newAtta.getData() != null) {
              // Each upload's attachment id is appended, so ids follow upload order, which
              // sendTopic uses for the imageIds indexes.
              mImageUploadHelper.addUploadId(newAtta.getData().getAttachment_id());
            }
          }

          // Re-reads the helper's current position after each upload; the chain keeps uploading
          // while it is non-negative and posts the text once it turns negative.
          int pos = mImageUploadHelper.getCurrPos();
          if (pos >= 0) {
            queueUploadImage(pos);
          } else {
            sendTopic();
          }
        }
        break;
      }
    }
  }

  @Override
  public void onStart(int requestCode) {

  }

  @Override
  public void onError(VolleyError error, int requestCode) {
    // Any transport error on either stage, upload or post, aborts the whole send.
    resetSendingStatus();
  }

  /**
   * Shared rollback for every failure path: after it, a new send starts with no ids, an unlocked
   * timer and no loading dialog.
   */
  private void resetSendingStatus() {
    SendTimeLimitHelper.getInstance().resetLimitTime(0); // 如果发送失败，重置用户的回复间隔时间
    hideLoading();
    mImageUploadHelper.clearUploadIds();  // 移除已经上传成功的图片Id
    mIsSending = false;
  }

  @Override
  public void onDelImageCountClick(ArrayList<String> data) { // 移除图片
    if (data != null) {
      mImageUploadHelper.updateImageList(data);
    }
  }

  @Override
  public void onPositiveButtonClicked(int requestCode, Params params) {
    // Only the leave-editing dialog (1004) acts on the positive button; other codes do nothing.
    switch (requestCode) {
      case 1004:
        finish();
        break;
    }
  }

  @Override
  public void onNegativeButtonClicked(int requestCode, Params params) {

  }

  @Override
  public void onNeutralButtonClicked(int requestCode, Params params) {

  }

  @Override
  public void onDestroy() {
    //清空拍照的缓存
    PhotoChooseActivity.deleteCacheFile();
    super.onDestroy();
  }

  @Override
  public void onCompressingFinished(List<String> chosenImages, boolean allChosedPicsSuucess) {
    imgContainer.updateImages(chosenImages, this);
    if (!allChosedPicsSuucess) {
      ToastUtil.showToast(this, "部分图片压缩失败");
    }
  }
}
