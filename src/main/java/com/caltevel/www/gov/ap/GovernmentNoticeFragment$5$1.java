package com.caltevel.www.gov.ap;

import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListPageListener;

import java.util.ArrayList;

/**
 * Handles one page of notices. Every callback checks that the activity is alive before it touches
 * any views.
 */
class GovernmentNoticeFragment$5$1 implements OnAsynGetListPageListener
{

    public void OnAsynRequestFail(String code, String message)
    {
        DrabenoAlertDialog.closeDialog();
        if(outer.fragment.getActivity() == null || outer.fragment.getActivity().isFinishing())
        {
            return;
        }
        outer.fragment.listView.onRefreshComplete();
        outer.fragment.listView.setFooterStatus(1);
        // Only code "-1" shows a toast; other failures just end the refresh quietly.
        if(code.equals("-1"))
        {
            Toast.makeText(outer.fragment.getActivity(), message, 0).show();
        }
        outer.fragment.adapter.notifyDataSetChanged();
    }

    public void OnGetListPageDone(ArrayList<DrabenoEntity_I> arraylist, long l, long total)
    {
        if(outer.fragment.getActivity() != null && !outer.fragment.getActivity().isFinishing())
        {
            // Loading the list resets the unread hint counts in both preferences files to zero.
            outer.fragment.getActivity().getSharedPreferences("system_gov_notice", 0).edit().putLong("hintCount", 0L).commit();
            outer.fragment.getActivity().getSharedPreferences("systemSetting", 0).edit().putLong("hintCount", 0L).commit();
            if(arraylist.size() > 0)
            {
                int size = arraylist.size();
                // Page 1 or lower replaces the list; later pages are appended.
                if(outer.fragment.page <= 1L && size > 0)
                    outer.fragment.adapter.clearItems();
                outer.fragment.adapter.addItems(arraylist, false);
                if(size > 0)
                    outer.fragment.page = l + 1L;
                // A full page (20 or more) leaves load more on; a shorter page marks the end of
                // the list.
                if((long)size >= outer.fragment.pageSize)
                {
                    outer.fragment.listView.setFooterStatus(1);
                } else if((long)size < outer.fragment.pageSize)
                {
                    outer.fragment.listView.setFooterStatus(2);
                }
            } else
                outer.fragment.listView.setFooterStatus(2);
            outer.fragment.listView.onRefreshComplete();
            outer.fragment.adapter.notifyDataSetChanged();
        }
        DrabenoAlertDialog.closeDialog();
    }

    final GovernmentNoticeFragment$5 outer;

    GovernmentNoticeFragment$5$1(GovernmentNoticeFragment$5 addressListener)
    {
        outer = addressListener;
    }
}
