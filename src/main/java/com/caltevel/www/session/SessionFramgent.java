/*
 * Shows the signed-in user's stored shouts read from the local database, and a button to the
 * secretary screens with an unread hint. onCreateView builds the adapter, loads the list and
 * registers a receiver. The receiver forwards three broadcast actions to onBroadcast, which
 * reloads the list or refreshes the hint. With no current user, a relogin dialog is kept in
 * networkDialog. Its confirm listeners dismiss it and call logout. The static instance and the
 * adapter are cleared in onDestroyView, which makes loadMessages a no-op and hasInstance false.
 */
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
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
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

	/**
	 * Shared fragment returned by getInstance and cleared in onDestroyView.
	 */
	private static SessionFramgent instance;

	View rootView;
	Button hintButton;
	/**
	 * Relogin prompt shared by onCreateView, the secretary button and the two confirm listeners.
	 */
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
		// adapter is set in onCreateView and nulled in onDestroyView, so this is true only while a
		// view exists.
		return instance != null && instance.adapter != null;
	}

	/**
	 * A static class holding the fragment, so it can check attachment before forwarding.
	 */
	private final BroadcastReceiver receiver = new Receiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.framgent_session, null);
		hintButton = (Button) rootView.findViewById(R.id.session_secretary_button);
		hintButton.setOnClickListener(new SecretaryClickListener(this));
		listView = (MyListView) rootView.findViewById(R.id.session_message_list);
		adapter = new ChatHYHAdapter(getActivity(), listView, this, this);
		listView.setAdapter(adapter);
		// The first load scrolls to the newest shout.
		loadMessages(true);
		new NewsHint().showHint(getActivity(), hintButton, true);
		// With no current user, the relogin prompt is built here.
		if (currentUser == null) {
			networkDialog = new YMDialog2(getActivity()).setTitle(getString(R.string.prompt))
					.setMessage(getString(R.string.im_error_relogin))
					.setConfirmText(getString(R.string.confirm))
					.setOnConfirmListener(new ReloginConfirmListener(this));
		}

		// Each action is mapped to its handling in onBroadcast.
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
			// The hint is refreshed on return from other screens, once the view exists.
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
			// Playback is stopped before the adapter is dropped.
			adapter.stopPlaying();
		}
		// Nulling the adapter makes later loadMessages calls return at once.
		adapter = null;
		instance = null;
		super.onDestroyView();
	}

	/** Reads the user's shouts again, newest first (the list is kept at the top when toTop). */
	public void loadMessages(boolean toTop) {
		// Before the view exists or after it is destroyed there is nothing to fill.
		if (adapter == null) {
			return;
		}
		// The list is cleared before querying, so a reload never duplicates rows, and it stays
		// empty with no user.
		adapter.items.clear();
		if (currentUser != null) {
			DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
			try {
				// Only this user's rows (myuid) are read, newest updateTime first.
				ArrayList<ShoutContent> list = helper.query("myuid=" + currentUser.id, 0,
						"updateTime desc");
				if (list != null) {
					adapter.addItems(new LinkedList<ShoutContent>(list), false);
				}
			} catch (Exception e) {
				// A failed query is only logged, which leaves the list empty.
				e.printStackTrace();
			} finally {
				// The helper is closed on every path.
				helper.close();
			}
		}
		// The list is redrawn even when it stays empty.
		adapter.notifyDataSetChanged();
		if (toTop && listView != null && adapter.getCount() > 0) {
			listView.setSelection(0);
		}
	}

	/** A shout was deleted from the list: the list is read again. */
	@Override
	public void onMessageInserted(ShoutContent shoutContent) {
		// The whole list is reloaded rather than one row being inserted.
		loadMessages(false);
	}

	/** Closes the session and opens the sign-in guide. */
	void logout() {
		// currentUser is cleared after exitApp, so later clicks take the no-user branch.
		DrabenoApplication.getInstance().exitApp(0, getActivity());
		currentUser = null;
	}

	/** Hint refresh and list reload for the broadcasts the tab listens to. */
	void onBroadcast(Intent intent) {
		String action = intent.getAction();
		// The action string decides which one of the three reactions runs.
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
			// Broadcasts are ignored while the fragment is detached.
			if (fragment.getActivity() != null) {
				fragment.onBroadcast(intent);
			}
		}
	}

	/**
	 * Click handler for the hint button: clears its hint, then either opens a secretary screen or,
	 * with no logged-in user, shows a dialog.
	 */
	static class SecretaryClickListener
	  implements View.OnClickListener
	{
	  final SessionFramgent fragment;

	  SecretaryClickListener(SessionFramgent fragment)
	  {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    // The hint is cleared on every click, before the branch.
	    new NewsHint().clearHint(this.fragment.getActivity(), this.fragment.hintButton);
	    // With no current user there is no id to build the per-user preference key below, so only the
	    // dialog is shown.
	    if (SessionFramgent.currentUser == null)
	    {
	      // Dismiss any dialog still held in the shared field before replacing it, so the old one is
	      // not left open and orphaned.
	      if (this.fragment.networkDialog != null)
	        this.fragment.networkDialog.dismiss();
	      // Any earlier prompt is replaced by a new one, which logs out through
	      // SecretaryReloginListener.
	      this.fragment.networkDialog = new YMDialog2(this.fragment.getActivity()).setTitle(this.fragment.getResources().getString(com.caltevel.www.R.string.prompt)).setMessage(this.fragment.getResources().getString(com.caltevel.www.R.string.im_error_relogin)).setConfirmText(this.fragment.getResources().getString(com.caltevel.www.R.string.confirm)).setOnConfirmListener(new SecretaryReloginListener(this));
	    }
	    else if ((this.fragment.getActivity() != null) && (!this.fragment.getActivity().isFinishing()))
	    {
	      // Government accounts get their own secretary screen
	      if ((!DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + SessionFramgent.currentUser.id, false)) && (!this.fragment.isGovAccount(this.fragment.getActivity())))
	        this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), LittleSecretaryActivity.class));
	      else
	        this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), LittleSecretaryGovActivity.class));
	    }
	  }
	}

	/**
	 * Confirm on the "please sign in again" dialog of the secretary button: closes it and logs out.
	 */
	static class SecretaryReloginListener implements View.OnClickListener {
		final SecretaryClickListener owner;

		SecretaryReloginListener(SecretaryClickListener owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			// The prompt is closed before logout starts.
			owner.fragment.networkDialog.dismiss();
			owner.fragment.logout();
		}
	}

	/**
	 * Dismisses the dialog held in networkDialog, then logs out; assumes that field is non-null when
	 * clicked.
	 */
	static class ReloginConfirmListener
	  implements View.OnClickListener
	{
	  final SessionFramgent fragment;

	  ReloginConfirmListener(SessionFramgent fragment)
	  {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(View view)
	  {
	    // networkDialog is the prompt built in onCreateView when there was no user.
	    this.fragment.networkDialog.dismiss();
	    this.fragment.logout();
	  }
	}
}
