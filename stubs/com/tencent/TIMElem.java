/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: one element
 * of a message (text, image, sound, ...).
 */
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
