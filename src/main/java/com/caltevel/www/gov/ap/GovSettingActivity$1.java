package com.caltevel.www.gov.ap;

import android.view.View;

/**
 * Closes the settings screen.
 */
class GovSettingActivity$1
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        activity.finish();
    }

    final GovSettingActivity activity;

    GovSettingActivity$1(GovSettingActivity govSettingActivity)
    {
        activity = govSettingActivity;
    }
}
