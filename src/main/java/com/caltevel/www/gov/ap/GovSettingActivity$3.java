package com.caltevel.www.gov.ap;

import android.view.View;
import android.widget.CheckBox;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog2;

/**
 * Click on the open checkbox; isChecked already shows the new state when this runs.
 */
class GovSettingActivity$3
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        CheckBox checkbox = (CheckBox)view;
        User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
        if(user == null)
        {
            if(activity.loginDialog != null)
                activity.loginDialog.dismissDialog();
            activity.loginDialog = (new YMDialog2(activity)).setTitle(activity.getResources().getString(R.string.login_title)).setMessage(activity.getResources().getString(R.string.ask_login)).setConfirmText(activity.getResources().getString(R.string.login_btn)).setOnConfirmListener(new GovSettingActivity$3$1(this));
            activity.prefsEditor.commit();
        } else
        {
            DrabenoAlertDialog.loadDialog(activity);
            // Sends 1 for open and 2 for closed. The list is shown or hidden before the reply
            // comes, and the reply callback may undo it.
            UserManager.getInstance().setGovOpen(checkbox.isChecked() ? 1 : 2, new GovSettingActivity$3$2(this, checkbox, user));
            if(checkbox.isChecked())
            {
                activity.openListView.setVisibility(View.VISIBLE);
                activity.openListView.setAdapter(activity.openGovAdapter);
                activity.loadGovData();
            } else
            {
                activity.openListView.setVisibility(View.GONE);
            }
        }
    }

    final GovSettingActivity activity;

    GovSettingActivity$3(GovSettingActivity govSettingActivity)
    {
        activity = govSettingActivity;
    }
}
