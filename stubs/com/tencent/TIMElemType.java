/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the kinds of
 * message element. Custom is the type of TIMCustomElem (app data that is carried but not shown).
 */
package com.tencent;

public enum TIMElemType {
    Text,
    Image,
    Sound,
    Custom,
    SNSTips,
    GroupTips
}
