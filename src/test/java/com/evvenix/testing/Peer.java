package com.evvenix.testing;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/** Another user of the IM service, on his own phone. */
public final class Peer {

    private Peer() {
    }

    /** The peer sends texts to me (10001), then I am the one logged in to the IM service again. */
    public static void says(String peer, String... texts) {
        TIMManager im = TIMManager.getInstance();
        im.login(peer, null);
        Backend.pass(50);
        for (String text : texts) {
            TIMMessage message = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
            im.getConversation(TIMConversationType.C2C, "10001").sendMessage(message, null);
            Backend.pass(50);
        }
        im.login("10001", null);
        Backend.pass(50);
    }
}
