package com.caltevel.www.gov.ap;

import com.drabeno.service.DrabenoService.CallBDLocation;

class GovernmentNoticeFragment$4
    implements CallBDLocation
{

    /**
     * Marks the location as fetched; the returned values are not used here.
     */
    public void onLocationReceived(String longitude, String latitude, String city)
    {
        fragment.locationReady = true;
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$4(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
