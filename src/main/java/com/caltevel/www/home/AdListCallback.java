package com.caltevel.www.home;

import android.graphics.drawable.AnimationDrawable;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.SystemManager;

import java.util.ArrayList;

/**
 * Callback for the advlist request from AdRefreshReceiver; owner.owner is the fragment.
 */
class AdListCallback implements DrabenoManager_I.OnAsynGetListListener {
   final AdRefreshReceiver owner;

   AdListCallback(AdRefreshReceiver receiver) {
      this.owner = receiver;
   }

   @Override
   public void OnAsynRequestFail(String code, String msg) {
      // Runs only while the fragment's activity exists and is not finishing.
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         // The list is re-read from SystemManager on failure as well.
         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.owner.advLoadingView.getBackground()).stop();
            this.owner.owner.advLoadingView.setVisibility(8);
            this.owner.owner.advPager.setVisibility(0);
            this.owner.owner.advIndicator.setVisibility(0);
            this.owner.owner.initAdvPager();
            // Removes any queued scroll task so that reposting does not double the scroll rate.
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.advScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.advPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Auto-scroll is scheduled only for two or more adverts.
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null && this.owner.owner.advList.size() > 1) {
               this.owner.owner.handler.postDelayed(this.owner.owner.advScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            this.owner.owner.advLoadingView.setVisibility(0);
            // stop() then start() restarts the loading animation from the first frame.
            AnimationDrawable background = (AnimationDrawable)this.owner.owner.advLoadingView.getBackground();
            background.stop();
            background.start();
            this.owner.owner.advPager.setVisibility(8);
            this.owner.owner.advIndicator.setVisibility(8);
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.advScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.advPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Closes the loading dialog on every outcome, even when the activity is gone.
      DrabenoAlertDialog.closeDialog();
   }

   @Override
   public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(DrabenoApplication.systemSp != null) {
            // Saves the time of the last successful fetch under "AdverCtime".
            DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
         }

         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.owner.advLoadingView.getBackground()).stop();
            this.owner.owner.advLoadingView.setVisibility(8);
            this.owner.owner.advPager.setVisibility(0);
            this.owner.owner.advIndicator.setVisibility(0);
            this.owner.owner.initAdvPager();
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.advScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.advPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // A single advert gets no auto-scroll.
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null && this.owner.owner.advList.size() > 1) {
               this.owner.owner.handler.postDelayed(this.owner.owner.advScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            this.owner.owner.advLoadingView.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.owner.advLoadingView.getBackground();
            background.stop();
            background.start();
            this.owner.owner.advPager.setVisibility(8);
            this.owner.owner.advIndicator.setVisibility(8);
            if(this.owner.owner.handler != null && this.owner.owner.advScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.advScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.advPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Always closes the dialog opened before the request.
      DrabenoAlertDialog.closeDialog();
   }
}
