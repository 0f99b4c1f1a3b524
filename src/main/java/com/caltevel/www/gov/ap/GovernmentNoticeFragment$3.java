package com.caltevel.www.gov.ap;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.adapter.BasicAdapter.OnClickDataPress;
import com.caltevel.www.entity.GovNotice;

class GovernmentNoticeFragment$3
    implements OnClickDataPress
{

    /**
     * Null items are ignored, so a click without data opens nothing.
     */
    public void onItemClick(DrabenoEntity_I entity, int position)
    {
        if(entity != null)
        {
            GovernmentNoticeFragment.access$3400(fragment, (GovNotice)entity);
        }
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$3(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
