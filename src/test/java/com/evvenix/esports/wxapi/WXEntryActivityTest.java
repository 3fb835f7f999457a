/*
 * Drives the WeChat entry activity under Robolectric with intents built by fromWeChat, each
 * carrying a WXMediaMessage bundle and a command code. The show-message command must toast the
 * text inside the message and then finish the activity. The get-message command must start
 * SplashActivity. One backend server is shared by the class: it is started before the test and
 * stopped after it.
 */
package com.evvenix.esports.wxapi;

import android.content.Intent;

import com.evvenix.esports.SplashActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A10: the WeChat entry screen shows the app information of a message WeChat hands it, and
 * opens the app from its launcher when WeChat asks the app for a message.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Shared by every test of the class; set once in startBackend and released in stopBackend.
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
    public void showsWeChatsMessageAndOpensTheAppWhenAskedForOne() {
        // setup() takes the activity through its whole startup, so the command in the intent has
        // already been handled when get() returns.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX, new WXAppExtendObject("match_id=4", null))).setup().get();
        // The expected toast is exactly the first string given to WXAppExtendObject, so the entry
        // screen shows that string unchanged.
        assertEquals("match_id=4", ShadowToast.getTextOfLatestToast());
        // Finishing shows that the entry screen closes itself once the message is shown, rather
        // than staying on top.
        assertTrue(entry.isFinishing());

        // Built with null content, because the get-message command carries no media object for the
        // entry screen to show.
        entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX, null)).setup().get();
        // getNextStartedActivity returns the intent the entry screen started, and only its target
        // class is compared.
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intent the WeChat app starts the entry screen with. */
    private static Intent fromWeChat(int command, WXMediaMessage.IMediaObject content) {
        Intent intent = new Intent();
        // An explicit component makes Robolectric build WXEntryActivity with this intent, as
        // WeChat would when it targets the app.
        intent.setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        intent.putExtras(WXMediaMessage.toBundle(new WXMediaMessage(content)));
        // Put after putExtras, so this command value wins if the message bundle ever holds the
        // same key.
        intent.putExtra(WechatHandlerActivity.KEY_COMMAND_TYPE, command);
        return intent;
    }
}
