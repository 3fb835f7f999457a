/*
 * Checks one feedback conversation against the backend. It logs in, opens thread 1 and checks the
 * earlier posts. It sends a text, then sends a picture while ApiConfig.UPLOAD_URL points at a path
 * the backend does not serve. It restores the URL, resends from the failure icon and reopens the
 * thread to see that the server kept both posts. The shows and sent helpers build the conditions
 * passed to Backend.await.
 */
package com.evvenix.feedback.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.base.ApiConfig;
import com.evvenix.feedback.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job F3: a feedback thread shows the conversation with support; a text and a picture sent there
 * are kept by the server, and a picture whose upload failed is sent again from its resend icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackChatActivityTest {

    /**
     * Shared by every test of the class; set in startBackend and released in stopBackend.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void sendsTextAndPictureToSupportAndResendsAFailedOne() throws Exception {
        // Logs in through the real login screen by way of FeedBackListActivityTest.logIn before
        // the chat is opened.
        FeedBackListActivityTest.logIn("13800000001", "123456");
        // Granting both storage permissions up front lets the picture flow pass the app's
        // permission checks without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final FeedBackChatActivity chat = open();
        final ListView posts = (ListView) chat.findViewById(R.id.list_view);
        // The two earlier posts of thread 1 must appear in this order before anything is sent.
        Backend.await(shows(posts, "LPL 集锦视频打不开", "您好，已经修复了，请更新后再试试。"));

        ((EditText) chat.findViewById(R.id.et_msg_input)).setText("更新后可以了，谢谢");
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Row 2 follows the two earlier posts, so it holds the text just sent; it must lose both
        // the sending and the failed marker.
        Backend.await(sent(posts, 2));

        // The real upload address is saved so it can be restored before the resend.
        String uploads = ApiConfig.UPLOAD_URL;
        // The backend does not serve this path, so the picture upload fails and the post is marked
        // as failed.
        ApiConfig.UPLOAD_URL = backend.url() + "no-upload-here";
        sendPicture(chat);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Row 3 is the picture post. It stays null until the list has laid that row out,
                // hence the null check.
                View last = posts.getChildAt(3);
                return last != null && last.findViewById(R.id.iv_msg_status).isShown();
            }
        });
        // Restored before the resend, so the second upload reaches the real endpoint.
        ApiConfig.UPLOAD_URL = uploads;
        // Tapping the failure icon asks for confirmation in a dialog. Its positive button starts
        // the resend.
        posts.getChildAt(3).findViewById(R.id.iv_msg_status).performClick();
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(sent(posts, 3));

        // A fresh activity loads the thread again, so what it shows comes from the server and not
        // from the first screen's memory.
        final ListView again = (ListView) open().findViewById(R.id.list_view);
        Backend.await(shows(again, "您好，已经修复了，请更新后再试试。", "更新后可以了，谢谢"));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Four posts means the two earlier ones plus the text and the picture. getView(3,
                // null, ...) builds row 3 from the adapter even if it is not laid out.
                return again.getCount() == 4
                        && again.getAdapter().getView(3, null, again).findViewById(R.id.image_content).getVisibility() == View.VISIBLE;
            }
        });
        // One upload hit: the failed attempt went to the path that is not served, so only the
        // resend counted.
        assertEquals(1, backend.hits("file.uploadwithattachment"));
    }

    /**
     * Opens thread 1 with the same extras the my-feedback list passes, as asserted in
     * FeedBackListActivityTest.
     */
    private static FeedBackChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackChatActivity.class);
        intent.putExtra(FeedBackChatActivity.EXTRA_FEEDBACK_ID, "1");
        intent.putExtra(FeedBackChatActivity.EXTRA_QUESTION_TYPE, "视频播放 - 视频无法播放");
        intent.putExtra(FeedBackChatActivity.EXTRA_QUESTION_STATUS, "1");
        return Robolectric.buildActivity(FeedBackChatActivity.class, intent).setup().get();
    }

    private static void sendPicture(FeedBackChatActivity chat) throws Exception {
        File file = new File(chat.getCacheDir(), "chat.png");
        FileOutputStream out = new FileOutputStream(file);
        // Writes a 30 by 30 PNG into the cache directory, so the picker result can point at a real
        // file.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(file.getPath());
        chat.findViewById(R.id.btn_send_photo).performClick();
        Intent toPicker = shadowOf(chat).getNextStartedActivity();
        // The photo button must start the picker that FeedBackChatActivity names, before its
        // result is faked.
        assertEquals(FeedBackChatActivity.PHOTO_CHOOSE_ACTIVITY, toPicker.getComponent().getClassName());
        // Returns the file through the same image_path_array extra the picker uses, as if the user
        // had chosen it.
        shadowOf(chat).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_array", paths));
    }

    /** The posts show these texts in this order. */
    private static Callable<Boolean> shows(final ListView posts, final String... texts) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String shown = Backend.texts(posts);
                // Each search starts where the previous text was found. For shown "A\nB\n", texts
                // A then B match at 0 and then at 2; B then A fails, because "A\n" is not found
                // from 2.
                int at = 0;
                for (String text : texts) {
                    // The appended newline stops a text from matching only the start of a longer
                    // one.
                    at = shown.indexOf(text + "\n", at);
                    if (at < 0) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** The user's post at this row has been sent: neither sending nor failed. */
    private static Callable<Boolean> sent(final ListView posts, final int row) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A row that is not laid out yet is null and counts as not sent. pb_status marks
                // sending and iv_msg_status marks failed.
                View post = posts.getChildAt(row);
                return post != null && !post.findViewById(R.id.pb_status).isShown() && !post.findViewById(R.id.iv_msg_status).isShown();
            }
        };
    }
}
