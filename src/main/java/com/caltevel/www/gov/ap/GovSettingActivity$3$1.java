package com.caltevel.www.gov.ap;

import android.view.View;

/**
 * Login prompt button shown from the checkbox click; hides the dialog and exits the app.
 */
class GovSettingActivity$3$1 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        outer.activity.loginDialog.dismissDialog();
        outer.activity.exitApp();
    }

    final GovSettingActivity$3 outer;

    GovSettingActivity$3$1(GovSettingActivity$3 checkListener)
    {
        outer = checkListener;
    }
}
