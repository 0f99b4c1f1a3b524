/*
 * Makes sure, in both onCreate and onResume, that myGlobal has a user and an open DBAdapter before
 * a subclass runs. The user is refreshed when it is missing or its id is null or empty. The
 * database is opened only when myGlobal.db is null.
 */
package com.caltevel.www.mystore.ui;

import android.os.Bundle;

import com.caltevel.www.mystore.adapter.DBAdapter;
import com.caltevel.www.utils.MyUtil;

public abstract class MyBaseActivity extends UIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (myGlobal.user == null || myGlobal.user.getUserId() == null || myGlobal.user.getUserId().length() < 1) {
            MyUtil.refreshUser(context);
        }
        // The adapter is stored in myGlobal and opened once, so later activities reuse it.
        if (myGlobal.db == null) {
            myGlobal.db = new DBAdapter(context);
            myGlobal.db.open();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myGlobal.user == null || myGlobal.user.getUserId() == null || myGlobal.user.getUserId().length() < 1)
            MyUtil.refreshUser(context);
        if (myGlobal.db == null) {
            myGlobal.db = new DBAdapter(context);
            myGlobal.db.open();
        }
    }
}
