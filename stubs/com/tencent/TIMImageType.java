/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the versions
 * of a sent image that an image element lists.
 */
package com.tencent;

public enum TIMImageType {
    Thumb,
    Original
}
