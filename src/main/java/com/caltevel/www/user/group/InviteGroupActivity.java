/*
 * onCreate shows a loading dialog and asks GroupManager for the groups the user has joined, and
 * fills GroupListAdapter when they arrive. A tap passes that group to invite(), which asks
 * GroupManager to add the friend and closes the screen once that succeeds. Both requests use the
 * same loading dialog and show the server message when they fail.
 */
package com.caltevel.www.user.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.GroupManager;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.ChatGroup;
import com.caltevel.www.entity.FieldVal;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Invites a friend ("inviteUid") into one of the user's groups: the groups are listed, and the one
 * tapped gets the friend as a member.
 */
public class InviteGroupActivity extends DrabenoActivity {
	/**
	 * Id of the friend to invite; it is 0 when the extra is absent, and that 0 is still sent as
	 * the member.
	 */
	long inviteUid;
	GroupListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_group);
		inviteUid = getIntent().getLongExtra("inviteUid", 0);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.invite_group_title));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new GroupListAdapter();
		ListView listView = (ListView) findViewById(R.id.invite_group_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				invite((ChatGroup) adapter.getItem(position));
			}
		});
		DrabenoAlertDialog.loadDialog(this);
		GroupManager.getInstance().getMyJoinChatGroups(new RequestParams(), new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				DrabenoAlertDialog.closeDialog();
				// The list stays empty until this answer arrives, so no group can be tapped before
				// then.
				adapter.addItems(list, false);
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
				// When loading fails, the screen stays open with an empty list.
				Toast(msg);
			}
		});
	}

	void invite(ChatGroup group) {
		RequestParams params = new RequestParams();
		// members is sent as text, so a single id such as 1024 goes out as "1024".
		params.put("ucg_id", group.ucg_id);
		params.put("members", String.valueOf(inviteUid));
		DrabenoAlertDialog.loadDialog(this);
		GroupManager.getInstance().addChatGroupMembers(params, new DrabenoManager_I.OnAsynInsertListener() {
			@Override
			public void onInsertDone(String result) {
				DrabenoAlertDialog.closeDialog();
				Toast(getResources().getString(R.string.invite_group_done));
				// The screen closes only after the server confirms; a failure keeps it open so
				// another group can be tried.
				finish();
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
			}
		});
	}

	/**
	 * Rows show each group's ucg_name through FieldVal.value, and row ids are the positions.
	 */
	class GroupListAdapter extends BasicAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Recycled rows are reused, and only the name text is set again.
			if (view == null) {
				view = inflater.inflate(R.layout.item_invite_group, null);
			}
			((TextView) view.findViewById(R.id.invite_group_name)).setText(FieldVal.value(((ChatGroup) items.get(index)).ucg_name));
			return view;
		}
	}
}
