/*
 * Builds a short list of city names from the intent, the stored prefs and the current location,
 * dropping blanks and duplicates. A tap returns the chosen name and closes the screen.
 */
package com.caltevel.www.shopping;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;

/**
 * City picker of the shopping tab: the city shown now (KEY_CITY), the city the app keeps and the
 * located one; the chosen city goes back under KEY_CITY with result code RESULT_CITY.
 */
public class CityChooseActivity extends DrabenoActivity {

	/** Bundle key of the city, both ways. */
	public static final String KEY_CITY = "city";
	/** Result code of a chosen city (the shopping tab reads the city under it). */
	public static final int RESULT_CITY = 222;

	/**
	 * Order is the passed city, then the stored one, then the located one, as first added.
	 */
	final ArrayList<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		addCity(getIntent().getStringExtra(KEY_CITY));
		// systemSp and mLocation may be null, in which case their city is skipped.
		if (DrabenoApplication.systemSp != null) {
			addCity(DrabenoApplication.systemSp.getString("city", ""));
		}
		if (DrabenoApplication.mLocation != null) {
			addCity(DrabenoApplication.mLocation.getCity());
		}
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The list position indexes cities directly, because the adapter shows that same
				// list.
				data.putExtra(KEY_CITY, cities.get(position));
				// The result code is RESULT_CITY, not RESULT_OK, so the caller must check for it.
				setResult(RESULT_CITY, data);
				finish();
			}
		});
	}

	private void addCity(String city) {
		// Blank names are skipped, and a name already in the list is added once: the same city
		// from the intent and prefs shows one row.
		if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
			cities.add(city);
		}
	}
}
