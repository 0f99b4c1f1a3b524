/*
 * Shows the users who signed up for one activity, fetched from the server by activity id when the
 * screen opens. onCreate reads the activity id and a uid from the launching intent, wires the top
 * bar, attaches an empty JoinerAdapter to the list and then calls loadJoiners, whose callback
 * fills the adapter or shows the no-data view. Tapping a row opens a different screen depending on
 * whether the signed-in user's id equals that uid.
 */
package com.caltevel.www.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.NearManager;
import com.drabeno.widget.MyListView;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Joiner;
import com.caltevel.www.widget.ActivityCommon;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JoinerListActivity extends DrabenoActivity 
{
	/**
	 * User id from the intent extra "uid", -1 when absent; rows compare it with myUserId to choose
	 * which screen a tap opens.
	 */
	long uid;
	MyListView listView;
	JoinerAdapter adapter;
	private long activityId;
	/**
	 * Id of the signed-in user, read once in onCreate before any row can be tapped.
	 */
	long myUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_text_layout);
		myUserId = DrabenoService.getInstance().getCurrentUser(getApplicationContext()).id;
		this.findViewById(R.id.rightbtn).setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.topbar_title)).setText("报名用户");
		Button backBtn	= (Button)this.findViewById(R.id.leftBtn);
		backBtn.setBackgroundResource(R.drawable.new_activity_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		listView	= (MyListView)this.findViewById(R.id.list);
		adapter		= new JoinerAdapter(this);
		listView.setAdapter(adapter);
		
		Intent intent	= this.getIntent();
		// The adapter is already attached, so the load callback only has to add items and notify;
		// with no intent nothing is loaded and the list stays empty.
		if(intent!=null){
			activityId	= intent.getLongExtra("activity_id", -1);
			uid	= intent.getLongExtra("uid", -1);
			loadJoiners();
		}
	}
	
	
	/**
	 * Shows a blocking loading dialog and asks NearManager for the joiners of activityId; both
	 * callbacks close the dialog, and a missing activity_id extra is sent as -1.
	 */
	private void loadJoiners(){
		DrabenoAlertDialog.loadDialog(this);
		RequestParams params	= new RequestParams();
		params.put("activity_id", activityId);

		NearManager.getInstance().getActivityJoiners(params, new OnAsynGetListListener(){

			@Override
			public void OnAsynRequestFail(String errState, String msg) {
				DrabenoAlertDialog.closeDialog();
				// On failure the list is swapped for the no-data view and the server's message is
				// shown.
				listView.setVisibility(View.GONE);
				JoinerListActivity.this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				JoinerListActivity.this.Toast(msg);
			}
			
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> data) {
				DrabenoAlertDialog.closeDialog();
				JoinerListActivity.this.findViewById(R.id.no_data).setVisibility(View.GONE);
				// Items go into BasicAdapter's list, and notifyDataSetChanged makes the list
				// redraw with them.
				adapter.addItems(data, false);
				adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Binds Joiner items from BasicAdapter's items list to list_item_message rows, reusing
	 * inflated rows through ViewHolder tags; it keeps the owning activity to read the two user ids
	 * and to start screens.
	 */
	class JoinerAdapter extends BasicAdapter{
		
		final JoinerListActivity activity;
		JoinerAdapter(JoinerListActivity activity){
			this.activity	= activity;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Items are cast to Joiner, so the list must only be given Joiner entities.
			final Joiner item	= (Joiner)this.getItem(position);
			ViewHolder holder	= null;
			// A row is inflated only when the list offers no recycled view; its child views are
			// looked up once and cached in the tag.
			if(convertView==null){
				holder	= new ViewHolder(this);
				
				convertView	= inflater.inflate(R.layout.list_item_message, null);
				holder.avatar	= (RemoteImageView)convertView.findViewById(R.id.avatar);
				
				holder.sexIcon	= (ImageView)convertView.findViewById(R.id.sexIcon);
				holder.extraText	= (TextView)convertView.findViewById(R.id.msg_item_extra);
				holder.nameText	= (TextView)convertView.findViewById(R.id.name);
				holder.container	= (RelativeLayout)convertView.findViewById(R.id.container);
				holder.badgeText	= (TextView)convertView.findViewById(R.id.new_msg_badge);
				
				convertView.setTag(holder);
			}else{
				holder	= (ViewHolder)convertView.getTag();
			}
			
			// Badge, click listener and texts are set on every bind because a recycled row still
			// holds the previous item's state.
			holder.badgeText.setVisibility(View.GONE);
			holder.container.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// the activity's creator opens the sign-up details, others open the joiner's page
					if(activity.myUserId==activity.uid){
						Intent intent	= new Intent(activity, BaomingInfoActivity.class);
						intent.putExtra("Joiner", item);
						activity.startActivity(intent);
					}else{
						ActivityCommon.openUserPage(item.id, activity);
					}
				}
				
			});
			// Falls back to username when the nickname, passed through FieldVal.value, is empty;
			// e.g. nickname "" with username "li" shows "li".
			holder.nameText.setText( FieldVal.value(item.nickname).equals("")?item.username:item.nickname );
			holder.extraText.setVisibility(View.VISIBLE);
			holder.extraText.setText("");
			
			int sex	= item.sex;
			// Sex 1 shows the male icon, 2 the female icon, and any other value hides the icon so
			// a reused row keeps no stale one.
			if(sex==1){
				holder.sexIcon.setVisibility(View.VISIBLE);
				holder.sexIcon.setBackgroundResource(R.drawable.male);
			}else if(sex==2){
				holder.sexIcon.setVisibility(View.VISIBLE);
				holder.sexIcon.setBackgroundResource(R.drawable.female);
			}else{
				holder.sexIcon.setVisibility(View.GONE);
			}
			// Picasso loads the head URL into the avatar and shows the client drawable if loading
			// fails.
			Picasso.with(context).load(item.head).error(R.drawable.client).into(holder.avatar);
			return convertView;
		}
		
		class ViewHolder{
			final JoinerAdapter adapter;
			ViewHolder(JoinerAdapter adapter){
				this.adapter	= adapter;
			}
			RelativeLayout container;
			RemoteImageView avatar;
			ImageView sexIcon;
			TextView nameText;
			TextView extraText;
			TextView badgeText;
		}
	}
}
