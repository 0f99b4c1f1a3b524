/*
 * Turns the top-level "data" array of a city list reply into City objects in the background. It
 * hands the resulting PageList to OnGetListDone on the UI thread without storing anything.
 */
package com.drabeno.service.managers;

import android.os.AsyncTask;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.caltevel.www.entity.City;

import org.json.JSONArray;
import org.json.JSONObject;

class SystemManager$15$1 extends AsyncTask<JSONObject, Long, Object> {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	final SystemManager$15 owner;

	SystemManager$15$1(SystemManager$15 owner,
			DrabenoManager_I.OnAsynGetListListener listener) {
		super();
		this.owner=owner;
		this.listener = listener;
	}

	protected Object parseCities(JSONObject[] datas) {
		PageList cities = new PageList();
		try {
			JSONObject jobj = datas[0];
			// If "data" is absent or not an array, the code throws, so the listener gets an empty
			// list rather than a failure.
			JSONArray jarray = jobj.getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject json = jarray.getJSONObject(i);
				cities.add(new City(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing drops any cities already parsed, so one bad entry yields an empty list.
			cities.clear();
		}
		return cities;
	}

	@Override
	protected Object doInBackground(JSONObject[] jsonObjects) {
		return parseCities(jsonObjects);
	}

	@Override
	protected void onPostExecute(Object result) {
		PageList areas = (PageList) result;
		this.listener.OnGetListDone(areas);
	}

}
