/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the sub-types
 * of a friendship system notice.
 */
package com.tencent;

public enum TIMSNSSystemType {
    TIM_SNS_SYSTEM_ADD_FRIEND,
    TIM_SNS_SYSTEM_DEL_FRIEND
}
