/*
 * Merges a freshly fetched User into the stored current user on a background thread and saves the
 * result. doInBackground copies the profile fields from the given User onto the record from
 * getCurrentUser and keeps a stored auth_type that is non-zero. It returns the merged user in a
 * one-element array, or null in that slot after any exception. onPostExecute then passes the user
 * to OnGetOneDone or reports the no-result message with code "-1".
 */
package com.drabeno.service.managers;

import android.os.AsyncTask;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.R;

class UserManager$4$1 extends AsyncTask<User, Object[], Object[]> {
    final UserManager$4 outer;

    UserManager$4$1(UserManager$4 outer, final DrabenoManager_I.OnAsynGetOneListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    private final DrabenoManager_I.OnAsynGetOneListener listener;


    @Override
    protected Object[] doInBackground(User... params) {
        DrabenoDBHelper dbHelper = null;
        User user = null;
        try {
            user = params[0];
            dbHelper = new DrabenoDBHelper(User.class);
            // If getCurrentUser returns null, the field writes below throw, and the catch sets the
            // result to null.
            User u = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
            u.uid = user.uid;
            u.realname = user.realname;
            u.tel = user.tel;
            u.address = user.address;
            u.money = user.money;
            u.inviteCode = user.inviteCode;
            u.keywords = user.keywords;
            u.hot_keywords = user.hot_keywords;
            // auth_type is copied from the fetched user only while the stored one is 0; e.g. a
            // stored 2 and a fetched 0 keep 2.
            if (u.auth_type == 0) {
                u.auth_type = user.auth_type;
            }
            u.companystate = user.companystate;
            u.state = user.state;
            // save's boolean result is ignored; only an exception makes the result null.
            dbHelper.save(u);
            user = u;
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        } finally {
            try {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The array itself is never null, so the failure branch in onPostExecute is reached
        // through a null first element.
        return new Object[]{user};
    }

    @Override
    protected void onPostExecute(Object[] objects) {
        super.onPostExecute(objects);
        if (objects == null || objects[0] == null) {
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
        } else {
            listener.OnGetOneDone((User) objects[0]);
        }
    }
}
