/*
 * Turns the top-level "data" array of a country list reply into Country objects in the background.
 * It delivers the PageList to OnGetListDone on the UI thread without storing anything.
 */
package com.drabeno.service.managers;

import android.os.AsyncTask;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.caltevel.www.entity.Country;

import org.json.JSONArray;
import org.json.JSONObject;

class SystemManager$16$1 extends AsyncTask<JSONObject, Long, Object> {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	final SystemManager$16 owner;

	SystemManager$16$1(SystemManager$16 owner,
			DrabenoManager_I.OnAsynGetListListener listener) {
		super();
		this.owner=owner;
		this.listener = listener;
	}

	protected Object parseCountries(JSONObject[] datas) {
		PageList countries = new PageList();
		try {
			JSONObject jobj = datas[0];
			// If "data" is missing or not an array, the code throws, and the listener receives an
			// empty list.
			JSONArray jarray = jobj.getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject json = jarray.getJSONObject(i);
				countries.add(new Country(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing discards countries parsed before the failing entry, so the result is all
			// entries or none.
			countries.clear();
		}
		return countries;
	}

	@Override
	protected Object doInBackground(JSONObject[] jsonObjects) {
		return parseCountries(jsonObjects);
	}

	@Override
	protected void onPostExecute(Object result) {
		PageList areas = (PageList) result;
		this.listener.OnGetListDone(areas);
	}

}
