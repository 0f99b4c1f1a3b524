// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    @Override
    public String toString() {
        return "WXWebpageObject{webpageUrl=" + webpageUrl + "}";
    }
}
