// Working replacement for the Tencent IM SDK (in-process, memory only): element with application data.
package com.tencent;

public class TIMCustomElem extends TIMElem {

    private byte[] data = new byte[0];
    private String desc = "";

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    /** The bytes given to setData (a copy). */
    public byte[] getData() {
        return data.clone();
    }

    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    @Override
    TIMElem copy() {
        TIMCustomElem e = new TIMCustomElem();
        e.data = data.clone();
        e.desc = desc;
        return e;
    }

    @Override
    int payloadSize() {
        return data.length;
    }
}
