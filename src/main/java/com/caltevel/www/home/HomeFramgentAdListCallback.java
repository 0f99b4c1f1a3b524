/*
 * Refreshes the carousel of the HomeFramgent that holds this callback directly, not through a
 * receiver. On failure and on success alike, it rebuilds advList from
 * SystemManager.getInstance().getClientAdvList(0). It then shows slides with indicators and
 * auto-scroll, or the looping loading image when the list is null or empty. Unlike the
 * receiver-driven callbacks, it closes no loading dialog. Nothing is touched once the fragment's
 * activity is gone or finishing.
 */
package com.caltevel.www.home;

import android.graphics.drawable.AnimationDrawable;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.SystemManager;

import java.util.ArrayList;

class HomeFramgentAdListCallback implements DrabenoManager_I.OnAsynGetListListener {
   /**
    * The fragment whose advList, views, handler and autoScrollTask are replaced and restarted
    * here.
    */
   final HomeFramgent owner;

   HomeFramgentAdListCallback(HomeFramgent fragment) {
      this.owner = fragment;
   }

   @Override
   public void OnAsynRequestFail(String code, String msg) {
      // The request is asynchronous, so the fragment may have lost its activity by the time this
      // runs; then the method does nothing.
      if(this.owner.getActivity() != null && !this.owner.getActivity().isFinishing()) {
         if(this.owner.advList != null) {
            this.owner.advList.clear();
         }

         // Failure still redraws from SystemManager's current list, so previously held slides can
         // appear; the old list is emptied before being replaced.
         this.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // Slides exist: stop the loading animation (the background must be an AnimationDrawable),
         // set it GONE (8) and make pager and indicators VISIBLE (0).
         if(this.owner.advList != null && this.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.loadingImage.getBackground()).stop();
            this.owner.loadingImage.setVisibility(8);
            this.owner.adPager.setVisibility(0);
            this.owner.indicatorLayout.setVisibility(0);
            // Indicators match the new slide count before the pager jumps to the first slide.
            this.owner.setupIndicators();
            if(this.owner.handler != null && this.owner.autoScrollTask != null) {
               // Clears any queued scroll task so two loops cannot run together.
               this.owner.handler.removeCallbacks(this.owner.autoScrollTask);
            }

            // An exception from setCurrentItem is printed and swallowed, so scrolling is still
            // rescheduled.
            try {
               if(this.owner.advList != null && this.owner.advList.size() > 0) {
                  this.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Scrolling resumes after Conf.AD_SCROLL_INTERVAL only with at least two slides; with
            // one slide the pager stays put.
            if(this.owner.handler != null && this.owner.autoScrollTask != null && this.owner.advList.size() > 1) {
               this.owner.handler.postDelayed(this.owner.autoScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            // Nothing to show: display the loading image, restart its animation from frame one by
            // stopping before starting, and hide pager and indicators.
            this.owner.loadingImage.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.loadingImage.getBackground();
            background.stop();
            background.start();
            this.owner.adPager.setVisibility(8);
            this.owner.indicatorLayout.setVisibility(8);
            // Auto-scroll is dropped while there are no slides.
            if(this.owner.handler != null && this.owner.autoScrollTask != null) {
               this.owner.handler.removeCallbacks(this.owner.autoScrollTask);
            }

            try {
               if(this.owner.advList != null && this.owner.advList.size() > 0) {
                  this.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * Success path. The passed list is not used; slides again come from SystemManager.
    */
   @Override
   public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
      if(this.owner.getActivity() != null && !this.owner.getActivity().isFinishing()) {
         if(DrabenoApplication.systemSp != null) {
            // Saves the time of this successful fetch under AdverCtime; failures leave it
            // unchanged, and commit() writes synchronously.
            DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
         }

         if(this.owner.advList != null) {
            this.owner.advList.clear();
         }

         this.owner.advList = SystemManager.getInstance().getClientAdvList(0);
         // Display handling from here mirrors OnAsynRequestFail.
         if(this.owner.advList != null && this.owner.advList.size() > 0) {
            ((AnimationDrawable)this.owner.loadingImage.getBackground()).stop();
            this.owner.loadingImage.setVisibility(8);
            this.owner.adPager.setVisibility(0);
            this.owner.indicatorLayout.setVisibility(0);
            this.owner.setupIndicators();
            if(this.owner.handler != null && this.owner.autoScrollTask != null) {
               this.owner.handler.removeCallbacks(this.owner.autoScrollTask);
            }

            try {
               if(this.owner.advList != null && this.owner.advList.size() > 0) {
                  this.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(this.owner.handler != null && this.owner.autoScrollTask != null && this.owner.advList.size() > 1) {
               this.owner.handler.postDelayed(this.owner.autoScrollTask, Conf.AD_SCROLL_INTERVAL);
            }
         } else {
            this.owner.loadingImage.setVisibility(0);
            AnimationDrawable background = (AnimationDrawable)this.owner.loadingImage.getBackground();
            background.stop();
            background.start();
            this.owner.adPager.setVisibility(8);
            this.owner.indicatorLayout.setVisibility(8);
            if(this.owner.handler != null && this.owner.autoScrollTask != null) {
               this.owner.handler.removeCallbacks(this.owner.autoScrollTask);
            }

            try {
               if(this.owner.advList != null && this.owner.advList.size() > 0) {
                  this.owner.adPager.setCurrentItem(0);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }
}
