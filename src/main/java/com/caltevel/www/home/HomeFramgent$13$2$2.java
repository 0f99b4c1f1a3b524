/*
 * Rebuilds the home banner after an asynchronous ad-list request, and closes the shared progress
 * dialog on every exit. Both callbacks first check that the host activity is still alive. They
 * then reload fragment.advList from SystemManager and either reveal the pager with its indicators
 * and schedule auto-scrolling, or return to the looping loading animation. Success also records
 * the refresh time in the system preferences. The fragment is reached through two owner links.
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

class HomeFramgent$13$2$2 implements DrabenoManager_I.OnAsynGetListListener {
    /**
     * Enclosing listener; owner.owner.fragment is the home fragment whose ad views are updated.
     */
    final HomeFramgent$13$2 owner;

    HomeFramgent$13$2$2(HomeFramgent$13$2 owner) {
        this.owner = owner;
    }

    @Override
    public void OnAsynRequestFail(String code, String message) {
        // When the activity is gone the views are left alone, but the progress dialog is still
        // closed so it does not outlive the request.
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }
        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        // A failed request still rebuilds from the manager's list, so ads the manager already
        // holds stay visible.
        owner.owner.fragment.advList = SystemManager
                .getInstance().getClientAdvList(0);

        if (owner.owner.fragment.advList != null
                && owner.owner.fragment.advList.size() > 0) {
            // The loading background is cast to AnimationDrawable and stopped before it is hidden;
            // any other drawable would make the cast throw.
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            owner.owner.fragment.loadingImage.setVisibility(View.GONE);
            owner.owner.fragment.adPager.setVisibility(View.VISIBLE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.VISIBLE);
            owner.owner.fragment.setupIndicators();
            // Removing the queued scroll task first keeps at most one pending, so several
            // callbacks in a row do not speed up paging.
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            // A failure to jump back to page 0 is printed and ignored, so the scroll setup below
            // still runs.
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scrolling is scheduled only for two or more ads: 1 ad posts nothing, while 4 ads
            // post one task delayed by Conf.AD_SCROLL_INTERVAL.
            if (owner.owner.fragment.handler != null
                    && owner.owner.fragment.autoScrollTask != null
                    && owner.owner.fragment.advList.size() > 1)
                owner.owner.fragment.handler.postDelayed(owner.owner.fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            owner.owner.fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            // Calling stop and then start restarts the animation from its first frame, because
            // start has no effect on an AnimationDrawable that is still running.
            loadingAnimation.stop();
            loadingAnimation.start();
            owner.owner.fragment.adPager.setVisibility(View.GONE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.GONE);
            // With no ads the auto-scroll task is cancelled and not rescheduled.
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

        // Closing the dialog last keeps it up until the banner state is settled.
        DrabenoAlertDialog.closeDialog();
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> result) {
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }

        // Only success stores the current time in milliseconds under AdverCtime, written with a
        // synchronous commit. It is skipped when the preferences object is null.
        if (DrabenoApplication.systemSp != null)
            DrabenoApplication.systemSp.edit()
                    .putLong("AdverCtime", System.currentTimeMillis())
                    .commit();

        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        owner.owner.fragment.advList = SystemManager.getInstance()
                .getClientAdvList(0);

        // Same choice as the failure path: a non-empty list shows the pager, and a null or empty
        // one shows the loader.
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

        // The dialog is closed on this path as well, so every exit from both callbacks dismisses
        // it.
        DrabenoAlertDialog.closeDialog();
    }

}
