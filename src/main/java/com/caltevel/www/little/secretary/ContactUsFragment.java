/*
 * One shared contact fragment: getInstance reuses the static instance, onCreateView fills a
 * ConfigAdapter from the "config" argument and sends taps on phone-like values to the dialer, and
 * onDestroyView clears the instance. ConfigAdapter draws each Configuration as a name and value
 * row.
 */
package com.caltevel.www.little.secretary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.interfaces.OnBackListener;

import java.util.ArrayList;

/**
 * 联系我们: the configuration entries the hosting activity puts under "config" in the arguments
 * (a list of Configuration), each shown as its name with its value. Tapping an entry whose value
 * is a phone number opens the dialer.
 */
public class ContactUsFragment extends Fragment {
	/** The one shared instance handed out by getInstance. */
	public static ContactUsFragment instance = null;

	private OnBackListener backListener;
	private View rootView;
	ListView listView;
	ConfigAdapter adapter;

	public ContactUsFragment() {
		super();
	}

	/**
	 * The back listener is replaced on every call, whether the instance is new or reused.
	 */
	public static ContactUsFragment getInstance(OnBackListener backListener) {
		if (instance == null) {
			instance = new ContactUsFragment();
		}
		instance.backListener = backListener;
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contact_us, null);
		listView = (ListView) rootView.findViewById(R.id.contact_us_list);
		adapter = new ConfigAdapter();
		// The cast is unchecked: a Serializable that is not an ArrayList fails here with
		// ClassCastException, while no arguments or a missing key leave the list empty.
		ArrayList<DrabenoEntity_I> configs = getArguments() == null ? null
				: (ArrayList<DrabenoEntity_I>) getArguments().getSerializable("config");
		if (configs != null) {
			adapter.addItems(configs, false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value is trimmed before the check, so surrounding spaces do not stop
				// dialing.
				String value = FieldVal.value(((Configuration) adapter.getItem(position)).value).trim();
				// Five or more digits, plus signs or hyphens only: "12345" and "+1-2345" open the
				// dialer, while "1234" or "tel 12345" do nothing.
				if (value.matches("[0-9+\\-]{5,}")) {
					// ACTION_DIAL only fills in the dialer; the user still places the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		instance = null;
		super.onDestroyView();
	}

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
			// Rows are recycled: a passed-in view is reused and only its two texts are set again.
			if (view == null) {
				view = inflater.inflate(R.layout.item_contact, null);
			}
			// Every item must be a Configuration, or this cast fails when the row is drawn.
			Configuration config = (Configuration) items.get(index);
			((TextView) view.findViewById(R.id.contact_name)).setText(FieldVal.value(config.name));
			((TextView) view.findViewById(R.id.contact_value)).setText(FieldVal.value(config.value));
			return view;
		}
	}
}
