/*
 * Binds a list of chat messages to four row layouts: text or SNS tip, image, and voice, each in a
 * right-hand and a left-hand variant. Whether a row goes right or left depends on
 * MessageInfo.isRead(), and getItemViewType and createItemView agree on that choice so recycled
 * rows always match their layout. getView fills the shared parts (avatar, time separator, send
 * status) and then passes the row to a bind method for its element type. Voice playback shares one
 * static MediaPlayer, the playingImageView/animationDrawable pair, isPlaying, and readStatusMap
 * across all rows. stopPlayback, playVoice and the completion listener keep these fields in step.
 */
package com.evvenix.module.sns.tim.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.AppConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.tim.Activity.DisplayLocalImage;
import com.evvenix.module.sns.tim.message.EmojiManager;
import com.evvenix.module.sns.tim.message.MessageInfo;
import com.evvenix.module.sns.tim.message.MessageTimeUtils;
import com.evvenix.module.sns.tim.soundcache.SoundManager;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgListAdapter extends BaseAdapter {

    /**
     * Must exceed the largest type returned by getItemViewType. The values used are 0–3, 6 and 7,
     * so 9 leaves room for all of them.
     */
    private static final int VIEW_TYPE_COUNT = 9;

    // 发送文字
    public static final int TYPE_TEXT_RIGHT = 0;// 自己发送文字
    public static final int TYPE_TEXT_LEFT = 1;// 对方发送文字
    // 发送图片
    public static final int TYPE_IMAGE_RIGHT = 2;
    public static final int TYPE_IMAGE_LEFT = 3;
    public static final int TYPE_VOICE_RIGHT = 6;
    public static final int TYPE_VOICE_LEFT = 7;

    /**
     * Placed in the path list sent to DisplayLocalImage, in place of a file path, when the
     * original image cannot be fetched.
     */
    public static final String FAILED_MARK = "failed";
    private static String TAG = ChatMsgListAdapter.class.getSimpleName();

    /**
     * Static, so every adapter instance shares one player. It is null whenever nothing is playing,
     * because every stop path releases it and then clears it.
     */
    public static MediaPlayer mediaPlayer = null;
    public ChatActionListener listener;

    private List<MessageInfo> messages = null;
    private Context context;
    private Map<String, String> userAvatars;
    private LayoutInflater inflater;
    /**
     * Maps a message id to true for the voice message whose audio was last loaded for playback.
     * bindSoundMessage unboxes the value for every voice message, so each voice message id needs
     * an entry here.
     */
    private HashMap<String, Boolean> readStatusMap;
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Rewritten on each image click. The download callback uses its own final copy, savePath, so a
     * later click cannot change where an earlier download is written.
     */
    private String currentFilePath;

    /**
     * Sizes are converted from dp to pixels here, so the static size limits follow the density of
     * the most recently built adapter.
     */
    public ChatMsgListAdapter(Context context, List<MessageInfo> messages,
                              Map<String, String> userAvatars, ChatActionListener listener, HashMap<String, Boolean> readStatusMap) {
        this.messages = messages;
        this.context = context;
        // The context must be an Activity. It is used later to show the progress dialog and to
        // start the image viewer.
        this.activity = (Activity) context;
        this.userAvatars = userAvatars;
        this.listener = listener;
        this.readStatusMap = readStatusMap;
        inflater = LayoutInflater.from(context);
        maxImageHeight = DensityUtils.dip2px(context, 160);
        maxImageWidth = DensityUtils.dip2px(context, 125);
        // Both operands are int pixel sizes, so the quotient is a whole number before it is
        // stored. For example, at 2x density 320 / 250 yields 1.0.
        aspectRatioThreshold = maxImageHeight / maxImageWidth;
        minImageHeight = DensityUtils.dip2px(context, 50);
        minImageWidth = DensityUtils.dip2px(context, 50);
    }

    /**
     * Static, and overwritten by every constructor call; fitImageSize and setDefaultImageSize read
     * them.
     */
    private static int maxImageHeight;
    private static int maxImageWidth;
    private static int minImageHeight;
    private static int minImageWidth;
    private static float aspectRatioThreshold;

    /**
     * Shows the view at the maximum box size. Any exception, such as missing layout params, is
     * printed and ignored.
     */
    private static void setDefaultImageSize(ImageView image) {
        try {
            image.setVisibility(View.VISIBLE);
            image.getLayoutParams().width = maxImageWidth;
            image.getLayoutParams().height = maxImageHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales to keep the bitmap's height/width ratio, clamping the side that dominates. At 2x
     * density the box is 250x320 with a 100 minimum and a threshold of 1. A 400x800 bitmap has
     * ratio 2, so height = 320 and width = 320/2 = 160. An 800x400 bitmap has ratio 0.5, so width
     * = 250 and height = 125.
     */
    private static void fitImageSize(ImageView image, Bitmap bitmap) {
        try {
            int bitmapWidth;
            int bitmapHeight;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            float currentAspectRatio = (float) bitmapHeight / bitmapWidth;

            int resultWidth;
            int resultHeight;
            if (currentAspectRatio > aspectRatioThreshold) {
                resultHeight = Math.min(maxImageHeight, bitmapHeight);
                resultHeight = Math.max(minImageHeight, resultHeight);
                resultWidth = (int) (resultHeight / currentAspectRatio);
            } else {
                resultWidth = Math.min(maxImageWidth, bitmapWidth);
                resultWidth = Math.max(minImageWidth, resultWidth);
                resultHeight = (int) (resultWidth * currentAspectRatio);
            }
            image.getLayoutParams().width = resultWidth;
            image.getLayoutParams().height = resultHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Text and SNS tips share the text layouts. For each kind, isRead() true selects the
     * right-hand type and false the left-hand type.
     */
    @Override
    public int getItemViewType(int position) {
        MessageInfo msg = messages.get(position);

        if (msg.getElem().getType() == TIMElemType.Text || msg.getElem().getType() == TIMElemType.SNSTips) {
            return msg.isRead() ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
        } else if (msg.getElem().getType() == TIMElemType.Image) {
            return msg.isRead() ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
        } else if (msg.getElem().getType() == TIMElemType.Sound) {
            return msg.isRead() ? TYPE_VOICE_RIGHT : TYPE_VOICE_LEFT;
        }
        // Other element types get -1, the value AdapterView treats as "ignore", so those rows are
        // not recycled. createItemView then falls back to the right-hand text layout.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Inflated with a null parent, so no parent layout params are applied to the root.
     */
    private View createItemView(int position) {
        View convertView;
        switch (getItemViewType(position)) {
            case TYPE_TEXT_LEFT:
                convertView = inflater.inflate(R.layout.chat_item_text_left, null);
                break;
            case TYPE_TEXT_RIGHT:
                convertView = inflater.inflate(R.layout.chat_item_text_right, null);
                break;
            case TYPE_IMAGE_LEFT:
                convertView = inflater.inflate(R.layout.chat_item_pic_left, null);
                break;
            case TYPE_IMAGE_RIGHT:
                convertView = inflater.inflate(R.layout.chat_item_pic_right, null);
                break;
            case TYPE_VOICE_LEFT:
                convertView = inflater.inflate(R.layout.chat_item_ptt_left, null);
                break;
            case TYPE_VOICE_RIGHT:
                convertView = inflater.inflate(R.layout.chat_item_ptt_right, null);
                break;
            default:
                convertView = inflater.inflate(R.layout.chat_item_text_right, null);
                break;
        }
        return convertView;
    }

    /**
     * A recycled convertView always has the same type as the new position, so its tagged
     * ChatItemHolder has the views this layout needs. Only the fields for that element type are
     * looked up; the others stay null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageInfo msg = null;
        if (messages != null) {
            msg = messages.get(position);
        }
        // A missing message yields a bare empty View, with no holder and no binding.
        if (msg == null) {
            return new View(context);
        }
        final TIMElem elem = msg.getElem();
        final boolean read = msg.isRead();

        ChatItemHolder holder = null;
        if (convertView == null) {
            convertView = createItemView(position);
            holder = new ChatItemHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.im_tv_time);
            if (elem != null && elem.getType() != TIMElemType.GroupTips) {
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_status);
                // The send-status icon is only looked up for right-hand rows. The status code
                // below also runs only when read is true.
                if (msg.isRead())
                    holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_msg_status);
                if (elem.getType() == TIMElemType.Text)
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_chat_item_content);
                else if (elem.getType() == TIMElemType.Image)
                    holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_chat_item_content);
                else if (elem.getType() == TIMElemType.Sound) {
                    // The unread dot exists only on the left-hand voice layout.
                    if (!msg.isRead()) {
                        holder.unreadImage = (ImageView) convertView.findViewById(R.id.iv_ptt_unread);
                    }
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_total_time);
                    holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_chat_item_content);
                    holder.pttLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_item_content);
                } else if (elem.getType() == TIMElemType.SNSTips) {
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_chat_item_content);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (ChatItemHolder) convertView.getTag();
        }

        // Avatar URLs come from the map under the keys "my_avatar" for right-hand rows and
        // "avatar" for left-hand rows.
        if (read) {
            ImageLoader.getInstance().displayImage(userAvatars.get("my_avatar"), holder.avatarImage, AppConfig.AVATAR_OPTIONS_ALT);
        } else {
            ImageLoader.getInstance().displayImage(userAvatars.get("avatar"), holder.avatarImage, AppConfig.AVATAR_OPTIONS_ALT);
        }
        // The listener is replaced on every bind, so a recycled row reports the side of the
        // message it now shows.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (read) {
                    listener.onSelfAvatarClick();
                } else {
                    listener.onFriendAvatarClick();
                }
            }
        });

        // The first row always shows its timestamp. Later rows show one only when MessageTimeUtils
        // decides the gap from the previous message's time is large enough.
        if (position == 0) {
            holder.timeText.setText(TimeUtils.formatTime("" + msg.getTime())); // 显示时间
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            if (MessageTimeUtils.needShowTime(msg.getTime(), messages.get(position - 1).getTime())) {
                holder.timeText.setText(TimeUtils.formatTime("" + msg.getTime())); // 显示时间
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        }

        Log.d(TAG, "msg status:" + msg.getStatus());
        // Exactly one of the progress bar and the resend icon is visible while sending or after a
        // failure. Both are hidden once the message has been sent.
        if (read) {
            if (msg.getStatus() == TIMMessageStatus.Sending) {// 正在发送
                holder.sendProgress.setVisibility(View.VISIBLE);// 显示发送进度条
                holder.statusImage.setVisibility(View.GONE);
            } else if (msg.getStatus() == TIMMessageStatus.SendFail) {// 发送失败
                holder.statusImage.setVisibility(View.VISIBLE);// 显示“重发”按钮
                holder.sendProgress.setVisibility(View.GONE);// 隐藏发送进度条
                // The message travels in the view tag, so the shared click listener resends
                // whichever message the recycled row currently holds.
                holder.statusImage.setTag(msg.getMessage());// 记录要重发的消息
                holder.statusImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onResendClick((TIMMessage) v.getTag());// 触发重发动作
                    }
                });
            } else {// 发送成功
                holder.sendProgress.setVisibility(View.GONE);// 隐藏发送进度条
                holder.statusImage.setVisibility(View.GONE);// 隐藏“重发”按钮
            }
        }
        // Each bind method casts the element to the concrete type that matches this check.
        if (elem.getType() == TIMElemType.Text) {// 文本消息
            bindTextMessage(elem, read, holder, position, msg.getStatus());
        } else if (elem.getType() == TIMElemType.Image) {// 图片消息
            bindImageMessage(elem, read, msg.getStatus(), holder, position);
        } else if (elem.getType() == TIMElemType.Sound) {
            bindSoundMessage(msg, read, holder, position, msg.getStatus());
        } else if (elem.getType() == TIMElemType.SNSTips) {
            bindSnsTip(elem, holder, position);
        }
        return convertView;
    }

    /**
     * Only the add-friend subtype sets text. Other subtypes are only logged, so a recycled row
     * keeps whatever text it had before.
     */
    private void bindSnsTip(TIMElem elem, ChatItemHolder holder, int position) {
        TIMSNSSystemElem snsElem = (TIMSNSSystemElem) elem;
        if (snsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
            holder.contentText.setText(context.getResources().getString(R.string.ad_friend_attention));
        } else {
            Log.d(TAG, "sns tips:" + snsElem.getSubType());
        }
    }

    /**
     * Emoji codes in the raw text are turned into image spans by EmojiManager. The read and status
     * arguments are not used here.
     */
    private void bindTextMessage(TIMElem elem, boolean read, ChatItemHolder holder, int position, TIMMessageStatus status) {
        TIMTextElem textElem = (TIMTextElem) elem;
        SpannableString spanText = EmojiManager.getInstance().parseEmoji(context, textElem.getText());
        holder.contentText.setText(spanText);
    }

    /**
     * Prepended to local paths so ImageLoader loads them as files.
     */
    public static final String FILE_PREFIX = "file://";

    /**
     * Creates missing parent directories, then writes the whole buffer. An IOException is only
     * logged, so callers carry on as if the file had been written.
     */
    private void saveFile(String filePath, byte[] buf) {
        File file;
        try {
            file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(buf);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Left-hand rows show the Thumb image URL. Right-hand rows first try the local file path, and
     * if loading it fails they retry with the Thumb URL.
     */
    private void bindImageMessage(final TIMElem elem, boolean read, TIMMessageStatus status,
                                  ChatItemHolder holder, final int position) {
        final TIMImageElem imageElem = (TIMImageElem) elem;
        // The do-while(false) serves as a block the left-hand branch can leave with break,
        // skipping the local-file load.
        do {
            if (!read) {
                for (TIMImage image : imageElem.getImageList()) {
                    if (image.getType() == TIMImageType.Thumb) {
                        ImageLoader.getInstance()
                                .displayImage(context, image.getUrl(), holder.contentImage, AppConfig.getRoundedMediumOptions(context), new ImageLoadListener(holder.contentImage));
                        break;
                    }
                }
                break;
            }
            // The anonymous subclass calls super and then retries into target, the same ImageView
            // passed to its constructor.
            ImageLoader.getInstance().displayImage(context, FILE_PREFIX + imageElem.getPath(), holder.contentImage, AppConfig.getRoundedMediumOptions(context), new ImageLoadListener(holder.contentImage) {
                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);

                    // 本地文件加载失败时改用缩略图
                    for (TIMImage image : imageElem.getImageList()) {
                        if (image.getType() == TIMImageType.Thumb) {
                            ImageLoader.getInstance().displayImage(context, image.getUrl(), target,
                                    AppConfig.getRoundedMediumOptions(context), new ImageLoadListener(target));
                            break;
                        }
                    }

                }

            });
        } while (false);
        holder.contentImage.setClickable(true);
        // A tap opens the Original-type image in DisplayLocalImage. It uses a cached JPEG if one
        // exists; otherwise it downloads the bytes, saves them, and then opens the viewer.
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays on screen until one of the three paths below dismisses it. The
                // user may also cancel it.
                progressDialog = ProgressDialog.show(activity, "", context.getResources().getString(R.string.attation_loading), true, false);
                progressDialog.setCancelable(true);
                for (TIMImage image : imageElem.getImageList()) {
                    if (image.getType() == TIMImageType.Original) {
                        // The cache file name is the image UUID plus ".jpg", so later taps on the
                        // same image find the saved file.
                        currentFilePath = AppConfig.CACHE_DIR + image.getUuid()
                                + ".jpg";
                        try {
                            File file = new File(AppConfig.CACHE_DIR);
                            if (!file.exists()) {
                                file.mkdirs();
                                // If CACHE_DIR cannot be created, the path moves to a cache folder
                                // under the app's files directory. That folder is not created
                                // here, but saveFile creates missing parents before writing.
                                if (!file.exists()) {
                                    String filePath = AppContext.getInstance().getContext().getFilesDir().getAbsolutePath();
                                    currentFilePath = filePath + "/cache/" + image.getUuid() + ".jpg";
                                }
                            }
                        } catch (Exception e) {
                            return;
                        }

                        // The viewer always receives a one-element list under the key
                        // "iamge_data". It holds either a file path or FAILED_MARK.
                        if (new File(currentFilePath).exists()) {
                            Intent intent = new Intent(activity, DisplayLocalImage.class);
                            ArrayList<String> localData = new ArrayList<>();
                            localData.add(currentFilePath);
                            intent.putStringArrayListExtra("iamge_data", localData);
                            activity.startActivity(intent);
                            progressDialog.dismiss();
                        } else {
                            // Captures the path for the asynchronous callback, because
                            // currentFilePath may change before the download finishes.
                            final String savePath = currentFilePath;
                            image.getImage(new TIMValueCallBack<byte[]>() {
                                @Override
                                public void onSuccess(byte[] object) {
                                    saveAndShow(object);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    // On a download error the viewer still opens, with FAILED_MARK
                                    // in place of a path.
                                    Intent intent = new Intent(activity, DisplayLocalImage.class);
                                    ArrayList<String> localData = new ArrayList<>();
                                    localData.add(FAILED_MARK);
                                    intent.putStringArrayListExtra("iamge_data", localData);
                                    activity.startActivity(intent);
                                    progressDialog.dismiss();
                                }

                                // Writes the bytes to savePath and then opens the viewer. It also
                                // sets the static ChatNewActivity.recording flag.
                                public void saveAndShow(byte[] buf) {
                                    saveFile(savePath, buf);
                                    Intent intent = new Intent(activity, DisplayLocalImage.class);
                                    ArrayList<String> localData = new ArrayList<>();
                                    localData.add(savePath);
                                    intent.putStringArrayListExtra("iamge_data", localData);
                                    activity.startActivity(intent);
                                    progressDialog.dismiss();
                                    ChatNewActivity.recording = true;
                                }
                            });
                        }
                        // Only the first Original-type entry is handled.
                        break;
                    }
                }
            }
        });
    }

    /**
     * A no-op implementation of every callback. It exists so callers can override only the events
     * they need, using the stored target view.
     */
    private static class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        protected ImageView target;

        public ImageLoadListener(ImageView target) {
            this.target = target;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    }

    /**
     * Set to the tapped voice bubble layout before its audio is requested.
     */
    public View playingView = null;

    /**
     * Sets every true entry to false. Afterwards no message is marked as the one playing, so
     * rebinding rows shows idle icons.
     */
    private void clearPlayingStates() {
        for (Map.Entry<String, Boolean> entry : readStatusMap.entrySet()) {
            Boolean readed = entry.getValue();
            if (readed) {
                entry.setValue(false);
            }
        }
    }

    /**
     * The animation and icon of the single voice row currently playing. startPlayAnimation sets
     * both.
     */
    private AnimationDrawable animationDrawable;
    private ImageView playingImageView;

    /**
     * Releases the shared player and stops the animation. It resets the icon using the Boolean tag
     * startPlayAnimation stored, then clears the playing marks.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // animationDrawable must be non-null, which holds once startPlayAnimation has run for a
        // playing row.
        animationDrawable.stop();
        if (playingImageView != null) {
            Boolean isMine = (Boolean) playingImageView.getTag();
            if (isMine) {
                playingImageView.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
            } else {
                playingImageView.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
            }
        }
        clearPlayingStates();
        isPlaying = false;
    }

    /**
     * True only between a successful start in playVoice and a stop or completion.
     */
    public boolean isPlaying = false;

    /**
     * Shows the duration once the message is sent. It restores the playing animation on whichever
     * recycled row now holds the playing message, preloads the audio, and wires a tap to toggle
     * playback.
     */
    private void bindSoundMessage(final MessageInfo msg, final boolean read,
                                  ChatItemHolder holder, int position, TIMMessageStatus status) {

        final TIMSoundElem sound = (TIMSoundElem) msg.getElem();
        holder.contentText.setVisibility(View.GONE);
        // Duration text appears only for SendSucc. For other statuses it stays hidden.
        if (status == TIMMessageStatus.SendSucc) {
            holder.contentText.setVisibility(View.VISIBLE);
            long _time = sound.getDuration();
            holder.contentText.setText(_time
                    + context.getResources().getString(R.string.time_attention));
        }

        /**
         * 如果当前阵正在播，需要重新设置播放图标的随后开始播
         */
        final ImageView imageView = holder.contentImage;
        final String msgId = msg.getMessage().getMsgId();
        // Auto-unboxing fails with a NullPointerException if msgId has no entry in readStatusMap.
        boolean readed = readStatusMap.get(msgId);
        Log.e(position + "", readed + "");
        // While audio plays, the row marked true gets the animation moved onto it. Every other
        // voice row gets the idle icon for its side.
        if (isPlaying) {
            if (readed) {
                if (animationDrawable != null && playingImageView != null) {
                    animationDrawable.stop();
                    if (read) {
                        playingImageView.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
                    } else {
                        playingImageView.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                    }
                }
                startPlayAnimation(read, imageView);
            } else {
                if (read) {
                    imageView.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
                } else {
                    imageView.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                }
            }
        }
        // 初始化的时候缓存音频
        SoundManager.getInstance().loadSound(sound, null);
        // 点击后播放音频
        holder.pttLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the view that is playing stops it. Any other tap loads this
                // message's audio, and playVoice stops any current playback first.
                if (playingImageView == imageView && isPlaying) {
                    stopPlayback();
                } else {
                    // 当前可以播放就播放，不能就下载下来
                    playingView = v;
                    SoundManager.getInstance().loadSound(sound, new SoundManager.SoundCallback() {
                        @Override
                        public void onLoaded(String id, String fileUri) {
                            // Marks this message before playback starts, so later rebinding can
                            // find the playing row.
                            readStatusMap.put(msgId, true);
                            // 播放
                            Log.e("onLoadSucc" + "msgId", msgId + "");
                            playVoice(read, imageView, fileUri);
                        }

                        @Override
                        public void onFailed(String id) {
                        }
                    });
                }
            }
        });
        // Left-hand rows show the unread dot until the underlying TIMMessage reports itself read.
        if (!read) {
            if (msg.getMessage() != null && msg.getMessage().isRead()) {
                holder.unreadImage.setVisibility(View.GONE);
            } else {
                holder.unreadImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the right- or left-hand animation, records the view and side for stopPlayback, and
     * attaches the completion listener to the shared player. If mediaPlayer is null, the exception
     * is caught and logged, and the animation started before the failure is left running.
     */
    private void startPlayAnimation(boolean read, ImageView imageView) {
        try {
            Drawable drawable = null;
            if (read) {
                drawable = context.getResources().getDrawable(R.anim.mystop);
            } else {
                drawable = context.getResources().getDrawable(R.anim.stop);
            }
            playingImageView = imageView;
            // The tag holds the side as a Boolean. stopPlayback casts it back to pick the idle
            // icon.
            playingImageView.setTag(read);
            animationDrawable = (AnimationDrawable) drawable;
            imageView.setImageDrawable(drawable);
            animationDrawable.start();
            final boolean _read = read;
            final ImageView _view = imageView;
            // Rebinding a playing row calls this again, which replaces the listener so completion
            // resets the view now showing that message.
            ChatMsgListAdapter.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 停止后重置界面
                    clearPlayingStates();
                    // Completion clears the same state stopPlayback does, but it resets the
                    // captured view instead of playingImageView.
                    isPlaying = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    animationDrawable.stop();
                    if (_read) {
                        _view.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
                    } else {
                        _view.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "ptt paly  failed" + e.toString());
        }
    }

    /**
     * Stops any current playback, then plays fileUri synchronously through a new player. Any
     * failure is logged, and isPlaying stays false if it happens before start.
     */
    private void playVoice(boolean read, ImageView imageView, String fileUri) {
        try {
            if (isPlaying) {
                stopPlayback();
            }
            mediaPlayer = new MediaPlayer();
            File file = new File(fileUri);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // MediaPlayer's file-descriptor data source allows the caller to close the
                // descriptor once the call returns, so the stream is closed right away.
                mediaPlayer.setDataSource(inputStream.getFD());
            } finally {
                inputStream.close();
            }
            // prepare() blocks until the file is ready. It runs on the thread that delivered the
            // SoundManager callback.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            startPlayAnimation(read, imageView);
        } catch (Exception e) {
            Log.e(TAG, "ptt paly  failed" + e.toString());
        }
    }

    /**
     * Caches the row's child views. Fields that do not apply to a row's type stay null.
     */
    static class ChatItemHolder {
        public ImageView avatarImage;
        public RelativeLayout extraLayout;
        public ProgressBar sendProgress;
        public ImageView statusImage;
        public TextView timeText;
        public TextView contentText;
        public ImageView contentImage;
        public RelativeLayout pttLayout;
        public ImageView unreadImage;
    }

    /**
     * Implemented by the host screen. Avatar taps are split by side, and resend receives the
     * failed TIMMessage.
     */
    public interface ChatActionListener {
        void onSelfAvatarClick();

        void onFriendAvatarClick();

        void onResendClick(TIMMessage msg);
    }


}
