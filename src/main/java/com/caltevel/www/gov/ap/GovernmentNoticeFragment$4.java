package com.caltevel.www.gov.ap;

import com.drabeno.service.DrabenoService$CallBDLocation;

class GovernmentNoticeFragment$4
    implements DrabenoService$CallBDLocation
{

    /**
     * Marks the location as fetched; the returned values are not used here.
     */
    public void onLocationResult(String longitude, String latitude, String city)
    {
        fragment.locationReady = true;
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$4(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
