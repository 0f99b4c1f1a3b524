package com.drabeno.service.managers;

import android.os.AsyncTask;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.Adv;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the government ad list for one client type, stores it in the database in place of the
 * kept ads, and delivers it on the UI thread.
 */
class SystemManager$12$1 extends AsyncTask<JSONObject, Object[], Object[]> {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	private final int clientType;
	final SystemManager$12 owner;

	SystemManager$12$1(SystemManager$12 owner, int clientType,
			DrabenoManager_I.OnAsynGetListListener listener) {
		super();
		this.owner=owner;
		this.clientType = clientType;
		this.listener = listener;
	}

	protected void publishResult(Object[] result) {
		super.onPostExecute(result);
		// The result is always a one-element array holding a PageList, which may be empty.
		PageList advs = (PageList) result[0];
		listener.OnGetListDone(advs);
	}

	// Replaces the cached ads of this client type with the downloaded ones
	protected Object[] cacheAdvs(JSONObject[] datas) {
		PageList advs = new PageList();

		DrabenoDBHelper dbHelper = null;
		try {
			JSONObject data = datas[0].getJSONObject("data");
			dbHelper = new DrabenoDBHelper<Adv>(Adv.class);
			if (!(!data.has("datas") || data.isNull("datas"))) {
				JSONArray jarray = data.getJSONArray("datas");
				PageList saved = owner.manager.getClientAdvList(clientType);
				// Stored rows are cleared only when the manager already holds ads for this client
				// type, so an empty local list leaves the table untouched before the inserts.
				if (saved != null && saved.size() > 0) {
					saved.clear();
					dbHelper.delete("");
				}
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					Adv g = new Adv(jobj);
					advs.add(g);
					dbHelper.insert(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly built list is dropped, so the listener gets an empty list
			// rather than a partial one.
			advs.clear();
		} finally {
			// The helper is created after "data" is read, so it may still be null here.
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return new Object[] { advs };
	}

	@Override
	protected Object[] doInBackground(JSONObject[] jsonObjects) {
		return cacheAdvs(jsonObjects);
	}

	@Override
	protected void onPostExecute(Object[] result) {
		publishResult(result);
	}

}
