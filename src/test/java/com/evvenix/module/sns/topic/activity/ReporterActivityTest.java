/*
 * Opens the report screen with the extras a post's page sends, tries to commit without a reason,
 * then sets a reason and remarks and commits again. It finishes by reading back the report body
 * the local server recorded. SignIn runs before the screen is built, so the sent report carries
 * that account's user id.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T9: reporting a post shows what is reported, asks for a reason, and sends the reason and
 * remarks for that post.
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterActivityTest {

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
    public void aReportNeedsAReasonAndSendsItWithTheRemarks() throws Exception {
        SignIn.as("13800000002", "abc123");
        // as a post's page opens it (ContentDetailActivity.report, a post)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReporterActivity.class)
                .putExtra("type", ContentDetailActivity.REPORT_TYPE_FEEDS).putExtra("game", "lol")
                .putExtra("targetId", "101").putExtra("report_title", "EDG 这波让一追二太强了")
                .putExtra("report_content", "<p>第三局小龙团打得太漂亮了</p>").putExtra("report_name", "电竞小王");
        ReporterActivity report = Robolectric.buildActivity(ReporterActivity.class, intent).setup().get();
        // The header joins report_name and report_title with a full-width colon; report_content
        // does not appear in it.
        assertEquals("电竞小王：EDG 这波让一追二太强了",
                ((TextView) report.findViewById(R.id.report_nameandcontent)).getText().toString());

        shadowOf(report).clickMenuItem(R.id.menu_commit);
        // With no reason checked, commit only shows a toast and the screen stays open.
        assertEquals(report.getString(R.string.report_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ((RadioButton) report.findViewById(R.id.report_id_03)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_remarks)).setText("标题党");
        shadowOf(report).clickMenuItem(R.id.menu_commit);
        // The success toast is read only after the screen has finished.
        Backend.await(report::isFinishing);
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        // Index 0 is read because this is the only report the class sends.
        JSONObject sent = backend.reports().get(0);
        // The fields are joined with slashes so one assertion covers them all: target 101 from
        // targetId, type 3 for REPORT_TYPE_FEEDS, reason 2 with the third radio button checked,
        // the remarks, the game alias, and user id 10002 for the signed-in account.
        assertEquals("101/3/2/标题党/lol/10002", sent.getString("target_id") + "/" + sent.getString("type") + "/"
                + sent.getString("reason") + "/" + sent.getString("remarks") + "/" + sent.getString("game") + "/"
                + sent.getString("user_id"));
    }
}
