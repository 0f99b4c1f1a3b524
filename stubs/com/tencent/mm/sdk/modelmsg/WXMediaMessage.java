// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): the message shown in a share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
    /**
     * This field is typed WXWebpageObject and is final here, whereas the WeChat SDK's field holds
     * any IMediaObject.
     */
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    /** Thumbnail as PNG bytes (null when none was given). */
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject object) {
        this.mediaObject = object;
    }

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }

    @Override
    public String toString() {
        return "WXMediaMessage{title=" + title + ", description=" + description
                + ", object=" + mediaObject + ", thumbBytes="
                + (thumbData == null ? 0 : thumbData.length) + "}";
    }
}
