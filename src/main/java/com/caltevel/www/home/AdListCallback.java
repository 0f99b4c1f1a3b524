/*
 * Refreshes the home fragment's ad carousel when an ad-list request started by AdRefreshReceiver
 * ends, reaching the fragment through owner.owner. The success and the failure callback both
 * reload the slides from SystemManager.getInstance().getClientAdvList(0). With slides, they show
 * the pager and indicators and restart auto-scroll; with none, they fall back to the looping
 * loading image. Views are touched only while the fragment still has an unfinished activity, but
 * the loading dialog is closed in every case.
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

class AdListCallback implements DrabenoManager_I.OnAsynGetListListener {
   /**
    * Receiver that sent the request; its owner is the HomeFramgent whose advList, views, handler
    * and autoScrollTask these callbacks change.
    */
   final AdRefreshReceiver owner;

   AdListCallback(AdRefreshReceiver receiver) {
      this.owner = receiver;
   }

   @Override
   public void OnAsynRequestFail(String code, String msg) {
      // The reply arrives asynchronously, so the fragment may be detached (getActivity() null) or
      // its activity finishing; then no view is touched.
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         // Even after a failure the carousel is rebuilt from whatever list SystemManager returns,
         // so it can still show slides; the previous list is emptied before the field is replaced.
         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // Non-empty list: stop the loading animation, hide it with GONE (8) and show pager and
         // indicators with VISIBLE (0). The image's background must be an AnimationDrawable or the
         // cast fails.
         if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.owner.loadingImage.getBackground()).stop();
            this.owner.owner.loadingImage.setVisibility(8);
            this.owner.owner.adPager.setVisibility(0);
            this.owner.owner.indicatorLayout.setVisibility(0);
            // Indicators are rebuilt for the new list size before the pager is moved back to the
            // first slide.
            this.owner.owner.setupIndicators();
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null) {
               // A pending autoScrollTask is removed first, so a second scroll loop is not queued
               // beside the one already waiting.
               this.owner.owner.handler.removeCallbacks(this.owner.owner.autoScrollTask);
            }

            // An exception from setCurrentItem is printed and swallowed, so the auto-scroll below
            // is still scheduled.
            try {
               if(this.owner.owner.advList != null && this.owner.owner.advList.size() > 0) {
                  this.owner.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Auto-scroll restarts only with two or more slides: with 3 ads the task is posted
            // after Conf.AD_SCROLL_INTERVAL, while a single ad leaves the pager still.
            if(this.owner.owner.handler != null && this.owner.owner.autoScrollTask != null && this.owner.owner.advList.size() > 1) {
               this.owner.owner.handler.postDelayed(this.owner.owner.autoScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            // Null or empty list: show the loading image and restart its animation from the first
            // frame by stopping it before starting it, then hide pager and indicators.
            this.owner.owner.loadingImage.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.owner.loadingImage.getBackground();
            background.stop();
            background.start();
            this.owner.owner.adPager.setVisibility(8);
            this.owner.owner.indicatorLayout.setVisibility(8);
            // Auto-scroll is cancelled, since there are no slides to move through.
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

      // Closes the loading dialog that AdRefreshReceiver opened before the request, even when the
      // view updates were skipped.
      DrabenoAlertDialog.closeDialog();
   }

   /**
    * Success path. The delivered list argument is not read; the slides come from SystemManager, as
    * in the failure path.
    */
   @Override
   public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
      if(this.owner.owner.getActivity() != null && !this.owner.owner.getActivity().isFinishing()) {
         if(DrabenoApplication.systemSp != null) {
            // Records the time of this successful fetch under AdverCtime; the failure path leaves
            // the stored time as it was. commit() writes synchronously.
            DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
         }

         if(this.owner.owner.advList != null) {
            this.owner.owner.advList.clear();
         }

         this.owner.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // From here the display logic matches OnAsynRequestFail step for step.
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

      // The dialog is closed here too, whether or not the activity was still alive.
      DrabenoAlertDialog.closeDialog();
   }
}
