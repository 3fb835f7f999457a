/*
 * Checks the rules of the question screen on their own. A send is refused without a picked
 * question, and refused again without a description or picture. A send whose picture upload failed
 * never posts the feedback and can be repeated. openQuestions opens kind 2 and waits for its two
 * questions. pick and send are small steps. attachPicture is also used by FeedBackActivityTest.
 */
package com.evvenix.feedback.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.ApiConfig;
import com.evvenix.feedback.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules F1 rests on: a question must be picked, a feedback without description or picture is
 * refused, and a send that failed (refused, or its picture upload failed) can be sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackContentActivityTest {

    /**
     * Shared by both tests of the class; set in startBackend and released in stopBackend.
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
    public void sendNeedsQuestionAndDescriptionAndGoesThroughOnceDescribed() throws Exception {
        final FeedBackContentActivity content = openQuestions();
        // This toast is checked without waiting, because a missing question is refused before any
        // request is made.
        content.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请选择关注内容", ShadowToast.getTextOfLatestToast());

        pick(content, 1);
        // A picked question with no description and no picture is refused, and the screen stays
        // open for another try.
        send(content, "提交失败");
        assertFalse(content.isFinishing());

        ((TextView) content.findViewById(R.id.feedback_define_desc)).setText("晚上八点后播放卡顿");
        // After a description is added, the same screen sends and opens the my-feedback list.
        send(content, "提交成功");
        assertEquals(FeedBackListActivity.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedPictureUploadIsToldAndTheSendCanBeRepeated() throws Exception {
        final FeedBackContentActivity content = openQuestions();
        pick(content, 1);
        ((TextView) content.findViewById(R.id.feedback_define_desc)).setText("卡顿截图");
        attachPicture(content);
        String uploads = ApiConfig.UPLOAD_URL;
        // The backend does not serve this path, so the picture upload fails while the rest of the
        // send goes ahead.
        ApiConfig.UPLOAD_URL = backend.url() + "no-upload-here";
        try {
            send(content, "提交失败");
        } finally {
            // Restored in finally, because UPLOAD_URL is a static field that the other tests read.
            ApiConfig.UPLOAD_URL = uploads;
        }
        // Zero hits shows the feedback was not posted at all once its picture failed to upload.
        assertEquals(0, backend.hits("feedback.adduserfeedback"));
        // The repeat uses the restored address and goes through, so a failed send leaves the
        // screen usable.
        send(content, "提交成功");
    }

    private static FeedBackContentActivity openQuestions() throws Exception {
        Intent intent = new Intent();
        // Kind 2 is the one whose two questions the backend returns, as the wait below expects.
        intent.putExtra(FeedBackContentActivity.PARENT_ID_KEY, "2");
        intent.putExtra(FeedBackContentActivity.PARENT_TYPE_KEY, "视频播放");
        intent.putExtra(FeedBackContentActivity.PARENT_PROMPT_KEY, "请描述视频播放的问题");
        final FeedBackContentActivity content = Robolectric.buildActivity(FeedBackContentActivity.class, intent).setup().get();
        final LinearLayout questions = (LinearLayout) content.findViewById(R.id.feedback_content);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return questions.getChildCount() == 2;
            }
        });
        return content;
    }

    private static void pick(FeedBackContentActivity content, int question) {
        LinearLayout questions = (LinearLayout) content.findViewById(R.id.feedback_content);
        questions.getChildAt(question).findViewById(R.id.select_linear).performClick();
    }

    private static void send(FeedBackContentActivity content, final String told) throws Exception {
        // Clears old toasts, so one left from an earlier step cannot satisfy this wait.
        ShadowToast.reset();
        content.findViewById(R.id.feedback_commit).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return told.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Package-private so FeedBackActivityTest can attach a picture on its own question screen.
     */
    static void attachPicture(final FeedBackContentActivity content) throws Exception {
        File file = new File(content.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(file.getPath());
        content.findViewById(R.id.select_pic).performClick();
        // The picker intent the select_pic click started is answered with the file path in
        // image_path_array.
        shadowOf(content).receiveResult(shadowOf(content).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_path_array", paths));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The delete icon appears only once a picture is attached, so callers may send
                // right after this returns.
                return content.findViewById(R.id.image_del).isShown();
            }
        });
    }
}
