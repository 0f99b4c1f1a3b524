/*
 * Gson target for a recall body's tips and removeMsg fields.
 */
package com.tencent.qcloud.timchat.model;

public class ChatCancelMsg {
    public String tips;

    public String removeMsg;           //聊天需要撤回的消息

}
