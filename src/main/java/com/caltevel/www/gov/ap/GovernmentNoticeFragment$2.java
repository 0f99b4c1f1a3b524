package com.caltevel.www.gov.ap;

import com.drabeno.widget.MyListView$OnMoreListener;

class GovernmentNoticeFragment$2
    implements MyListView$OnMoreListener
{

    public void onListScroll(int i, int j, int k, int l)
    {
    }

    /**
     * Load more also takes the refresh path, so the page number set by the last reply decides
     * which page comes next.
     */
    public void onLoadMore()
    {
        fragment.listView.setFooterStatus(0);
        GovernmentNoticeFragment.access$3500(fragment, true);
    }

    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$2(GovernmentNoticeFragment governmentNoticeFragment)
    {
        fragment = governmentNoticeFragment;
    }
}
