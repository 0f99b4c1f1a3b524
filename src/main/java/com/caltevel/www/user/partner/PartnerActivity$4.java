package com.caltevel.www.user.partner;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.util.ToastMakeText;

import java.util.ArrayList;

/**
 * Handles the partner list result for whichever page was requested.
 */
class PartnerActivity$4 implements DrabenoManager_I.OnAsynGetListListener {
    final PartnerActivity activity;

    PartnerActivity$4(PartnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> arrayList) {
        int size = arrayList.size();
        // Existing rows are cleared only when page 1 returns something, so an empty refresh keeps
        // the old list visible.
        if (activity.page == 1) {
            if (size > 0) {
                activity.adapter.clear();
            }

            activity.listView.onRefreshComplete();
        }

        // A full page (15 or more) means more may follow; a shorter page marks the end with footer
        // status -1.
        if (size >= activity.pageSize) {
            activity.listView.setFooterStatus(1);
        } else if (size < activity.pageSize) {
            activity.listView.setFooterStatus(-1);
        }

        // Rows are appended, so later pages add to earlier ones.
        activity.adapter.addList(arrayList, false);
    }

    @Override
    public void OnAsynRequestFail(String code, String msg) {
        if(activity != null) {
            if (activity.page > 1) {
                activity.page--;
            }
            if(!activity.isFinishing()) {
                new ToastMakeText(activity).showToast(msg);
                activity.listView.onRefreshComplete();
                activity.listView.setFooterStatus(1);
                // A code of "-1" shows the message a second time through the base activity's
                // Toast.
                if(code.equals("-1")) {
                    activity.Toast(msg);
                }
            }
        }
    }
}
