package com.caltevel.www.gov.ap;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.caltevel.www.R;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.entity.GovNoticeDetail;

/**
 * Opens the detail screen for a notice and marks it as read.
 */
class GovernmentNoticeFragment$6
    implements OnAsynGetOneListener
{

    public void OnAsynRequestFail(String code, String message)
    {
        DrabenoAlertDialog.closeDialog();
        if(fragment.getActivity() == null || fragment.getActivity().isFinishing())
        {
            return;
        } else
        {
            Toast.makeText(fragment.getActivity(), message, 1).show();
            return;
        }
    }

    public void OnGetOneDone(DrabenoEntity_I entity)
    {
        DrabenoAlertDialog.closeDialog();
        if(fragment.getActivity() == null || fragment.getActivity().isFinishing())
        {
            return;
        }
        if(entity != null)
        {
            GovNoticeDetail govnoticedetail = (GovNoticeDetail)entity;
            // The sender name is the department, then the title if that is empty, then the sender
            // uid.
            String s = TextUtils.isEmpty(govnoticedetail.department) ? govnoticedetail.gn_title : govnoticedetail.department;
            if(TextUtils.isEmpty(s))
            {
                s = String.valueOf(govnoticedetail.gn_uid);
            }
            Intent intent = new Intent(fragment.getActivity(), NoticeDetailActivity.class);
            intent.putExtra("html", govnoticedetail.gn_content);
            intent.putExtra("title", fragment.getResources().getString(R.string.nearby_gov_notice));
            intent.putExtra("brief", TextUtils.isEmpty(govnoticedetail.gn_title) ? fragment.getResources().getString(R.string.nearby_gov_notice) : govnoticedetail.gn_title);
            intent.putExtra("isChat", false);
            intent.putExtra("nickname", s);
            intent.putExtra("keywords", TextUtils.isEmpty(govnoticedetail.gn_title) ? "" : govnoticedetail.gn_title);
            intent.putExtra("gk_uid", govnoticedetail.gn_uid);
            intent.putExtra("release_time", govnoticedetail.gn_ctime);
            fragment.getActivity().startActivity(intent);
            GovernmentNoticeFragment.access$3700(fragment, govnoticedetail.gn_id);
        } else
        {
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.empty_data_tips), 0).show();
            GovernmentNoticeFragment.access$3700(fragment, notice.gn_id);
        }
        fragment.adapter.notifyDataSetChanged();
        // Tells other screens the unread state changed, without asking them to reload the list.
        Intent updateIntent = new Intent("gov.notice.msg.update");
        updateIntent.putExtra("gdvListLoad", false);
        fragment.getActivity().sendBroadcast(updateIntent);
    }

    private final GovNotice notice;
    final GovernmentNoticeFragment fragment;

    GovernmentNoticeFragment$6(GovernmentNoticeFragment governmentNoticeFragment, GovNotice govnotice)
    {
        fragment = governmentNoticeFragment;
        notice = govnotice;
    }
}
