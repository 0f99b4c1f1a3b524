package com.caltevel.www.gov.ap;

import com.drabeno.widget.MyListView$OnRefreshListener;

/**
 * Pull to refresh reloads the list using the current page value.
 */
class GovernmentNoticeFragment$1
    implements MyListView$OnRefreshListener
{

    public void onRefresh()
    {
        fragment.page = 1;
        GovernmentNoticeFragment.access$3500(fragment, true);
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$1(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
