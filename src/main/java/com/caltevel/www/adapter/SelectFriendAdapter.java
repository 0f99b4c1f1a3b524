/*
 * Renders a mixed list of chat groups and contacts as checkable rows, and records which ones the
 * user ticks. getView picks the row form from each entity's runtime class, fills a recycled or
 * freshly inflated row through ViewHolder, and attaches a click handler to the checkbox. That
 * handler updates the id-keyed maps and the entity's isSelect flag, then hands the entity back
 * through replaceItemNotify. Callers read the results through getSelectedContacts or
 * getCheckedContacts and reset them with clearSelection; setDisabledIds decides which contact rows
 * cannot be ticked.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.ChatGroup;
import com.caltevel.www.entity.Contacts;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.ActivityCommon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SelectFriendAdapter extends BasicAdapter{
	private SelectFriendAdapter self = this;
	
	Activity activity;
	/**
	 * Both contact maps are keyed by contact id and are written together by the checkbox handler,
	 * so ticking the same contact twice keeps one entry.
	 */
	Map<Long,Contacts> selectedContacts = new HashMap<Long,Contacts>();
	Map<Long,Contacts> checkedContacts = new HashMap<Long,Contacts>();
	Map<Long,ChatGroup> selectedGroups = new HashMap<Long,ChatGroup>();
	Map<Long,ChatGroup> checkedGroups = new HashMap<Long,ChatGroup>();
	
	/**
	 * Contacts whose id is in this set get a disabled checkbox with the disabled drawable; it
	 * starts empty, so every contact is enabled until setDisabledIds is called.
	 */
	private Set<Long> disabledIds = new HashSet<Long>();

	public SelectFriendAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public DrabenoEntity_I getEntity(int position) {
		return items.get(position);
	}
	
	/**
	 * Keeps the caller's set itself rather than a copy, so later changes to it show on the next
	 * getView.
	 */
	public void setDisabledIds(Set<Long> disabledIds){
		self.disabledIds = disabledIds;
	}
	
	/**
	 * Entries come out in HashMap iteration order, not in list order, and there is one per id.
	 */
	public ArrayList<Contacts> getSelectedContacts(){
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		for (Long mId:selectedContacts.keySet()){
			list.add(selectedContacts.get(mId));
		}
		return list;
	}
	
	public ArrayList<Contacts> getCheckedContacts(){
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		for (Long mId:checkedContacts.keySet()){
			list.add(checkedContacts.get(mId));
		}
		return list;
	}
	
	public void clearSelection(){
		selectedContacts.clear();
		checkedContacts.clear();
		selectedGroups.clear();
		checkedGroups.clear();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever items are inserted or removed
		// above a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Any entity that is not a ChatGroup is cast to Contacts, so the list must hold only these
		// two types.
		if(getEntity(position) instanceof ChatGroup){

			final ChatGroup chatGroup = (ChatGroup) getEntity(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_contacter, null);
				holder = new ViewHolder(this, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Picasso.with(context)
			.load(TextUtils.isEmpty(chatGroup.ucg_logo) ? HttpUtil.buildResourceUrl("/Public/image/default.png") :	chatGroup.ucg_logo)
			.error(R.drawable.head_error).into(holder.avatar);
			// A recycled row may still carry a contact's open-profile listener, so group avatars
			// clear it.
			holder.avatar.setOnClickListener(null);
			// A group with an empty name shows its numeric ucg_id instead.
			holder.checkBox.setText(TextUtils.isEmpty(chatGroup.ucg_name)?String.valueOf(chatGroup.ucg_id):chatGroup.ucg_name);
			
			// The last row hides its divider; with 5 items, only position 4 does.
			if(position == (items.size()-1)){
				holder.divider.setVisibility(View.GONE);
			}else{
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			// A recycled row may come from a disabled contact, so the group row restores the
			// enabled state and the normal check drawable.
			holder.checkBox.setEnabled(true);

			Drawable selectDrawable = activity.getResources().getDrawable(R.drawable.check);
			selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
			holder.checkBox.setCompoundDrawables(null, null, selectDrawable, null);
			// The checked state is rebuilt from the entity's isSelect flag on every bind, because
			// the CheckBox view is reused across positions.
			if(chatGroup.isSelect==1){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox temp = (CheckBox) v;
					// By the time onClick runs the CheckBox has already toggled, so isChecked
					// gives the new state.
					if(temp.isChecked()){
						selectedGroups.put(chatGroup.id, chatGroup);
						checkedGroups.put(chatGroup.id, chatGroup);
						chatGroup.isSelect=1;
					}else{
						if(selectedGroups.containsKey(chatGroup.id)){
							selectedGroups.remove(chatGroup.id);
						}
						if(checkedGroups.containsKey(chatGroup.id)){
							checkedGroups.remove(chatGroup.id);
						}
						chatGroup.isSelect=0;
					}
					replaceItemNotify(chatGroup,position,true);
				}
			});
			
		}else{
			
			final Contacts contacts = (Contacts) getEntity(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_contacter, null);
				holder = new ViewHolder(this, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Picasso.with(context)
			.load(TextUtils.isEmpty(contacts.head)?HttpUtil.buildResourceUrl("/Public/image/default.png"):contacts.head)
			.error(R.drawable.head_error)
			.into(holder.avatar);
			
			holder.avatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ActivityCommon.openUserPage(contacts.id, activity);
				}
			});
			
			// Label priority is notes, then nickname, then username, each skipped when
			// FieldVal.value returns an empty string.
			holder.checkBox.setText(FieldVal.value(contacts.notes).equals("")?(FieldVal.value(contacts.nickname).equals("")?contacts.username:contacts.nickname):contacts.notes);
			
			if(position == (items.size()-1)){
				holder.divider.setVisibility(View.GONE);
			}else{
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			if(disabledIds.contains(contacts.id)){
				holder.checkBox.setEnabled(false);
				holder.checkBox.setOnCheckedChangeListener(null);
				Drawable disableDrawable = activity.getResources().getDrawable(R.drawable.checkbox_disable);
				disableDrawable.setBounds(0, 0, disableDrawable.getMinimumWidth(), disableDrawable.getMinimumHeight());
				holder.checkBox.setCompoundDrawables(null, null, disableDrawable, null);
			}else{
				holder.checkBox.setEnabled(true);

				Drawable selectDrawable = activity.getResources().getDrawable(R.drawable.check);
				selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
				holder.checkBox.setCompoundDrawables(null, null, selectDrawable, null);
				// The entity flag, not the recycled view, decides the tick, so scrolling does not
				// move ticks between contacts.
				if(contacts.isSelect==1){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
				
					holder.checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox temp = (CheckBox) v;
						if(temp.isChecked()){
							selectedContacts.put(contacts.id, contacts);
							checkedContacts.put(contacts.id, contacts);
							contacts.isSelect=1;
						}else{
							if(selectedContacts.containsKey(contacts.id)){
								selectedContacts.remove(contacts.id);
							}
							if(checkedContacts.containsKey(contacts.id)){
								checkedContacts.remove(contacts.id);
							}
							contacts.isSelect=0;
						}
						replaceItemNotify(contacts,position,true);
					}
				});
			}
			
			
		}
		
		
		return convertView;
	}

	/**
	 * Looks up the row's views once per inflated layout; the holder is stored as the view tag so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder{
		final SelectFriendAdapter adapter;
		ImageView avatar;
		CheckBox checkBox;
		View divider;		
		
		public ViewHolder(SelectFriendAdapter adapter,View view){
			this.adapter=adapter;
			avatar = (ImageView) view.findViewById(R.id.imgListContacter);
			checkBox = (CheckBox) view.findViewById(R.id.checkboxListContacter);
			divider = (View) view.findViewById(R.id.view_origin_pricegrey_divder);
		}
	}

}
