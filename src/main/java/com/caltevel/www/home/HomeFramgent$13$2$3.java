/*
 * Refreshes the home fragment's ad banner when an asynchronous list request completes or fails.
 * The progress dialog is closed before every return. Each callback stops at once if the activity
 * is finishing or detached. Otherwise it takes the current client ad list from SystemManager and
 * switches the screen between the paged banner with indicators and auto-scroll, or the restarted
 * loading animation. On success the time of the refresh is also saved to the system preferences.
 */
package com.caltevel.www.home;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.SystemManager;

import java.util.ArrayList;

class HomeFramgent$13$2$3 implements DrabenoManager_I.OnAsynGetListListener {
    /**
     * Enclosing listener; the fragment is reached as owner.owner.fragment.
     */
    final HomeFramgent$13$2 owner;

    HomeFramgent$13$2$3(HomeFramgent$13$2 owner) {
        this.owner = owner;
    }

    @Override
    public void OnAsynRequestFail(String code, String message) {
        // The views belong to an activity that may be finishing, so they are skipped; the dialog
        // is still dismissed before returning.
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }
        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        // The list is taken from the manager even after a failure, so earlier ads can still fill
        // the banner.
        owner.owner.fragment.advList = SystemManager
                .getInstance().getClientAdvList(0);

        if (owner.owner.fragment.advList != null
                && owner.owner.fragment.advList.size() > 0) {
            // The stopped loading animation is hidden once ads exist; the loading view's
            // background has to be an AnimationDrawable for this cast.
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            owner.owner.fragment.loadingImage.setVisibility(View.GONE);
            owner.owner.fragment.adPager.setVisibility(View.VISIBLE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.VISIBLE);
            owner.owner.fragment.setupIndicators();
            // Clearing any pending scroll task before posting a new one keeps a single scroll
            // timer, however many times this runs.
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            // Errors from resetting the pager to its first page are printed and swallowed, so
            // scheduling below is not skipped.
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single ad is never auto-scrolled. With 2 ads, one task is posted to run after
            // Conf.AD_SCROLL_INTERVAL.
            if (owner.owner.fragment.handler != null
                    && owner.owner.fragment.autoScrollTask != null
                    && owner.owner.fragment.advList.size() > 1)
                owner.owner.fragment.handler.postDelayed(owner.owner.fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            owner.owner.fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            // Stop comes before start so that the loader visibly restarts at frame 0; start alone
            // leaves a running AnimationDrawable as it is.
            loadingAnimation.stop();
            loadingAnimation.start();
            owner.owner.fragment.adPager.setVisibility(View.GONE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.GONE);
            // When there are no ads the scroll timer is stopped and left off.
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog closes only after the banner has been updated.
        DrabenoAlertDialog.closeDialog();
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> result) {
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }
        // On success the current epoch milliseconds are committed under AdverCtime, unless the
        // preferences are not set up.
        if (DrabenoApplication.systemSp != null)
            DrabenoApplication.systemSp.edit()
                    .putLong("AdverCtime", System.currentTimeMillis())
                    .commit();
        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        owner.owner.fragment.advList = SystemManager.getInstance()
                .getClientAdvList(0);

        // Same decision as the failure callback: content shows the pager, and a null or empty list
        // shows the loader.
        if (owner.owner.fragment.advList != null
                && owner.owner.fragment.advList.size() > 0) {
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            owner.owner.fragment.loadingImage.setVisibility(View.GONE);
            owner.owner.fragment.adPager.setVisibility(View.VISIBLE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.VISIBLE);
            owner.owner.fragment.setupIndicators();
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (owner.owner.fragment.handler != null
                    && owner.owner.fragment.autoScrollTask != null
                    && owner.owner.fragment.advList.size() > 1)
                owner.owner.fragment.handler.postDelayed(owner.owner.fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            owner.owner.fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            loadingAnimation.start();
            owner.owner.fragment.adPager.setVisibility(View.GONE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.GONE);
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed here too, so the dialog never stays open after either callback.
        DrabenoAlertDialog.closeDialog();
    }
}
