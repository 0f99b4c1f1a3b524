/*
 * Shows the contact list the caller passes in. onCreate reads the "config" extra, fills
 * ConfigAdapter with it and binds the list. Each row shows its name and value through
 * FieldVal.value, and the click listener reads that value again to decide whether to dial.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.FieldVal;

import java.util.ArrayList;

/**
 * "联系我们": the contact entries of the system configuration ("config", a list of Configuration:
 * name shown with its value). Tapping an entry whose value is a phone number opens the dialer.
 */
public class ContactsActivity extends DrabenoActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.contacts_title));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra arrives as a serializable list, hence the unchecked cast; a missing extra
		// leaves the list empty instead of failing.
		ArrayList<DrabenoEntity_I> configs = (ArrayList<DrabenoEntity_I>) getIntent().getSerializableExtra("config");
		final ConfigAdapter adapter = new ConfigAdapter();
		if (configs != null) {
			adapter.addItems(configs, false);
		}
		ListView listView = (ListView) findViewById(R.id.contacts_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value is trimmed so spaces around a number do not stop the match below.
				String value = FieldVal.value(((Configuration) adapter.getItem(position)).value).trim();
				// Dials only values of five or more digits, plus signs or hyphens, e.g.
				// "400-123-4567"; "Mon-Fri" or a four-digit "1234" is ignored. ACTION_DIAL only
				// fills in the dialer, and the user still places the call.
				if (value.matches("[0-9+\\-]{5,}")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
				}
			}
		});
	}

	/**
	 * Adapter over BasicAdapter's items list; row ids are simply the positions.
	 */
	class ConfigAdapter extends BasicAdapter {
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
			// Recycled rows are reused, and only their two texts are set again.
			if (view == null) {
				view = inflater.inflate(R.layout.item_contact, null);
			}
			Configuration config = (Configuration) items.get(index);
			((TextView) view.findViewById(R.id.contact_name)).setText(FieldVal.value(config.name));
			((TextView) view.findViewById(R.id.contact_value)).setText(FieldVal.value(config.value));
			return view;
		}
	}
}
