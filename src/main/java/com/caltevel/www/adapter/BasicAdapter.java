/*
 * Base for list adapters that keep their rows in a PageList and refresh the bound view after each
 * change. Subclasses supply the row count, lookup and views, while callers change rows through the
 * add, replace, remove and clear methods; all of these notify the adapter, except
 * replaceItemNotify when told not to. The inflater comes from the application context at
 * construction, and row taps are passed to an OnClickDataPress set by the owner.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PageList;

import java.util.ArrayList;

public abstract class BasicAdapter extends BaseAdapter {
	/**
	 * self always refers to this object, so every this.self below is the same as this.
	 */
	public BasicAdapter self = this;
	public Context context;
	public LayoutInflater inflater;
	protected OnClickDataPress onClickDataPress;
	public PageList items = new PageList();
	
	public BasicAdapter() {
		this.context = DrabenoApplication.getContext();
		this.self.inflater = LayoutInflater.from(this.context);
	}
	
	public ArrayList<DrabenoEntity_I> getItems() {
		return this.self.items;
	}
	
	public void replaceItem(DrabenoEntity_I item,int idx){
		// A null item or an index outside 0..size-1 is ignored, and no notify happens then.
		if(item!=null&&this.self.items.size()>idx&&idx>=0){
			this.self.items.set(idx, item);
			this.self.notifyDataSetChanged();
		}
	}
	public void replaceItemNotify(DrabenoEntity_I item,int idx,boolean isNtf){
		if(item!=null&&this.self.items.size()>idx&&idx>=0){
			this.self.items.set(idx, item);
			// Passing false lets a caller replace several rows and notify once at the end.
			if(isNtf)
				this.self.notifyDataSetChanged();
		}
	}
	public void addItem(DrabenoEntity_I item, boolean isHead) {
		if(isHead){
			// Head inserts go to index 0, so they show at the top of the list.
			this.self.items.add(0,item);
		}else{
			this.self.items.add(item);
		}
		this.self.notifyDataSetChanged();
	}

	public void setOnClickDataPress(OnClickDataPress onClickDataPress) {
		this.onClickDataPress = onClickDataPress;
	}
	
	public void addItems(ArrayList<DrabenoEntity_I> items, boolean isHead) {
		if(isHead){
			this.self.items.addAll(0,items);
		}else{
			this.self.items.addAll(items);
		}
		this.self.notifyDataSetChanged();
	}
	
	public void clearItems() {
		this.self.items.clear();
		this.self.notifyDataSetChanged();
	}
	public void removeItem(final int idx){
		// An index past the end is skipped, but the adapter still notifies.
		if(this.self.items.size()-1>=idx){
			this.self.items.remove(idx);
		}
		this.self.notifyDataSetChanged();
	}
	/** Other names the screens call the list methods by. */
	public void addList(ArrayList<DrabenoEntity_I> items, boolean isHead) { addItems(items, isHead); }
	public void clear() { clearItems(); }
	public void clearList() { clearItems(); }
	public void remove(int idx) { removeItem(idx); }
	public ArrayList<DrabenoEntity_I> getList() { return getItems(); }
	/**
	 * Subclasses call this with the tapped row's entity and its position.
	 */
	public interface OnClickDataPress {
		public void onItemClick(DrabenoEntity_I object,int position);
	}
}
