package com.caltevel.www.gov.ap;

import android.view.View;

/**
 * Login prompt button: hides the dialog, then exits the app instead of opening a login screen.
 */
class GovSettingActivity$2
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        activity.loginDialog.dismissDialog();
        activity.exitApp();
    }

    final GovSettingActivity activity;

    GovSettingActivity$2(GovSettingActivity govSettingActivity)
    {
        activity = govSettingActivity;
    }
}
