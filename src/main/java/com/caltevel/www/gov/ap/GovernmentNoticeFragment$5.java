package com.caltevel.www.gov.ap;

import com.drabeno.service.managers.SystemManager;
import com.loopj.android.http.RequestParams;

/**
 * Builds the notice list request from the paging fields and the coordinates; the city is not sent.
 */
class GovernmentNoticeFragment$5 implements HyhGovSearchActivity.OnGetAddress
{

    public void onLocationReady(String longitude, String latitude, String city)
    {
        RequestParams requestparams = new RequestParams();
        requestparams.put("page", fragment.page);
        requestparams.put("pageSize", fragment.pageSize);
        requestparams.put("long", longitude);
        requestparams.put("lat", latitude);
        SystemManager.getInstance().getGovNoticelist(requestparams, new GovernmentNoticeFragment$5$1(this));
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$5(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
