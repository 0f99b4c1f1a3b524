/*
 * Reacts to two broadcast actions for the home fragment it holds. A roster system request marks
 * the news button and shows a hint. A notice update switches the home tip between normal and
 * government wording, then refetches the ad carousel. The refetch opens a loading dialog and hands
 * over a callback that keeps this receiver, through which the callback later updates the fragment
 * and closes that dialog.
 */
package com.caltevel.www.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.NewsHint;
import com.caltevel.www.utils.CUtil;

class AdRefreshReceiver extends BroadcastReceiver {
   final HomeFramgent owner;

   AdRefreshReceiver(HomeFramgent fragment) {
      this.owner = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Only these two actions are handled; any other action, or none, changes nothing.
      if(!TextUtils.isEmpty(action) && "roster.system_request".equals(action)) {
         this.owner.newsButton.setBackgroundResource(com.caltevel.www.R.drawable.rounded_btn_bg);
         (new NewsHint()).showHint(this.owner.getActivity(), this.owner.newsButton, true);
      } else if(!TextUtils.isEmpty(action) && "gov.notice.msg.update".equals(action)) {
         // Government wording applies only when a user is logged in, the preferences exist and the
         // per-user flag gov_hyh_open plus the user id is true. Otherwise the normal text is shown
         // and isShoutGovment is cleared.
         if(HomeFramgent.currentUser == null || DrabenoApplication.systemSp == null || !DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + HomeFramgent.currentUser.id, false)) {
            (new NewsHint()).refreshHint(this.owner.getActivity(), this.owner.newsButton);
            this.owner.tipText.setText(this.owner.getResources().getString(com.caltevel.www.R.string.shout_normal_home));
            DrabenoApplication.instance.isShoutGovment = false;
         } else {
            (new NewsHint()).refreshHint(this.owner.getActivity(), this.owner.newsButton);
            this.owner.tipText.setText(this.owner.getResources().getString(com.caltevel.www.R.string.shout_gov_home));
            DrabenoApplication.instance.isShoutGovment = true;
         }

         // Stored location: province defaults to empty and city to 北京市; the same defaults apply
         // when the preferences are missing.
         String province = DrabenoApplication.systemSp == null ? "" : DrabenoApplication.systemSp.getString("province", "");
         String city = DrabenoApplication.systemSp == null ? "" : DrabenoApplication.systemSp.getString("city", "北京市");
         // An empty stored value falls back to mLocation, then to the default: an empty stored
         // city with a null mLocation gives 北京市. District and street come only from mLocation. If
         // gdvListLoad is true, the request goes through govAdvList with GovAdListCallback;
         // otherwise it goes through advlist with AdListCallback.
         if(intent.getBooleanExtra("gdvListLoad", false)) {
            DrabenoAlertDialog.loadDialog(this.owner.getActivity());
            SystemManager.getInstance().govAdvList(1, 1000, TextUtils.isEmpty(province)?(DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getProvince()):province, TextUtils.isEmpty(city)?(DrabenoApplication.mLocation == null?"北京市":DrabenoApplication.mLocation.getCity()):city, DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getDistrict(), DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getStreet(), 0, this.owner.screenWidth, CUtil.dip2px(this.owner.getActivity(), 140.0F), new GovAdListCallback(this));
         } else {
            DrabenoAlertDialog.loadDialog(this.owner.getActivity());
            SystemManager.getInstance().advlist(1, 1000, TextUtils.isEmpty(province)?(DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getProvince()):province, TextUtils.isEmpty(city)?(DrabenoApplication.mLocation == null?"北京市":DrabenoApplication.mLocation.getCity()):city, DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getDistrict(), DrabenoApplication.mLocation == null?"":DrabenoApplication.mLocation.getStreet(), 0, this.owner.screenWidth, CUtil.dip2px(this.owner.getActivity(), 140.0F), new AdListCallback(this));
         }
      }

   }
}
