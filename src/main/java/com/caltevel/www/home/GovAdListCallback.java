/*
 * Handles the reply to the govAdvList request that AdRefreshReceiver sends when the broadcast
 * carries gdvListLoad set to true. Both callbacks rebuild the carousel from
 * SystemManager.getInstance().getClientAdvList(0), not from a list of their own. A non-empty
 * result shows pager, indicators and, for two or more slides, auto-scroll; otherwise the loading
 * animation runs. Views change only while the fragment's activity is alive and not finishing, and
 * the loading dialog is closed regardless.
 */
package com.caltevel.www.home;

import android.graphics.drawable.AnimationDrawable;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.SystemManager;

import java.util.ArrayList;

class GovAdListCallback implements DrabenoManager_I.OnAsynGetListListener {
   /**
    * Receiver that issued the request; owner.owner is the HomeFramgent whose fields are rewritten
    * here.
    */
   final AdRefreshReceiver owner;

   GovAdListCallback(AdRefreshReceiver receiver) {
      this.owner = receiver;
   }

   @Override
   public void OnAsynRequestFail(String code, String msg) {
      // Skips all view work if the fragment has lost its activity or the activity is finishing
      // while the request was pending.
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         // A failed request still redraws from SystemManager's current list, so any slides it
         // returns remain visible; the old list is cleared before being replaced.
         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // Slides present: stop the loading animation (its background must be an
         // AnimationDrawable), hide it with GONE (8) and show pager and indicators with VISIBLE
         // (0).
         if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.owner.loadingImage.getBackground()).stop();
            this.owner.owner.loadingImage.setVisibility(8);
            this.owner.owner.adPager.setVisibility(0);
            this.owner.owner.indicatorLayout.setVisibility(0);
            // Indicators are rebuilt to the new count before the pager returns to slide 0.
            this.owner.owner.setupIndicators();
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null) {
               // Removing the queued scroll task first keeps at most one auto-scroll loop pending.
               this.owner.owner.handler.removeCallbacks(this.owner.owner.autoScrollTask);
            }

            // If setCurrentItem throws, the stack trace is printed and scheduling continues below.
            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Two or more slides restart scrolling after Conf.AD_SCROLL_INTERVAL; a single slide
            // is left without auto-scroll.
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null && this.owner.owner.advList.size() > 1) {
               this.owner.owner.handler.postDelayed(this.owner.owner.autoScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            // No slides: the loading image is shown and its animation is stopped then started, so
            // it plays again from frame one; pager and indicators are hidden.
            this.owner.owner.loadingImage.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.owner.loadingImage.getBackground();
            background.stop();
            background.start();
            this.owner.owner.adPager.setVisibility(8);
            this.owner.owner.indicatorLayout.setVisibility(8);
            // Scrolling stops because nothing is left to page through.
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.autoScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Dismisses the loading dialog shown by AdRefreshReceiver, even if the activity was gone.
      DrabenoAlertDialog.closeDialog();
   }

   /**
    * Success path. The list parameter is ignored; SystemManager supplies the slides exactly as on
    * failure.
    */
   @Override
   public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(DrabenoApplication.systemSp != null) {
            // Only a successful fetch stamps AdverCtime with the current time; commit() stores it
            // synchronously.
            DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
         }

         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // The remaining display steps are identical to the failure callback above.
         if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.owner.loadingImage.getBackground()).stop();
            this.owner.owner.loadingImage.setVisibility(8);
            this.owner.owner.adPager.setVisibility(0);
            this.owner.owner.indicatorLayout.setVisibility(0);
            this.owner.owner.setupIndicators();
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.autoScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null && this.owner.owner.advList.size() > 1) {
               this.owner.owner.handler.postDelayed(this.owner.owner.autoScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            this.owner.owner.loadingImage.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.owner.loadingImage.getBackground();
            background.stop();
            background.start();
            this.owner.owner.adPager.setVisibility(8);
            this.owner.owner.indicatorLayout.setVisibility(8);
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null) {
               this.owner.owner.handler.removeCallbacks(this.owner.owner.autoScrollTask);
            }

            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // The dialog is closed on success as well, independent of the activity check.
      DrabenoAlertDialog.closeDialog();
   }
}
