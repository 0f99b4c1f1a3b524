// Stand-in for the Tencent cloud IM SDK: message element carrying plain text.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
