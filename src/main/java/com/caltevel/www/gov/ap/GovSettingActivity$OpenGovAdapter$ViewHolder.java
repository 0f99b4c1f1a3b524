package com.caltevel.www.gov.ap;

import android.widget.TextView;

/**
 * Caches the name view of a recycled row so findViewById runs only once per inflated view.
 */
class GovSettingActivity$OpenGovAdapter$ViewHolder
{

    TextView nameView;
    final GovSettingActivity$OpenGovAdapter adapter;

    GovSettingActivity$OpenGovAdapter$ViewHolder(GovSettingActivity$OpenGovAdapter openGovAdapter)
    {
        adapter = openGovAdapter;
    }
}
