/*
 * Turns a group-tip message into a one-line system notice in the chat list. getSummary reads the
 * first element as a tips element, switches on its tips type, and builds text from member names
 * and localized strings. Names come from getNickName, which looks the user up in the local Friend
 * table and falls back to the numeric id. showMessage hides both chat bubbles and shows the
 * summary in the system-message view, or hides that view too when the summary is empty. mContext,
 * set in the constructor, supplies every string resource.
 */
package com.tencent.qcloud.timchat.model;

import com.caltevel.www.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 群消息体
 */
public class GroupTipMessage extends Message {
	private Context mContext;
	
	public GroupTipMessage(Context context,TIMMessage msg)
	{
		message = msg;
		this.mContext = context;
	}
	
    private String getName(TIMGroupMemberInfo info){
        // The member's user id string is parsed as a long, so a non-numeric id throws
        // NumberFormatException here.
        return getNickName(Long.valueOf(info.getUser()));
    }

    /**
     * Picks the display name by priority: the Friend row's notes, then nickname, then username,
     * each used only when the earlier ones are empty after FieldVal.value. Ids of zero or below
     * return an empty string, which getSummary treats as show nothing.
     */
    private String getNickName(long userId) {
		String nickName = "";
		if (userId > 0) {
			DrabenoDBHelper<Friend> helper = null;
			ArrayList<Friend> items = null;
			try {
				// The helper is closed in finally so the database handle is released even when
				// query throws; a failed query leaves items null and falls to the id branch.
				helper = new DrabenoDBHelper<>(Friend.class);
				items = helper.query("fid=" + userId + "", 0, "");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != helper)
						helper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != items && items.size() > 0){
				Friend pass = (Friend) items.get(0);
				if(FieldVal.value(pass.notes).equals("")){
					if(FieldVal.value(pass.nickname).equals("")){
						nickName = FieldVal.value(pass.username);
					}else{
						nickName = FieldVal.value(pass.nickname);
					}
				}else{
					nickName = pass.notes;
				}
				items.clear();
			} else {
				// With no local friend row the raw id is shown, e.g. 10042, while a user-info
				// request is started.
				nickName = String.valueOf(userId);
				UserManager.getInstance().getUserInfo(userId, new OnAsynGetOneListener() {
					
					@Override
					public void OnGetOneDone(DrabenoEntity_I pEntity) {
						
					}
					
					@Override
					public void OnAsynRequestFail(String pMsg, String pCode) {
						
					}
				});
			}
		}
		return nickName;
	}
	
	public String getSummary(){
        // Element 0 is assumed to be a TIMGroupTipsElem; the cast throws for any other element
        // type.
        TIMGroupTipsElem e = (TIMGroupTipsElem) message.getElement(0);
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, TIMGroupMemberInfo>> it;
        it = e.getChangedGroupMemberInfo().entrySet().iterator();
        String nickName = "";
        switch (e.getTipsType()){
            case Join:
            	// Each changed member adds its name plus a space, e.g. "Ann Bob ".
            	while (it.hasNext()) {
					sb.append(getName(it.next().getValue()));
					sb.append(" ");
				}
            	// Blank results collapse to "" so showMessage hides the row: no members, one
            	// member whose name was appended as the text null, or one member with an empty
            	// name.
            	if (TextUtils.isEmpty(sb.toString()) || "null ".equals(sb.toString()) || " ".equals(sb.toString())) {
					return "";
				}
                sb.append(mContext.getString(R.string.new_chat_group_join_summary));
                return sb.toString();
            case Quit:
            	// Quit names the operator user rather than reading the changed-member map.
            	nickName = getNickName(Long.valueOf(e.getOpUser()));
            	if (TextUtils.isEmpty(nickName)) {
					return "";
				}
                return nickName + mContext.getString(R.string.new_chat_group_quit_summery);
            case Kick:
            	// Only the first entry of the user list is named; an empty list makes get(0)
            	// throw.
            	nickName = getNickName(Long.valueOf((String) e.getUserList().get(0)));
            	if (TextUtils.isEmpty(nickName)) {
					return "";
				}
                return nickName + mContext.getString(R.string.new_chat_group_kick_summary);
            case SetAdmin:
            case CancelAdmin:
                return mContext.getString(R.string.new_chat_group_admin_change_summery);
            case ModifyGroupInfo:
                return mContext.getString(R.string.new_chat_group_info_modify_summery);
            case ModifyMemberInfo:
            	// Unlike Join, there is no blank check here, so an empty member map still yields
            	// the suffix alone.
            	while (it.hasNext()){
                    sb.append(getName(it.next().getValue()));
                    sb.append(" ");
                }
                sb.append(mContext.getString(R.string.new_chat_group_member_modify_summery));
                return sb.toString();
            default:
            	break;
        }
        return "";
	}
	
	public void save()
	{
		
	}

	@Override
	public void showMessage(ViewHolder viewHolder, Context context,int position) {
		// System notices never use the left or right bubble panels.
		viewHolder.leftPanel.setVisibility(View.GONE);
	    viewHolder.rightPanel.setVisibility(View.GONE);
	    viewHolder.systemMessage.setVisibility(View.VISIBLE);
	    // getSummary is computed again for setText below, repeating its database lookups.
	    if ("".equals(getSummary())) {
	    	viewHolder.systemMessage.setVisibility(View.GONE);
		}else{
			viewHolder.systemMessage.setText(getSummary());
		}
	}
}
