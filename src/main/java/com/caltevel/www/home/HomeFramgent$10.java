/*
 * Handles the result of an asynchronous ad-list request for the home fragment by rebuilding the
 * banner from SystemManager's client ad list, whether the request failed or succeeded. Both
 * callbacks return early once the host activity is gone. Otherwise they reload fragment.advList
 * and either show the pager with indicators and restart auto-scrolling, or fall back to the
 * looping loading animation. Only the success path writes the refresh time into the shared
 * preferences.
 */
package com.caltevel.www.home;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.SystemManager;

import java.util.ArrayList;

class HomeFramgent$10 implements DrabenoManager_I.OnAsynGetListListener {
    /**
     * Fragment whose ad fields and views both callbacks read and replace; it is set once by the
     * constructor.
     */
    final HomeFramgent fragment;

    HomeFramgent$10(HomeFramgent framgent) {
        fragment = framgent;
    }

    @Override
    public void OnAsynRequestFail(String code, String message) {
        // The callback can arrive after the screen has closed, so no view of a finishing or
        // detached activity is touched.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;
        if (fragment.advList != null)
            fragment.advList.clear();
        // Even after a failed request the banner is rebuilt from the manager's list, so ads it
        // already holds can still be shown.
        fragment.advList = SystemManager.getInstance()
                .getClientAdvList(0);
        if (fragment.advList != null && fragment.advList.size() > 0) {
            // The background must be an AnimationDrawable or this cast throws; the spinner is
            // stopped and hidden once there is content to show.
            AnimationDrawable loadingAnimation = (AnimationDrawable) fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            fragment.loadingImage.setVisibility(View.GONE);
            fragment.adPager.setVisibility(View.VISIBLE);
            fragment.indicatorLayout.setVisibility(View.VISIBLE);
            fragment.setupIndicators();
            // Any queued scroll task is removed first, so repeated callbacks leave at most one
            // pending instead of stacking timers that would page faster.
            if (fragment.handler != null && fragment.autoScrollTask != null)
                fragment.handler.removeCallbacks(fragment.autoScrollTask);
            // Returning to the first page is attempted inside a try block; any exception is
            // printed and the scroll setup below still runs.
            try {
                if (fragment.advList != null && fragment.advList.size() > 0)
                    fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Auto-scroll is scheduled only for two or more ads: with 1 ad nothing is posted, with
            // 3 ads the task runs after Conf.AD_SCROLL_INTERVAL.
            if (fragment.handler != null && fragment.autoScrollTask != null
                    && fragment.advList.size() > 1)
                fragment.handler.postDelayed(fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) fragment.loadingImage
                    .getBackground();
            // Stopping before starting makes the animation restart from its first frame, because
            // AnimationDrawable.start does nothing while the animation is already running.
            loadingAnimation.stop();
            loadingAnimation.start();
            fragment.adPager.setVisibility(View.GONE);
            fragment.indicatorLayout.setVisibility(View.GONE);
            // In the empty case auto-scroll is cancelled and no new task is posted.
            if (fragment.handler != null && fragment.autoScrollTask != null)
                fragment.handler.removeCallbacks(fragment.autoScrollTask);
            try {
                if (fragment.advList != null && fragment.advList.size() > 0)
                    fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> result) {
        if (fragment.getActivity() == null
                || fragment.getActivity().isFinishing())
            return;

        // Only success records the current time in milliseconds under AdverCtime, written with a
        // synchronous commit. Nothing is written when the preferences object is null.
        if (DrabenoApplication.systemSp != null)
            DrabenoApplication.systemSp.edit()
                    .putLong("AdverCtime", System.currentTimeMillis())
                    .commit();

        if (fragment.advList != null)
            fragment.advList.clear();
        fragment.advList = SystemManager.getInstance()
                .getClientAdvList(0);

        // This branch works the same way as in the failure callback: a non-empty list shows the
        // pager, and a null or empty one shows the loader.
        if (fragment.advList != null && fragment.advList.size() > 0) {
            AnimationDrawable loadingAnimation = (AnimationDrawable) fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            fragment.loadingImage.setVisibility(View.GONE);
            fragment.adPager.setVisibility(View.VISIBLE);
            fragment.indicatorLayout.setVisibility(View.VISIBLE);
            fragment.setupIndicators();
            if (fragment.handler != null && fragment.autoScrollTask != null)
                fragment.handler.removeCallbacks(fragment.autoScrollTask);
            try {
                if (fragment.advList != null && fragment.advList.size() > 0)
                    fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment.handler != null && fragment.autoScrollTask != null
                    && fragment.advList.size() > 1)
                fragment.handler.postDelayed(fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            loadingAnimation.start();
            fragment.adPager.setVisibility(View.GONE);
            fragment.indicatorLayout.setVisibility(View.GONE);
            if (fragment.handler != null && fragment.autoScrollTask != null)
                fragment.handler.removeCallbacks(fragment.autoScrollTask);
            try {
                if (fragment.advList != null && fragment.advList.size() > 0)
                    fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
