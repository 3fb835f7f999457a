/*
 * Raises a system notification for an incoming text or group chat message, but only while the app
 * is not in the foreground, and increases the unread count of that conversation first. The
 * notification shows the text of the message's first element and a running count of messages.
 */
package com.evvenix.module.sns.tim.message;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.TIMHelper;
import com.evvenix.module.sns.tim.conversation.ConversationManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class NotificationHelper {

    /**
     * Uses a fixed id, so each new notification replaces the last one instead of stacking.
     */
    private final static int NOTIFY_ID = 1;

    /**
     * Shared by all calls. It is shown as the notification number and goes back to 0 only through
     * resetCount.
     */
    private static int count = 0;

    public static void showNotification(TIMMessage message, Context context) {
        if (message != null && !TIMHelper.getInstance().isForeground()) {
            TIMConversationType type = message.getConversation().getType();
            // Other conversation types get neither an unread change nor a notification.
            if (type == TIMConversationType.Group || type == TIMConversationType.C2C) {
                switch (type) {
                    case C2C:
                        ConversationManager.getInstance().increaseUnread(message.getConversation().getPeer());
                        break;
                    case Group:
                        // If the peer is not in the group map, get returns null and increaseUnread
                        // throws.
                        GroupConversation group = ConversationManager.getInstance().getGroupConversations().get(message.getConversation().getPeer());
                        group.increaseUnread();
                        break;
                }

                // Only the first element is read. A text element gives the content, and any other
                // type leaves it empty.
                TIMElem elem = message.getElement(0);
                String content = "";
                switch (elem.getType()) {
                    case Text:
                        TIMTextElem textElem = (TIMTextElem) elem;
                        content = textElem.getText();
                        break;
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
                        .setContentText(content).setNumber(++count).setAutoCancel(true);
                manager.notify(NOTIFY_ID, builder.build());
            }
        }
    }

    /**
     * Resets only the number for the next notification; the notification already shown stays.
     */
    public static void resetCount() {
        count = 0;
    }
}
