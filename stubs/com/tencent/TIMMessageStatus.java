/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the state of
 * a message. Sending while a send is under way, SendSucc once delivered, SendFail when the send was
 * refused, HasDeleted once its conversation was deleted.
 */
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
