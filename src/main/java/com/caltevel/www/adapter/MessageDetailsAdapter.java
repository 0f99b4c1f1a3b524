/*
 * Lists message-centre entries (time, title, content and an optional image) in item_detail_message
 * rows and routes taps by message type. Type "2" goes through openPage, which requires a signed-in
 * user and passes uid and oauth_token to WebPageV2Activity; other types open WebViewActivity with
 * a title chosen by type. Without a signed-in user, openPage builds a dialog whose confirm button
 * runs logout, clearing session state and returning to GuidenceActivity.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.WebViewActivity;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.MessageCenter;
import com.caltevel.www.entity.MessageDetails;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;
import com.squareup.picasso.Picasso;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageDetailsAdapter extends BaseAdapter {

    MessageCenter messageCenter = new MessageCenter();

    Context context;
    private ArrayList<MessageDetails> details;
    /**
     * Compared as a string: "2" selects openPage, "1" selects the system-notice title, and any
     * other value selects the government-notice title.
     */
    String type;
    /**
     * Kept so that a previous dialog is dismissed before a new one replaces it.
     */
    YMDialog2 dialog=null;

    public MessageDetailsAdapter(Context context, ArrayList<MessageDetails> details,String type) {
        this.context = context;
        this.details = details;
        this.type = type;
    }


    /**
     * The parameter context starts the page, while the dialog is always built from the adapter's
     * own context.
     */
    final void openPage(Context context,String url){
        if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null) {
            if(dialog!=null)
                dialog.dismiss();
            dialog=new YMDialog2(this.context)
                    .setTitle(this.context.getResources().getString(R.string.loading_status))
                    .setMessage(this.context.getResources().getString(R.string.dialog_log_in_State))
                    .setConfirmText(this.context.getResources().getString(R.string.dialog_confirm))
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            logout();
                        }
                    });
        } else {
            Intent intent = new Intent(context, WebPageV2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            MapEntity mapEntity = new MapEntity();
            // Carries uid and oauth_token to WebPageV2Activity inside a MapEntity so the map can
            // travel as a Serializable extra.
            Map<String, Object> linkedHashMap = new HashMap<>();
            // The current user is looked up again here and is assumed to still be non-null after
            // the check above.
            linkedHashMap.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
            linkedHashMap.put("oauth_token",
                    DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
            mapEntity.setMap(linkedHashMap);
            bundle.putSerializable("map", mapEntity);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    /**
     * No "sao" extra is set, so WebViewActivity takes its plain-load branch with this url, and
     * "state" becomes its initial title.
     */
    final void openWebView(String title, String ctime, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("state",
                type.equals("1") ? "系统通知详情"
                        : "政务通知详情");
        bundle.putString("title", title);
        bundle.putString("ctime", ctime);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Each service call is wrapped separately, so a failing disconnect or service logout does not
     * stop the local session reset that follows.
     */
    public void logout() {
        try {
            ChatManager.getInstance().disconnect();
        } catch (Exception e) {
        }
        try {
            DrabenoService.getInstance().logout();
        } catch (Exception e) {
        }
        DrabenoApplication.logoutIM();
        // Writes uid 0, the value WebViewActivity reads as signed out; commit writes synchronously
        // before the login screen starts.
        DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
        if (DrabenoApplication.instance != null)
            DrabenoApplication.instance.isSettingPushInfo = false;
        DrabenoApplication.hyhId = 0;
        DrabenoApplication.currUid = 0;
        DrabenoApplication.selectPic = new HashMap<>();
        Intent login = new Intent(context, GuidenceActivity.class);
        // CLEAR_TOP finishes any activities above an existing GuidenceActivity instance instead of
        // stacking another copy on top of them.
        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(login);

        DrabenoService.getInstance().exit(context);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageH message;

        if (null == convertView) {
            message = new MessageH();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_message, null);
            message.view = convertView;
            message.image = (ImageView) convertView.findViewById(R.id.image);
            message.timeView = (TextView) convertView.findViewById(R.id.time_mes);
            message.titleView = (TextView) convertView.findViewById(R.id.top_title);
            message.contentView = (TextView) convertView.findViewById(R.id.detail_message);
            convertView.setTag(message);
        } else {
            message = (MessageH) convertView.getTag();
        }

        final MessageDetails details = this.details.get(position);
        // create_time must be a numeric epoch string; Long.valueOf throws on null or non-numeric
        // text.
        message.timeView.setText(TimeUtil.getChatTimeStr(context, Long.valueOf(details.getCreate_time())));
        message.titleView.setText(details.getTitle());
        message.contentView.setText(details.getContent());

        // When there is no image URL, any pending Picasso load into this view is cancelled and the
        // drawable is cleared, so a recycled row does not show the previous message's image.
        if (!FieldVal.value(details.getImage_url()).equals("")) {
            Picasso.with(context).load(details.getImage_url())
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(message.image);
        } else {
            Picasso.with(context).cancelRequest(message.image);
            message.image.setImageDrawable(null);
        }

        // Rebound on every getView so the captured details match the row's current position.
        message.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL leaves the user on the list with a toast instead of opening any
                // page.
                if (!FieldVal.value(details.getUrl()).equals("")) {
                    if(type.equals("2"))
                        openPage(context,details.getUrl());
                    else
                        openWebView(details.getTitle(),details.getCreate_time(),details.getUrl());
                } else
                    Toast.makeText(context, "此消息不能跳转！", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }


    class MessageH {
        View view;
        TextView timeView;
        TextView titleView;
        TextView contentView;
        ImageView image;
    }
}
