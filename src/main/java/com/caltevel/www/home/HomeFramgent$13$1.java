package com.caltevel.www.home;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.widget.YMDialog2;

/**
 * Resets the recording state and time marks, then either prompts for a city or clears the per-city
 * flag.
 */
class HomeFramgent$13$1 implements Runnable {
    final HomeFramgent$13 owner;

    HomeFramgent$13$1(HomeFramgent$13 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.recording = true;
        DrabenoApplication.instance.isShoutGovment = false;
        owner.fragment.startTimeMark = 0;
        owner.fragment.endTimeMark = 0;
        owner.fragment.pressTimeMark = 0;
        owner.fragment.releaseTimeMark = 0;
        DrabenoAlertDialog.closeDialog();
        // Without a current city, any open dialog is dismissed before a new one replaces it, so
        // only one city prompt exists at a time. The new dialog shows itself when it is built.
        if (HomeFramgent.currentCity == null) {
            if (owner.fragment.cityDialog != null)
                owner.fragment.cityDialog.dismiss();
            owner.fragment.cityDialog = new YMDialog2(owner.fragment.getActivity())
                    .setTitle(owner.fragment.getResources().getString(com.caltevel.www.R.string.prompt))
                    .setMessage(owner.fragment.getResources().getString(com.caltevel.www.R.string.im_error_relogin))
                    .setConfirmText(owner.fragment.getResources().getString(com.caltevel.www.R.string.confirm))
                    .setOnConfirmListener(new HomeFramgent$13$1$1(this));
        } else {
            // The key carries the city id, so the flag is cleared only for the current city.
            if (DrabenoApplication.systemSp != null) {
                DrabenoApplication.systemSp.edit()
                        .putBoolean("gov_hyh_open" + HomeFramgent.currentUser.id, false)
                        .commit();
            }
        }
    }
}
