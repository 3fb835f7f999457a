/*
 * Drives a one-to-one chat screen over the IM and user backends, with native graphics so bitmaps
 * really encode and image spans really render. Each test signs in, and open builds the chat with a
 * running task list that shows it on top. Each test then waits for IM registration. Sends are
 * checked by row count and by the status widgets that sent reads. Rows are built fresh from the
 * adapter, so rows out of view can still be read. The controller is kept in screen so the @After
 * method can end the activity even when a test fails.
 */
package com.evvenix.module.sns.tim.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.PhotoChooseActivity;
import com.evvenix.testing.Backend;
import com.evvenix.testing.Peer;
import com.evvenix.testing.SignIn;
import com.tencent.TIMCallBack;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job I1: a one-to-one chat shows the history in order and sends text with emoji, a picked image
 * and a recorded voice clip; a send that failed can be sent again; the follow banner follows the
 * peer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatNewActivityTest {

    /**
     * Shared by the three tests; its hit counts grow across them.
     */
    private static BackendServer backend;

    /** The chat open in the test: closed after it, so its IM listener goes. */
    private static ActivityController<ChatNewActivity> screen;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void closeChat() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    @Test
    public void showsHistoryAndSendsTextEmojiImageAndVoice() throws Exception {
        SignIn.as("13800000001", "123456");
        // The peer's messages are queued before the chat opens, so they are part of the history it
        // loads.
        Peer.says("10002", "在吗", "晚上一起开黑？");
        ChatNewActivity chat = open("10002", "刀塔老李", true);
        ListView rows = (ListView) chat.findViewById(R.id.lv_msg_items);
        Backend.await(() -> rows.getAdapter().getCount() >= 2);
        // the newest at the bottom (earlier tests' messages may stand above)
        int n = rows.getAdapter().getCount();
        assertEquals("在吗", text(rows, n - 2));
        assertEquals("晚上一起开黑？", text(rows, n - 1));

        chat.findViewById(R.id.btn_emoji).performClick();
        // The 100 ms pass lets the emoji pager create its first page before its GridView is read.
        Backend.pass(100);
        GridView emojis = (GridView) ((ViewPager) chat.findViewById(R.id.vPagerEmoji)).getChildAt(0);
        // The first emoji's text goes into the input, so the sent message must read that text
        // followed by "走起".
        String emoji = (String) emojis.getAdapter().getItem(0);
        // getView with a null convertView builds a fresh item view to hand to the click.
        emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
        ((EditText) chat.findViewById(R.id.et_msg_input)).append("走起");
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Each send adds one row at position n, so the wait checks that both the count and the
        // delivery state of that row are as expected.
        Backend.await(() -> rows.getAdapter().getCount() == n + 1 && sent(rows, n));
        assertEquals(emoji + "走起", text(rows, n));
        TextView shown = (TextView) row(rows, n).findViewById(R.id.tv_chat_item_content);
        // Exactly one ImageSpan covers the emoji's characters, so it is drawn as an image and not
        // as plain text.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, emoji.length(), ImageSpan.class).length);

        File photo = photo("photo.png", true);
        pick(chat, photo);
        // An image message shows its content in the image view of the row.
        Backend.await(() -> rows.getAdapter().getCount() == n + 2 && sent(rows, n + 1));
        assertTrue(row(rows, n + 1).findViewById(R.id.iv_chat_item_content) != null);

        // hold to talk: the recorder writes the clip while the finger is down
        chat.findViewById(R.id.btn_voice).performClick();
        // The hold-to-talk area only shows after the voice button switches the input mode.
        View talk = chat.findViewById(R.id.tv_voice_arrow);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // The clip file is written between the down and up events, at the file name the activity
        // records to in its files dir.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        write(new File(chat.getFilesDir(), ChatNewActivity.RECORD_FILE_NAME), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // About 1.2 s of real time passes between the down and up events, each event taking its
        // time from uptimeMillis.
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Backend.await(() -> rows.getAdapter().getCount() == n + 3 && sent(rows, n + 2));
        TextView length = (TextView) row(rows, n + 2).findViewById(R.id.tv_total_time);
        assertEquals(View.VISIBLE, length.getVisibility());
        // The length reads as digits followed by ″.
        assertTrue(length.getText().toString(), length.getText().toString().matches("\\d+″"));
    }

    @Test
    public void aFailedSendShowsItsMarkAndIsSentAgain() throws Exception {
        SignIn.as("13800000001", "123456");
        ChatNewActivity chat = open("10004", "电竞小编", true);
        ListView rows = (ListView) chat.findViewById(R.id.lv_msg_items);
        // The row count is taken before the pick so the new row's position is known.
        int n = rows.getAdapter().getCount();
        // the picked image is still being written: empty when sent
        File photo = photo("pending.png", false);
        pick(chat, photo);
        // The failure shows as the visible status mark on the new row.
        Backend.await(() -> rows.getAdapter().getCount() == n + 1
                && row(rows, n).findViewById(R.id.iv_msg_status).getVisibility() == View.VISIBLE);

        // The same file now holds a real PNG, so the resend can succeed.
        write(photo, png());
        // Clicking the mark opens a dialog; the 100 ms pass lets it show before its positive
        // button is clicked.
        row(rows, n).findViewById(R.id.iv_msg_status).performClick();
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count stays n + 1, so the resend updates the same row rather than adding a new one.
        Backend.await(() -> rows.getAdapter().getCount() == n + 1 && sent(rows, n));
    }

    @Test
    public void theBannerFollowsThePeerAndTellsHim() throws Exception {
        SignIn.as("13800000001", "123456");
        // Opened as not followed, so the follow banner is expected to show.
        ChatNewActivity chat = open("10003", "CS小白", false);
        View banner = chat.findViewById(R.id.cha_attention);
        Backend.await(() -> banner.getVisibility() == View.VISIBLE);
        ListView rows = (ListView) chat.findViewById(R.id.lv_msg_items);
        int n = rows.getAdapter().getCount();
        chat.findViewById(R.id.go_attention).performClick();
        // Following hides the banner and adds one sent message to the chat.
        Backend.await(() -> banner.getVisibility() == View.GONE && rows.getAdapter().getCount() == n + 1 && sent(rows, n));
        // 10003 already followed me: now we are friends
        assertEquals("电竞小王你的好友关注了你", text(rows, n));
        // One follow request reached the user backend.
        assertEquals(1, backend.hits("user.setuserattention"));
    }

    /** The chat with a user, as his profile's chat entry opens it, on top of the task. */
    private static ChatNewActivity open(String userId, String nickname, boolean followed) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class);
        intent.putExtra(ChatNewActivity.EXTRA_CHAT_TYPE, ChatNewActivity.CHAT_TYPE_C2C);
        intent.putExtra(ChatNewActivity.EXTRA_USER_ID, userId);
        // The IM id is given the same value as the user id.
        intent.putExtra(ChatNewActivity.EXTRA_IM_ID, userId);
        intent.putExtra(ChatNewActivity.EXTRA_NICKNAME, nickname);
        intent.putExtra(ChatNewActivity.EXTRA_IS_ATTENT, followed);
        screen = Robolectric.buildActivity(ChatNewActivity.class, intent).setup();
        ChatNewActivity chat = screen.get();
        // A single running task with the chat on top, so code that reads running tasks from
        // ActivityManager finds the chat in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = chat.getComponentName();
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The chat is only used once the IM register request has been seen; the 200 ms pass then
        // lets its history load start.
        Backend.await(() -> backend.hits("im.imregister") >= 1);
        Backend.pass(200);
        return chat;
    }

    /** Picks the photo in the photo picker the image button opens. */
    private static void pick(ChatNewActivity chat, File photo) {
        chat.findViewById(R.id.btn_media_pls).performClick();
        chat.findViewById(R.id.btn_send_photo).performClick();
        // The picker is only recorded, not run, so its result is built here and delivered back
        // through receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoChooseActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_array", paths));
    }

    private static View row(ListView rows, int position) {
        // Builds the row from the adapter with no convertView, so the row matches the adapter's
        // data even when it is not on screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(ListView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.tv_chat_item_content)).getText().toString();
    }

    /** An own message delivered: neither in progress nor marked failed. */
    private static boolean sent(ListView rows, int position) {
        // Checks the two status widgets of the row: the progress bar and the failure mark.
        View row = row(rows, position);
        return row.findViewById(R.id.pb_status).getVisibility() != View.VISIBLE
                && row.findViewById(R.id.iv_msg_status).getVisibility() != View.VISIBLE;
    }

    private static File photo(String name, boolean full) throws Exception {
        // Kept in the app's cache dir; a file with the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(file, full ? png() : new byte[0]);
        return file;
    }

    private static byte[] png() {
        // A 40 by 30 ARGB bitmap encoded as PNG; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // try-with-resources closes the stream even when the write throws; the file is truncated
        // and rewritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
