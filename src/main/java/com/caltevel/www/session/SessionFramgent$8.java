package com.caltevel.www.session;

import android.content.Intent;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.NewsHint;
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.widget.YMDialog2;

/**
 * Click handler for the hint button: clears its hint, then either opens a secretary screen or,
 * with no logged-in user, shows a dialog.
 */
class SessionFramgent$8
  implements View.OnClickListener
{
  final SessionFramgent fragment;

  SessionFramgent$8(SessionFramgent fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    new NewsHint().clearHint(this.fragment.getActivity(), this.fragment.hintButton);
    // With no current user there is no id to build the per-user preference key below, so only the
    // dialog is shown.
    if (SessionFramgent.currentUser == null)
    {
      // Dismiss any dialog still held in the shared field before replacing it, so the old one is
      // not left open and orphaned.
      if (this.fragment.networkDialog != null)
        this.fragment.networkDialog.dismiss();
      this.fragment.networkDialog = new YMDialog2(this.fragment.getActivity()).setTitle(this.fragment.getResources().getString(com.caltevel.www.R.string.prompt)).setMessage(this.fragment.getResources().getString(com.caltevel.www.R.string.im_error_relogin)).setConfirmText(this.fragment.getResources().getString(com.caltevel.www.R.string.confirm)).setOnConfirmListener(new SessionFramgent$8$1(this));
    }
    else if ((this.fragment.getActivity() != null) && (!this.fragment.getActivity().isFinishing()))
    {
      // Government accounts get their own secretary screen
      if ((!DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + SessionFramgent.currentUser.id, false)) && (!this.fragment.isGovAccount(this.fragment.getActivity())))
        this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), LittleSecretaryActivity.class));
      else
        this.fragment.getActivity().startActivity(new Intent(this.fragment.getActivity(), LittleSecretaryGovActivity.class));
    }
  }
}
