/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: receives the
 * messages the in-memory service delivers. Called on the main thread. Returning true consumes the
 * messages, so listeners added later are not called for them.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> messages);
}
