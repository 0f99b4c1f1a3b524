// Stand-in for the Tencent cloud IM SDK: kind of conversation.
package com.tencent;

public enum TIMConversationType {
    C2C,
    Group
}
