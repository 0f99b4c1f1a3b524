/*
 * Backs the OptionDialog list with a fixed item list and a selection map keyed by each item's id
 * as a string. getView names each row through nameOf for the itemType and sets its check box from
 * selectedMap. It also installs a click handler that, in multi-select mode, toggles the id and
 * redraws before it reports the item.
 */
package com.drabeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Banktype;
import com.caltevel.www.entity.City;
import com.caltevel.www.entity.Companytype;
import com.caltevel.www.entity.Country;
import com.caltevel.www.entity.KeywordPrice;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.Validtimelist;
import com.drabeno.basic.DrabenoEntity;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.widget.OptionDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of OptionDialog. A row shows the item's name (the field depends on the item type) and is
 * checked when its id is in selectedMap. Pressing a row in multi-select mode checks or unchecks it
 * in selectedMap; in both modes the pressed item then goes to the OnClickDataPress.
 */
public class OptionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrabenoEntity_I> items;
	/**
	 * true for single choice: presses are still reported, but selectedMap is left unchanged.
	 */
	private boolean single;
	private OptionDialog.ItemType itemType;
	/**
	 * Only mode 1 with PubRange items changes the row, by showing the item's description.
	 */
	private int mode;
	private OnClickDataPress onClickDataPress;
	/** id (as a string) to name of the checked rows; starts as a copy of the given selection. */
	public HashMap<String, String> selectedMap = new HashMap<String, String>();

	public OptionAdapter(Context context, HashMap<String, String> selected, ArrayList<DrabenoEntity_I> items,
			boolean single, OptionDialog.ItemType itemType, int mode) {
		this.context = context;
		this.items = items;
		this.single = single;
		this.itemType = itemType;
		this.mode = mode;
		// The selection is copied with putAll, so toggling rows never changes the caller's map; a
		// null selection starts empty.
		if (selected != null)
			selectedMap.putAll(selected);
	}

	public void setOnClickDataPress(OnClickDataPress onClickDataPress) {
		this.onClickDataPress = onClickDataPress;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The name the row shows, from the field that holds it for this item type. */
	private String nameOf(DrabenoEntity_I item) {
		if (OptionDialog.ItemType.Companytype == itemType)
			return ((Companytype) item).typename;
		if (OptionDialog.ItemType.Banktype == itemType)
			return ((Banktype) item).name;
		if (OptionDialog.ItemType.Releasescope == itemType)
			return ((Releasescope) item).rangename;
		if (OptionDialog.ItemType.Validtimelist == itemType)
			return ((Validtimelist) item).activetimeName;
		if (OptionDialog.ItemType.City == itemType)
			return ((City) item).name;
		if (OptionDialog.ItemType.Country == itemType)
			return ((Country) item).rangename;
		if (OptionDialog.ItemType.PubRange == itemType)
			return ((PubRange) item).rangetitle;
		if (OptionDialog.ItemType.KeywordPrice == itemType)
			return ((KeywordPrice) item).pricetitle;
		// An item type not listed here shows an empty name.
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused, so every field below is set on each call, including the
			// description's visibility and the check state; otherwise a recycled row would keep
			// another item's look.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_option, parent, false);
		}
		final DrabenoEntity_I item = items.get(position);
		// Every item must be a DrabenoEntity; its id, turned into a string, is the map key, so id
		// 7 becomes the key "7".
		final String id = String.valueOf(((DrabenoEntity) item).id);
		final String name = nameOf(item);
		((TextView) convertView.findViewById(R.id.option_name)).setText(name);
		TextView desView = (TextView) convertView.findViewById(R.id.option_des);
		// Mode 1 lists publish ranges with their description under the name.
		if (mode == 1 && OptionDialog.ItemType.PubRange == itemType) {
			desView.setText(((PubRange) item).description);
			desView.setVisibility(View.VISIBLE);
		} else {
			desView.setVisibility(View.GONE);
		}
		CheckBox check = (CheckBox) convertView.findViewById(R.id.option_check);
		check.setChecked(selectedMap.containsKey(id));
		// The check box takes no clicks itself, so a tap anywhere on the row goes to the row
		// listener and the box only mirrors selectedMap.
		check.setClickable(false);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!single) {
					// Toggle: an id that is present is removed, an absent one is added with the
					// name shown, and then notifyDataSetChanged redraws the check boxes.
					if (selectedMap.containsKey(id))
						selectedMap.remove(id);
					else
						selectedMap.put(id, name);
					notifyDataSetChanged();
				}
				if (onClickDataPress != null)
					onClickDataPress.onDataPress(item);
			}
		});
		return convertView;
	}

	public interface OnClickDataPress {
		void onDataPress(DrabenoEntity_I item);
	}
}
