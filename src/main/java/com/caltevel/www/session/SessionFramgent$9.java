package com.caltevel.www.session;

import android.view.View;

/**
 * Dismisses the dialog held in networkDialog, then logs out; assumes that field is non-null when
 * clicked.
 */
class SessionFramgent$9
  implements View.OnClickListener
{
  final SessionFramgent fragment;

  SessionFramgent$9(SessionFramgent fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    this.fragment.networkDialog.dismiss();
    this.fragment.logout();
  }
}
