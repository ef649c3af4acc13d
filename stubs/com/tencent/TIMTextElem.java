// Working replacement for the Tencent IM SDK (in-process, memory only): text element.
package com.tencent;

import java.nio.charset.Charset;

/**
 * Holds message text, storing null as empty; TIMMessage uses its copy and UTF-8 byte count.
 */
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

    @Override
    TIMElem copy() {
        TIMTextElem e = new TIMTextElem();
        e.text = text;
        return e;
    }

    @Override
    int payloadSize() {
        return text.getBytes(Charset.forName("UTF-8")).length;
    }
}
