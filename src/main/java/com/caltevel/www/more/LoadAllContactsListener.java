/*
 * Handles the result of an asynchronous contact-list request for a SelectFriendActivity. On
 * failure it only closes the loading dialog. On success it replaces the activity's allContacts
 * with the returned list, then appends those contacts to the activity's adapter and refreshes it
 * on the UI thread.
 */
package com.caltevel.www.more;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;

import java.util.ArrayList;

class LoadAllContactsListener implements DrabenoManager_I.OnAsynGetListListener {
    SelectFriendActivity activity;

    @Override
    public void OnAsynRequestFail(String from, String reason) {
        DrabenoAlertDialog.closeDialog();
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
        DrabenoAlertDialog.closeDialog();
        activity.allContacts.clear();
        activity.allContacts.addAll(list);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is changed only inside runOnUiThread, while allContacts is filled in
                // the callback itself.
                activity.adapter.addItems(activity.allContacts, false);
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
