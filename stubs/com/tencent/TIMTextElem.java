/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: a text
 * element.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {

    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
