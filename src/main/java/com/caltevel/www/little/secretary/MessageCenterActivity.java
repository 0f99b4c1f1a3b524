/*
 * Shows the message list and clears pending notifications when opened. onCreate sets the layout
 * and hides the footer, then initViews wires the title and back button, starts loadMessages, and
 * cancels notification ids 2, 1 and 3. Xiaomi-family devices use MiPushClient for this, and other
 * devices use NotificationManager. Both fetch callbacks rebuild the list from a JSON string cached
 * under "Message" in DrabenoApplication.systemSp, parsed with Gson into MessageCenter objects, and
 * set a new MessageCenterAdapter on the list. The success path reads that cache rather than the
 * entity passed to it.
 */
package com.caltevel.www.little.secretary;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.service.managers.MessageManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.MessageCenterAdapter;
import com.caltevel.www.entity.MessageCenter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class MessageCenterActivity extends DrabenoActivity {

    private TextView titleView;
    private Button backButton;

    MyListView listView;

    MessageCenterAdapter adapter;
    /**
     * Shared by both fetch callbacks and handed to each new adapter.
     */
    ArrayList<MessageCenter> messages = new ArrayList<MessageCenter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        findViewById(R.id.layoutFooter).setVisibility(View.GONE);
        initViews();

    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tvTxt);
        titleView.setText("消息");
        backButton = (Button) findViewById(R.id.left_toggle_btn);

        backButton.setBackgroundResource(R.drawable.title_back_btn_bg);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        listView = (MyListView) findViewById(R.id.lvChat);

        // Runs before notifications are cleared; the list fills in only when a fetch callback
        // fires.
        loadMessages();

        // 取消所有的通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String manufacturer = android.os.Build.MANUFACTURER;

        // Compares Build.MANUFACTURER case-insensitively against four names; any match takes the
        // MiPush path.
        if (manufacturer.equalsIgnoreCase("Xiaomi")
                || manufacturer.equalsIgnoreCase("Hongmi")
                || manufacturer.equalsIgnoreCase("Honmi")
                || manufacturer.equalsIgnoreCase("Heimi")) {
            // Each id gets its own try so a failure on one still lets the others be cleared;
            // exceptions are ignored.
            try {
                MiPushClient.clearNotification(DrabenoApplication.instance, 2);
            } catch (Exception e) {

            }

            try {
                MiPushClient.clearNotification(DrabenoApplication.instance, 1);
            } catch (Exception e) {

            }
            try {
                MiPushClient.clearNotification(DrabenoApplication.instance, 3);
            } catch (Exception e) {

            }
        } else {
            // The same per-id isolation as the MiPush branch, using the system
            // NotificationManager.
            try {
                notificationManager.cancel(2);
            } catch (Exception e) {

            }

            try {
                notificationManager.cancel(1);
            } catch (Exception e) {

            }
            try {
                notificationManager.cancel(3);
            } catch (Exception e) {

            }
        }

    }

    private void loadMessages() {

        MessageManager.getInstance().fetchMessage(this, new OnAsynGetOneListener() {
            @Override
            public void OnAsynRequestFail(String tag, String message) {
                // The dialog is closed first, so it goes away even if the activity is finishing.
                DrabenoAlertDialog.closeDialog();
                if (MessageCenterActivity.this == null
                        || MessageCenterActivity.this.isFinishing()) {
                } else {
                    // "-1" is the default when nothing is cached: in that case only the server's
                    // message is toasted. Otherwise the cached list is appended to messages,
                    // shown, and the connection failure toast is added.
                    String url = DrabenoApplication.systemSp.getString(
                            "Message", "-1");
                    if (!url.equals("-1")) {
                        Type type = new TypeToken<LinkedList<MessageCenter>>() {
                        }.getType();
                        LinkedList<MessageCenter> ll = new Gson().fromJson(url,
                                type);
                        for (MessageCenter m : ll) {
                            messages.add(m);
                        }
                        adapter = new MessageCenterAdapter(
                                MessageCenterActivity.this, messages);
                        listView.setAdapter(adapter);
                        Toast("网络连接失败，请检查网络是否通畅");
                    } else {
                        Toast(message);
                    }
                }
            }

            @Override
            public void OnGetOneDone(DrabenoEntity_I one) {
                DrabenoAlertDialog.closeDialog();
                // Cleared before the finishing check, so the old entries are dropped even when the
                // list is not rebuilt.
                messages.clear();
                if (MessageCenterActivity.this == null
                        || MessageCenterActivity.this.isFinishing()) {
                } else {
                    // Unlike the failure path there is no "-1" check; the cached string is parsed
                    // directly.
                    String url = DrabenoApplication.systemSp.getString(
                            "Message", "-1");
                    Type type = new TypeToken<LinkedList<MessageCenter>>() {
                    }.getType();
                    LinkedList<MessageCenter> ll = new Gson().fromJson(url,
                            type);
                    for (MessageCenter m : ll) {
                        messages.add(m);
                    }
                    adapter = new MessageCenterAdapter(
                            MessageCenterActivity.this, messages);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

}
