/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: app-defined
 * data carried with a message and not shown as a row.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
