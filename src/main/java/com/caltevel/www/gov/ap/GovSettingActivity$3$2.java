package com.caltevel.www.gov.ap;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.caltevel.www.R;
import com.caltevel.www.entity.GovOpen;

/**
 * Handles the server reply to an on/off change and saves the result for the user it was sent for.
 */
class GovSettingActivity$3$2 implements OnAsynGetOneListener
{

    public void OnAsynRequestFail(String code, String message)
    {
        DrabenoAlertDialog.closeDialog();
        GovSettingActivity activity = outer.activity;
        String text;
        if(TextUtils.isEmpty(message))
        {
            text = outer.activity.getResources().getString(R.string.set_open_error);
        } else
        {
            text = message;
        }
        activity.Toast(text);
        // the box is the same view as openCheckBox, so read the reverted state before changing it
        boolean previousState = !box.isChecked();
        outer.activity.openCheckBox.setChecked(previousState);
        outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), previousState);
        // The "_set" flag records that the user has made a choice, even when the request failed.
        outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open_set")).append(user.id).toString(), true);
        // Committed at once so other screens see the value before the broadcast below.
        outer.activity.prefsEditor.commit();
        Intent intent = new Intent("gov.notice.msg.update");
        // false tells receivers not to reload the notice list.
        intent.putExtra("gdvListLoad", false);
        outer.activity.sendBroadcast(intent);
    }

    public void OnGetOneDone(DrabenoEntity_I entity)
    {
        DrabenoAlertDialog.closeDialog();
        GovOpen govopen = (GovOpen)entity;
        Intent intent = new Intent("gov.notice.msg.update");
        // Status 1 means open; any other value is treated as closed.
        if(1 == govopen.status)
        {
            outer.activity.openCheckBox.setChecked(true);
            outer.activity.openListView.setVisibility(View.VISIBLE);
            outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), true);
            // true asks receivers to reload the notice list.
            intent.putExtra("gdvListLoad", true);
        } else
        {
            outer.activity.openCheckBox.setChecked(false);
            outer.activity.openListView.setVisibility(View.GONE);
            outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), false);
            intent.putExtra("gdvListLoad", false);
        }
        outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open_set")).append(user.id).toString(), true);
        outer.activity.prefsEditor.commit();
        outer.activity.sendBroadcast(intent);
    }

    private final CheckBox box;
    private final User user;
    final GovSettingActivity$3 outer;

    GovSettingActivity$3$2(GovSettingActivity$3 checkListener, CheckBox checkbox, User currentUser)
    {
        outer = checkListener;
        box = checkbox;
        user = currentUser;
    }
}
