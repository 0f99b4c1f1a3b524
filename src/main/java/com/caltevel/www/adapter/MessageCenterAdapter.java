package com.caltevel.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.UserManager;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.MessageCenter;
import com.caltevel.www.little.secretary.MessageDetailsActivity;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;

public class MessageCenterAdapter extends BaseAdapter {

    MessageCenter messageCenter = new MessageCenter();

    Context context;
    private ArrayList<MessageCenter> messages;

    public MessageCenterAdapter(Context context, ArrayList<MessageCenter> messages) {
        this.context = context;
        this.messages = messages;
    }

    final void loadUserData(){
        DrabenoAlertDialog.loadDialog(context);
        UserManager.getInstance().getCustomerService(new DrabenoManager_I.OnAsynGetOneListener() {
            @Override
            public void OnAsynRequestFail(String code, String msg) {
                DrabenoAlertDialog.closeDialog();
                if (context != null) {
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnGetOneDone(
                    DrabenoEntity_I entity) {
                DrabenoAlertDialog.closeDialog();
                if (null != context) {
                    // 转换为好友实体
                    Friend friend = (Friend) entity;

                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("identify", String.valueOf(friend.id));
                    intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? FieldVal.value(friend.nickname).equals("") ? FieldVal.value(friend.username) : FieldVal.value(friend.nickname) : friend.notes);
                    intent.putExtra("head", friend.head);
                    intent.putExtra("isfriend", 3);
                    intent.putExtra("isbusiness", friend.isbusiness);
                    intent.putExtra("type", TIMConversationType.C2C);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message;

        if (null == convertView) {
            message = new Message();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            message.view = convertView;
            message.image = (RemoteImageView) convertView.findViewById(R.id.image);
            message.titleView = (TextView) convertView.findViewById(R.id.top_title);
            message.contentView = (TextView) convertView.findViewById(R.id.detail_message);
            message.timeView = (TextView) convertView.findViewById(R.id.time_mes);
            message.unreadDot = (TextView) convertView.findViewById(R.id.unread_dot);
            message.loadMoreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
            message.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

            convertView.setTag(message);
        } else {
            message = (Message) convertView.getTag();
        }

        /**
         * MessageTime 本地的存储系统消息最后查看时间
         */
        String systemMessageTime = DrabenoApplication.systemSp.getString("MessageTime", "-1");

        final MessageCenter center = messages.get(position);

        if (!systemMessageTime.equals("-1")) {
            if (center.getType().equals("1")) {
                if (Long.valueOf(systemMessageTime) < Long.valueOf(center.getCreate_time())) {
                    message.unreadDot.setVisibility(View.VISIBLE);
                } else {
                    message.unreadDot.setVisibility(View.GONE);
                }
            }

        }

        message.titleView.setText(center.getTitle());
        message.contentView.setText(center.getContent());
        message.timeView.setText(TimeUtil.getTimeStr(context, Long.valueOf(center.getCreate_time())));
        message.image.setImageResource(center.getType().equals("1") ? R.drawable.system : center.getType().equals("2") ? R.drawable.goverment : R.drawable.service_message);

        if (!center.getType().equals("1")) {
            if (center.getState().equals("1")) {
                message.unreadDot.setVisibility(View.VISIBLE);
            } else {
                message.unreadDot.setVisibility(View.GONE);
            }
        }

        message.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (center.getType().equals("1")) {
                    DrabenoApplication.systemSp.edit().putString("MessageTime", center.getCreate_time()).commit();
                }

                Intent intent = new Intent(context, MessageDetailsActivity.class);
                intent.putExtra("title", center.getTitle());
                intent.putExtra("type", center.getType());
                context.startActivity(intent);

                message.unreadDot.setVisibility(View.GONE);
            }
        });

        if (position == messages.size() - 1) {
            convertView.findViewById(R.id.date_time).setVisibility(View.GONE);
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            message.loadMoreLayout.setVisibility(View.VISIBLE);
            message.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadUserData();
                }
            });
        }


        return convertView;
    }


    class Message {
        View view;
        TextView timeView;
        TextView titleView;
        TextView contentView;
        TextView unreadDot;
        LinearLayout itemLayout;
        RemoteImageView image;
        LinearLayout loadMoreLayout;
    }
}
