/*
 * Sends one feedback chat message, uploading its picture first when it has one. The constructor
 * starts the work at once. A picture path is compressed on a new thread, then the handler runs
 * uploadImage. The upload reply arrives in onSuccess, which stores the attachment id in chatBean
 * and calls submitChat; the post reply decides between onSendSuccess and onSendFailed. A text-only
 * bean goes straight to submitChat. Every failure on the way ends in onError, which reports
 * onSendFailed with the same chatBean.
 */
package com.evvenix.feedback.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.feedback.bean.FeedBackChatBean;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

public class FeedBackChatSender implements ResponseListener {
    private static final String TAG = FeedBackChatSender.class.getSimpleName();
    private Context context;
    private FeedBackChatBean chatBean;
    private SendCallback callback;
    private String picPath;
    private Handler handler;
    private File imageFile;
    /**
     * Created in the constructor with this object as its listener, so both the upload reply and
     * the post reply come back to onSuccess or onError, told apart by the two request codes below.
     */
    public FeedbackDao requester;
    protected final static int REQUEST_UPLOAD_IMAGE = 101;// 提交反馈图片
    protected final static int REQUEST_SEND_CHAT = 102;// 反馈提交
    /**
     * Id from the image upload reply; it is also copied into chatBean before the chat is posted.
     */
    private String attachmentId;

    public static final String ATTACHMENT_TYPE_IMAGE = "11";

    /**
     * @param chatBean 若chatbean包含图片，则处理上传图片；若包含文字回复，则直接调用发送接口
     * @param callback 回调
     */
    public FeedBackChatSender(Context context, FeedBackChatBean chatBean, SendCallback callback) {
        this.context = context;
        this.chatBean = chatBean;
        this.callback = callback;
        requester = new FeedbackDao(context);
        requester.setListener(this);
        // new Handler() binds to the Looper of the constructing thread. This assignment runs before
        // decodeImageAsync starts its thread, so that thread always finds handler set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                FeedBackChatSender.this.uploadImage();
            }
        };

        // A null chatBean makes the sender do nothing: no request and no callback. A non-empty
        // picture path sends the image first; otherwise the text is posted at once.
        if (chatBean != null) {
            picPath = chatBean.getPic_path();
            if (!TextUtils.isEmpty(picPath)) {
                decodeImageAsync(picPath);
            } else {
                submitChat();
            }
        }

    }

    @Override
    public void onSuccess(int requestType, BaseBean result) {
        switch (requestType) {
            case REQUEST_UPLOAD_IMAGE:
                // If the upload reply has no data or cannot be read, the chat is not posted and
                // failure is reported.
                boolean posted = false;
                try {
                    if (result != null) {
                        if (((UpLoadPicBean) result).getData() != null) {
                            attachmentId = ((UpLoadPicBean) result).getData().getAttachment_id();
                            chatBean.setAttachment_id(attachmentId);
                            submitChat();
                            posted = true;
                        }
                    }
                } catch (Exception e) {
                }
                if (!posted) {
                    onError(null, requestType);
                }
                break;
            case REQUEST_SEND_CHAT:
                try {
                    BooleanBean bean = (BooleanBean) result;
                    if (bean != null) {
                        // The post counts as sent only when the reply's boolean data is true;
                        // false or a null reply reports failure with the same bean.
                        boolean isSuccess = bean.isData();
                        if (isSuccess) {
                            callback.onSendSuccess(chatBean);
                        } else {
                            callback.onSendFailed(chatBean);
                        }
                    } else {
                        callback.onSendFailed(chatBean);
                    }
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart(int requestType) {
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        // Shared failure exit for network errors, an unreadable upload reply and a missing image
        // file; the callback gets chatBean back so the caller can mark that message.
        if (callback != null) {
            callback.onSendFailed(chatBean);
        }
    }

    /**
     * Checks the field picPath, which the constructor set from chatBean, and compresses path on a
     * new thread. imageFile is stored before the handler message is sent, so uploadImage, run from
     * the handler, reads the finished file.
     */
    public void decodeImageAsync(final String path) {
        if (!TextUtils.isEmpty(picPath)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    imageFile = decodeImage(path);
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Compresses path through BitmapUtils with the given bounds and returns the result file, or
     * null when that file does not exist; a null here makes uploadImage report failure.
     */
    public File decodeImage(String path) {
        String localPath = BitmapUtils.compressImage(context, path, 560, 2400);
        File file = new File(localPath);
        if (file == null || !file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Builds the form fields for the post. Content and feedback id are added only when non-empty;
     * the attachment field depends on the attachmentId field, which only a successful upload sets.
     * The reply returns as REQUEST_SEND_CHAT.
     */
    private void submitChat() {
        HashMap<String, String> map = new HashMap<String, String>();
        String attachmentId = chatBean.getAttachment_id();
        String content = chatBean.getContent();
        if (!TextUtils.isEmpty(this.attachmentId)) {
            map.put("params[attachment_id]", attachmentId);
        }
        if (!TextUtils.isEmpty(content)) {
            map.put("params[content]", content);
        }
        String feedbackId = chatBean.getFeedback_id();
        if (!TextUtils.isEmpty(feedbackId)) {
            map.put("params[feedback_id]", feedbackId);
        }

        requester.addUserFeedbackPost(map, TAG, REQUEST_SEND_CHAT);
    }

    /**
     * 上传图片
     */
    public void uploadImage() {
        // With no decoded file, or if the upload cannot start, failure is reported.
        boolean started = false;
        try {
            if (imageFile != null && imageFile.exists()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("params[attachment_type]", ATTACHMENT_TYPE_IMAGE);
                // The reply returns in onSuccess as REQUEST_UPLOAD_IMAGE, which then posts the
                // chat.
                requester.uploadFileWithAttachment(REQUEST_UPLOAD_IMAGE, imageFile, map, TAG);
                started = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!started) {
            onError(null, REQUEST_UPLOAD_IMAGE);
        }
    }

    /**
     * Both methods get the chatBean the sender was built with, so the caller can update that
     * message's state.
     */
    public interface SendCallback {
        void onSendFailed(FeedBackChatBean chatBean);

        void onSendSuccess(FeedBackChatBean chatBean);
    }

}
