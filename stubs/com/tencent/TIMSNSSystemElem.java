/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: a friendship
 * system notice. The in-memory service keeps no friend relations, so it builds none of these by
 * itself.
 */
package com.tencent;

public class TIMSNSSystemElem extends TIMElem {

    private final TIMSNSSystemType subType;

    TIMSNSSystemElem(TIMSNSSystemType subType) {
        this.subType = subType;
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.SNSTips;
    }
}
