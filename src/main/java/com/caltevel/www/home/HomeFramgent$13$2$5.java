/*
 * Updates the home screen's ad carousel in answer to an asynchronous list request, closing the
 * progress dialog whichever way the callback exits. Each callback first confirms that the
 * fragment's activity is still usable. It then reloads fragment.advList from SystemManager's
 * client ad list, and either displays the pager and indicators with auto-scroll, or hides them
 * behind a restarted loading animation. A successful request also saves the refresh time to the
 * system preferences.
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

class HomeFramgent$13$2$5 implements DrabenoManager_I.OnAsynGetListListener {
    /**
     * Enclosing listener; owner.owner.fragment is the fragment updated here.
     */
    final HomeFramgent$13$2 owner;

    HomeFramgent$13$2$5(HomeFramgent$13$2 owner) {
        this.owner = owner;
    }

    @Override
    public void OnAsynRequestFail(String code, String message) {
        // If the activity is finishing or detached, only the dialog is closed and the views are
        // not touched.
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }
        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        // On failure the manager's current list is still used, so the banner can show ads the
        // manager already has.
        owner.owner.fragment.advList = SystemManager
                .getInstance().getClientAdvList(0);

        if (owner.owner.fragment.advList != null
                && owner.owner.fragment.advList.size() > 0) {
            // The loader's background is cast to AnimationDrawable and stopped before the pager
            // replaces it; any other background type throws here.
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            loadingAnimation.stop();
            owner.owner.fragment.loadingImage.setVisibility(View.GONE);
            owner.owner.fragment.adPager.setVisibility(View.VISIBLE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.VISIBLE);
            owner.owner.fragment.setupIndicators();
            // The old scroll task is unscheduled first, so at most one stays queued even when
            // callbacks repeat.
            if (owner.owner.fragment.handler != null && owner.owner.fragment.autoScrollTask != null)
                owner.owner.fragment.handler.removeCallbacks(owner.owner.fragment.autoScrollTask);
            // If moving to page 0 throws, the exception is printed and execution continues to the
            // scheduling step.
            try {
                if (owner.owner.fragment.advList != null
                        && owner.owner.fragment.advList.size() > 0)
                    owner.owner.fragment.adPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Auto-scroll starts only when there are at least 2 ads: 1 ad schedules nothing, while
            // 5 ads schedule one task after Conf.AD_SCROLL_INTERVAL.
            if (owner.owner.fragment.handler != null
                    && owner.owner.fragment.autoScrollTask != null
                    && owner.owner.fragment.advList.size() > 1)
                owner.owner.fragment.handler.postDelayed(owner.owner.fragment.autoScrollTask,
                        Conf.AD_SCROLL_INTERVAL);
        } else {
            owner.owner.fragment.loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) owner.owner.fragment.loadingImage
                    .getBackground();
            // The stop before start makes the loader replay from its first frame; start is ignored
            // by an AnimationDrawable that is already running.
            loadingAnimation.stop();
            loadingAnimation.start();
            owner.owner.fragment.adPager.setVisibility(View.GONE);
            owner.owner.fragment.indicatorLayout.setVisibility(View.GONE);
            // An empty or null list cancels auto-scroll without posting a replacement.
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

        // The progress dialog is dismissed after the banner is in its final state.
        DrabenoAlertDialog.closeDialog();
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> result) {
        if (owner.owner.fragment.getActivity() == null
                || owner.owner.fragment.getActivity().isFinishing()) {
            DrabenoAlertDialog.closeDialog();
            return;
        }
        // Success alone commits the current time in milliseconds under AdverCtime, when the
        // preferences exist.
        if (DrabenoApplication.systemSp != null)
            DrabenoApplication.systemSp.edit()
                    .putLong("AdverCtime", System.currentTimeMillis())
                    .commit();

        if (owner.owner.fragment.advList != null)
            owner.owner.fragment.advList.clear();
        owner.owner.fragment.advList = SystemManager.getInstance()
                .getClientAdvList(0);

        // Same branch as on failure: ads show the pager, and no ads show the loader.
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
        // The dialog is closed on this exit as well, so neither callback leaves it open.
        DrabenoAlertDialog.closeDialog();
    }
}
