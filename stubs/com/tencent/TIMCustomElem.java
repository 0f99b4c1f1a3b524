// Stand-in for the Tencent cloud IM SDK: message element carrying app-defined bytes.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private String desc;
    private byte[] ext;
    private byte[] sound;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setSound(byte[] sound) {
        this.sound = sound;
    }

    public byte[] getSound() {
        return sound;
    }
}
