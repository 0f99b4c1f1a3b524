/*
 * Turns a friend JSON object into a Friend off the main thread, stores it in the local database
 * under the current user, and reports it on the main thread. doInBackground passes its params to
 * saveFriend. saveFriend expects params[0] to be the JSONObject or null and params[1] the
 * listener. It returns an array holding a success flag, the listener and, only on success, the
 * Friend. onPostExecute hands that array to deliverResult, which picks the listener callback.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.os.AsyncTask;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.NearbyEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async task to save friend data in background
 */
class FriendSaveTask extends AsyncTask<Object, Object[], Object[]> {

    /**
     * Set on the Friend only after it is saved, so the listener sees it even though it is assigned
     * after the database write.
     */
    private final long hyhId;
    final FriendFetchHandler owner;

    FriendSaveTask(FriendFetchHandler owner, long hyhId) {
        this.owner = owner;
        this.hyhId = hyhId;
    }

    @Override
    protected Object[] doInBackground(Object... params) {
        return saveFriend(params);
    }

    @Override
    protected void onPostExecute(Object[] results) {
        deliverResult(results);
    }

    protected Object[] saveFriend(Object... params) {
        // Read before the null check so the listener still reaches deliverResult when there is no
        // data to save.
        DrabenoManager_I.OnAsynGetOneListener listener = (DrabenoManager_I.OnAsynGetOneListener) params[1];

        if (params[0] == null) {
            return new Object[]{false, listener};
        }

        JSONObject o = (JSONObject) params[0];
        Friend f = new Friend(o);

        // Parse nearby list
        if (o.has("nearbyList")) {
            try {
                JSONArray js = o.getJSONArray("nearbyList");
                if (js != null && js.length() > 0) {
                    f.nearbyList = new NearbyEntity[js.length()];
                    for (int i = 0; i < js.length(); i++) {
                        JSONObject tmp = js.getJSONObject(i);
                        NearbyEntity source = new NearbyEntity(tmp);
                        f.nearbyList[i] = source;
                    }
                }
            } catch (Exception e) {
                f.nearbyList = null;
            }
        }

        // Set current user ID
        User current = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
        // With no current user the row is filed under uid 0.
        f.uid = current != null ? current.id : 0;
        // The server id moves into fid and id is reset to 0. For example, a reply with id 42 is
        // saved as fid 42, id 0.
        f.fid = f.id;
        f.id = 0;

        // Save to database
        DrabenoDBHelper<Friend> dbHelper = null;
        try {
            dbHelper = new DrabenoDBHelper<Friend>(Friend.class);
            ArrayList<Friend> cl = null;
            try {
                // An existing row for the same fid and uid is deleted first, so saving again
                // replaces it. If the query or delete throws, the error is printed and the save
                // still goes ahead.
                String where = "fid=" + f.fid + " and uid=" + f.uid;
                cl = dbHelper.query(where, 0, "");
                if (cl != null && cl.size() > 0) {
                    dbHelper.delete("fid=" + f.fid + " and uid=" + f.uid);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (cl != null) {
                    try {
                        cl.clear();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // An exception from the save or from creating the helper returns a false result, which
            // deliverResult reports as data_error.
            dbHelper.save(f, new DataManager.PersonalField[0]);
            f.hyhId = this.hyhId;
            return new Object[]{true, listener, f};
        } catch (Exception e) {
            return new Object[]{false, listener};
        } finally {
            // The helper is closed on every path once created, including the early returns above.
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void deliverResult(Object[] results) {
        // Runs on the main thread. results holds the flag at index 0 and the listener at index 1,
        // and index 2 only when the flag is true, so the Friend is cast only in the success
        // branch.
        super.onPostExecute(results);

        boolean b = (Boolean) results[0];
        DrabenoManager_I.OnAsynGetOneListener listener = (DrabenoManager_I.OnAsynGetOneListener) results[1];

        if (b) {
            // A null listener simply skips the callback.
            if (listener != null) {
                listener.OnGetOneDone((Friend) results[2]);
            }
        } else {
            if (listener != null) {
                listener.OnAsynRequestFail(
                    "-1",
                    DrabenoApplication.getContext().getString(R.string.data_error)
                );
            }
        }
    }
}
