/*
 * Opens the news entrance from the home fragment. The hint on the news button is cleared first. A
 * user who is not logged in gets a relogin prompt, while a logged-in user is sent to one of two
 * secretary activities.
 */
package com.caltevel.www.home;

import android.content.Intent;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.NewsHint;
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.widget.YMDialog2;

class NewsEntranceClickListener implements View.OnClickListener {
   final HomeFramgent owner;

   NewsEntranceClickListener(HomeFramgent fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(View view) {
      (new NewsHint()).clearHint(this.owner.getActivity(), this.owner.newsButton);
      // The hint was cleared before this check, so it is cleared even when the activity is gone.
      if(this.owner.getActivity() != null && !this.owner.getActivity().isFinishing()) {
         if(HomeFramgent.currentUser == null) {
            // Any earlier cityDialog is dismissed before a new one replaces it in the shared
            // field; the new dialog's confirm button runs NewsEntranceDialogListener.
            if(this.owner.cityDialog != null) {
               this.owner.cityDialog.dismiss();
            }

            this.owner.cityDialog = (new YMDialog2(this.owner.getActivity())).setTitle(this.owner.getResources().getString(com.caltevel.www.R.string.prompt)).setMessage(this.owner.getResources().getString(com.caltevel.www.R.string.im_error_relogin)).setConfirmText(this.owner.getResources().getString(com.caltevel.www.R.string.confirm)).setOnConfirmListener(new NewsEntranceDialogListener(this));
         } else if((DrabenoApplication.systemSp == null || !DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + HomeFramgent.currentUser.id, false)) && !this.owner.isGovAccount(this.owner.getActivity())) {
            this.owner.getActivity().startActivity(new Intent(this.owner.getActivity(), LittleSecretaryActivity.class));
         } else {
            this.owner.getActivity().startActivity(new Intent(this.owner.getActivity(), LittleSecretaryGovActivity.class));
         }
      }

   }
}
