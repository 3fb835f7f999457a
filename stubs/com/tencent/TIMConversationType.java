/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the kinds of
 * conversation. Only one-to-one conversations can carry messages in this in-memory service; it
 * keeps no groups.
 */
package com.tencent;

public enum TIMConversationType {
    C2C,
    Group
}
