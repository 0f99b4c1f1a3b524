package com.caltevel.www.session;

import java.util.ArrayList;
import java.util.LinkedList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltevel.www.BaseFragment;
import com.caltevel.www.NewsHint;
import com.caltevel.www.R;
import com.caltevel.www.adapter.ChatHYHAdapter;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.widget.YMDialog2;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.widget.MyListView;

/**
 * The session tab: the shouts the signed-in user sent and received (stored locally by the push
 * handling and the shout screen), newest first, and the button to the little secretary with its
 * unread hint. The list is read again when a shout is received, sent, replied to or deleted.
 */
public class SessionFramgent extends BaseFragment implements ChatHYHAdapter.OnChatHyhMessageListener {

	private static SessionFramgent instance;

	View rootView;
	Button hintButton;
	YMDialog2 networkDialog;
	MyListView listView;
	ChatHYHAdapter adapter;

	public static SessionFramgent getInstance() {
		if (instance == null) {
			instance = new SessionFramgent();
		}
		return instance;
	}

	/** Whether the tab has been made (and not destroyed) in this session. */
	public static boolean hasInstance() {
		return instance != null && instance.adapter != null;
	}

	private final BroadcastReceiver receiver = new Receiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.framgent_session, null);
		hintButton = (Button) rootView.findViewById(R.id.session_secretary_button);
		hintButton.setOnClickListener(new SessionFramgent$8(this));
		listView = (MyListView) rootView.findViewById(R.id.session_message_list);
		adapter = new ChatHYHAdapter(getActivity(), listView, this, this);
		listView.setAdapter(adapter);
		loadMessages(true);
		new NewsHint().showHint(getActivity(), hintButton, true);
		if (currentUser == null) {
			networkDialog = new YMDialog2(getActivity()).setTitle(getString(R.string.prompt))
					.setMessage(getString(R.string.im_error_relogin))
					.setConfirmText(getString(R.string.confirm))
					.setOnConfirmListener(new SessionFramgent$9(this));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("delete.hyh.message.update");
		filter.addAction("roster.system_request");
		filter.addAction("gov.notice.msg.update");
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hintButton != null) {
			new NewsHint().refreshHint(getActivity(), hintButton);
		}
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		if (adapter != null) {
			adapter.stopPlaying();
		}
		adapter = null;
		instance = null;
		super.onDestroyView();
	}

	/** Reads the user's shouts again, newest first (the list is kept at the top when toTop). */
	public void loadMessages(boolean toTop) {
		if (adapter == null) {
			return;
		}
		adapter.items.clear();
		if (currentUser != null) {
			DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
			try {
				ArrayList<ShoutContent> list = helper.query("myuid=" + currentUser.id, 0,
						"updateTime desc");
				if (list != null) {
					adapter.addItems(new LinkedList<ShoutContent>(list), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				helper.close();
			}
		}
		adapter.notifyDataSetChanged();
		if (toTop && listView != null && adapter.getCount() > 0) {
			listView.setSelection(0);
		}
	}

	/** A shout was deleted from the list: the list is read again. */
	@Override
	public void onMessageInserted(ShoutContent shoutContent) {
		loadMessages(false);
	}

	/** Closes the session and opens the sign-in guide. */
	void logout() {
		DrabenoApplication.getInstance().exitApp(0, getActivity());
		currentUser = null;
	}

	/** Hint refresh and list reload for the broadcasts the tab listens to. */
	void onBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("delete.hyh.message.update".equals(action)) {
			loadMessages(false);
		} else if ("roster.system_request".equals(action)) {
			new NewsHint().showHint(getActivity(), hintButton, true);
		} else if ("gov.notice.msg.update".equals(action)) {
			new NewsHint().refreshHint(getActivity(), hintButton);
		}
	}

	/** Hands the tab's broadcasts to it while it is attached. */
	static class Receiver extends BroadcastReceiver {
		final SessionFramgent fragment;

		Receiver(SessionFramgent fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (fragment.getActivity() != null) {
				fragment.onBroadcast(intent);
			}
		}
	}
}
