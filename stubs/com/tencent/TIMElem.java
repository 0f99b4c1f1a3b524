// Stand-in for the Tencent cloud IM SDK: common supertype of message elements.
package com.tencent;

public abstract class TIMElem {
}
