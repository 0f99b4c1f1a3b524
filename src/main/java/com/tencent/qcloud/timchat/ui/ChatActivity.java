/*
 * Drives one conversation screen. onCreate reads the peer and conversation type, loads the newest
 * PAGE messages, then subscribes to MessageEvent and to the long-press broadcast; onDestroy undoes
 * both. Every message, whether loaded, received or sent, goes through show into messageList, which
 * ChatAdapter renders, and each change is followed by notifyDataSetChanged. send shows a message
 * at once and only refreshes its row when the IM call answers. A long press arrives as a row index
 * and becomes a save/recall menu; a recall is itself sent as a ChatCancelMessage.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.map.MyMapActivity;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.ChatCancelMessage;
import com.tencent.qcloud.timchat.model.LocationMessage;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.utils.ErrorCodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面: the conversation with one user or group (extras identify, username, head, isfriend,
 * isbusiness, type). Shows its messages, sends text and the own location, and takes in what the
 * peer sends while it is open. A long press on a message offers to save what it carries and, on
 * one's own, to recall it; a recall takes the message it names off the screen.
 */
public class ChatActivity extends DrabenoActivity implements Observer {

	/** Request code of the "share my location" screen; it answers 1005 when the user sent. */
	static final int REQUEST_LOCATION = 1005;
	/**
	 * Count of the newest stored messages, fetched once in onCreate.
	 */
	private static final int PAGE = 20;

	/**
	 * Backing list handed to ChatAdapter; changes to it are not drawn until notifyDataSetChanged
	 * is called.
	 */
	private final List<Message> messageList = new ArrayList<Message>();
	private ChatAdapter adapter;
	private TIMConversation conversation;
	private String identify;
	private TIMConversationType type;
	private EditText input;

	private final BroadcastReceiver longClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int index = intent.getIntExtra("msgIndex", -1);
			// The index was captured when the row was pressed, and the bounds check drops one that
			// is out of range, e.g. index 5 once the list holds only 5 entries.
			if (index >= 0 && index < messageList.size()) {
				showMessageMenu(messageList.get(index));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		identify = getIntent().getStringExtra("identify");
		type = (TIMConversationType) getIntent().getSerializableExtra("type");
		// A missing type falls back to one-to-one chat.
		if (type == null) {
			type = TIMConversationType.C2C;
		}
		String username = getIntent().getStringExtra("username");
		((TextView) findViewById(R.id.chat_title)).setText(TextUtils.isEmpty(username) ? identify : username);
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ChatAdapter(this, R.layout.item_message, messageList);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		input = (EditText) findViewById(R.id.chat_input);
		((Button) findViewById(R.id.chat_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Input that is only whitespace is ignored and left in the field. Any other input
				// clears the field, and the untrimmed text is sent.
				if (text.trim().length() == 0) {
					return;
				}
				input.setText("");
				send(new TextMessage(text));
			}
		});
		findViewById(R.id.chat_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ChatActivity.this, MyMapActivity.class), REQUEST_LOCATION);
			}
		});

		// The conversation must exist before the first send, and update compares incoming messages
		// against the type and identify set above.
		conversation = TIMManager.getInstance().getConversation(type, identify);
		conversation.getMessage(PAGE, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				ErrorCodeUtils.getErrorCodeCause(ChatActivity.this, code, desc);
			}

			@Override
			public void onSuccess(List<TIMMessage> newestFirst) {
				// The list arrives newest first, so it is walked from the end to append messages
				// in time order, e.g. [m3, m2, m1] shows as m1, m2, m3. Messages the factory maps
				// to null are skipped.
				for (int i = newestFirst.size() - 1; i >= 0; i--) {
					Message m = MessageFactory.getMessage(ChatActivity.this, newestFirst.get(i));
					if (m != null) {
						show(m);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Paired with deleteObserver in onDestroy. MessageEvent is a single shared instance, so
		// without that removal it would keep a finished screen subscribed.
		MessageEvent.getInstance().addObserver(this);
		IntentFilter filter = new IntentFilter("tim_msg_onlong_click_event");
		// From API 33 a receiver registered at runtime must say whether it is exported. The
		// long-press broadcast comes from this app's own rows, so it is registered as not
		// exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(longClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(longClickReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes first, so no further update posts into a screen that is being torn down.
		MessageEvent.getInstance().deleteObserver(this);
		unregisterReceiver(longClickReceiver);
		super.onDestroy();
	}

	/** Sends the message in this conversation and shows it; a failure marks it and says why. */
	void send(final Message message) {
		// Shown before the network answers. On failure the same object is marked as failed rather
		// than removed.
		show(message);
		adapter.notifyDataSetChanged();
		conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				message.setSendFailed(true);
				adapter.notifyDataSetChanged();
				ErrorCodeUtils.getErrorCodeCause(ChatActivity.this, code, desc);
			}

			@Override
			public void onSuccess(TIMMessage sent) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** A message delivered to the signed-in user: shown when it belongs to this conversation. */
	@Override
	public void update(Observable observable, final Object data) {
		// Only TIMMessage payloads from MessageEvent are handled; anything else is ignored.
		if (!(data instanceof TIMMessage)) {
			return;
		}
		final TIMMessage received = (TIMMessage) data;
		TIMConversation from = received.getConversation();
		// Own messages are skipped because send has already shown them. A message is accepted only
		// when both its conversation type and its peer match this screen's.
		if (received.isSelf() || from == null || from.getType() != type || !TextUtils.equals(from.getPeer(), identify)) {
			return;
		}
		// The list and the adapter are changed only on the UI thread, whatever thread delivered
		// the update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message m = MessageFactory.getMessage(ChatActivity.this, received);
				if (m != null) {
					show(m);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** Adds the message to the list; a recall first takes the message it names off. */
	private void show(Message message) {
		// A recall first removes every listed message whose id equals the named one, then is
		// appended as a row itself, e.g. a recall naming x over [a, x, b] leaves [a, b, recall].
		if (message instanceof ChatCancelMessage) {
			String recalled = ((ChatCancelMessage) message).getNeedCancelMsgId();
			for (Iterator<Message> it = messageList.iterator(); it.hasNext();) {
				if (TextUtils.equals(recalled, it.next().getMessage().getMsgId())) {
					it.remove();
				}
			}
		}
		messageList.add(message);
	}

	private void showMessageMenu(final Message message) {
		// The item index decides the action: 0 is save and is offered for every message, while 1
		// appears only on one's own messages and means recall.
		String[] items = message.isSelf() ? new String[] { "保存", "撤回" } : new String[] { "保存" };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					message.save();
				} else {
					// The tip is the name the peer sees before "撤回了一条消息".
					User user = DrabenoService.getInstance().getCurrentUser(ChatActivity.this);
					// The nickname is used unless FieldVal.value reports it empty, in which case
					// the username is used; with no signed-in user the name is "".
					String name = user == null ? "" : FieldVal.value(user.nickname).equals("") ? user.username : user.nickname;
					// The recall goes out like any message, so show also removes the original from
					// this screen straight away.
					send(new ChatCancelMessage(ChatActivity.this, message.getMessage().getMsgId(), name));
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The location screen answers 1005 once the user confirmed sending the own position.
		if (requestCode == REQUEST_LOCATION && resultCode == 1005) {
			// The result carries no position. The location is read from the one the application
			// last stored, and nothing is sent when none is stored.
			BDLocation location = DrabenoApplication.getInstance().getLocation();
			if (location != null) {
				send(new LocationMessage(this, location));
			}
		}
	}
}
