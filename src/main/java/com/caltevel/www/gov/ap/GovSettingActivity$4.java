package com.caltevel.www.gov.ap;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;

import java.util.ArrayList;

/**
 * Fills the open list; each success replaces the whole list instead of appending to it.
 */
class GovSettingActivity$4
    implements OnAsynGetListListener
{

    public void OnAsynRequestFail(String code, String message)
    {
        DrabenoAlertDialog.closeDialog();
        // The message is shown as given, even when it is empty.
        activity.Toast(message);
    }

    public void OnGetListDone(ArrayList<DrabenoEntity_I> arraylist)
    {
        DrabenoAlertDialog.closeDialog();
        activity.openGovAdapter.clearItems();
        activity.openGovAdapter.addItems(arraylist, false);
        activity.openGovAdapter.notifyDataSetChanged();
    }

    final GovSettingActivity activity;

    GovSettingActivity$4(GovSettingActivity govSettingActivity)
    {
        activity = govSettingActivity;
    }
}
