/*
 * Reloads the home ads for HomeFramgent.currentCity. It stops if the activity is gone, replaces
 * the city dialog when no city name is set, and otherwise gathers location parts, opens the
 * loading dialog and asks SystemManager for the government or ordinary list, each reply going to
 * its own callback.
 */
package com.caltevel.www.home;

import android.text.TextUtils;

import com.caltevel.www.R;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.widget.YMDialog2;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.managers.SystemManager;

/**
 * Loads the home ads again for the chosen city: the government ads when the user shouts to the
 * government, the ordinary ones otherwise; without a chosen city the city prompt is shown instead.
 */
class HomeFramgent$13$2 implements Runnable {
    final HomeFramgent$13 owner;

    HomeFramgent$13$2(HomeFramgent$13 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HomeFramgent fragment = owner.fragment;
        // The fragment may be detached or its activity closing by the time this runs, and every
        // later step needs the activity.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;
        if (HomeFramgent.currentCity == null || TextUtils.isEmpty(HomeFramgent.currentCity.name)) {
            // A null city and an empty name both count as no city; any old dialog is dismissed
            // before the field is overwritten.
            if (fragment.cityDialog != null)
                fragment.cityDialog.dismiss();
            fragment.cityDialog = new YMDialog2(fragment.getActivity())
                    .setTitle(fragment.getResources().getString(R.string.prompt))
                    .setMessage(fragment.getResources().getString(R.string.im_error_relogin))
                    .setConfirmText(fragment.getResources().getString(R.string.confirm))
                    .setOnConfirmListener(new HomeFramgent$13$2$1(this));
            return;
        }
        // Province, district and street as the other ad requests take them; the city is the chosen one.
        String province = DrabenoApplication.systemSp == null ? "" : DrabenoApplication.systemSp.getString("province", "");
        // The province saved in preferences wins; the current location is only a fallback, and
        // every part falls back to an empty string when its source is missing.
        if (TextUtils.isEmpty(province))
            province = DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getProvince();
        String district = DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getDistrict();
        String street = DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getStreet();
        // Ad images are requested at the screen width by 140 dp converted to pixels.
        int height = CUtil.dip2px(fragment.getActivity(), 140.0F);
        DrabenoAlertDialog.loadDialog(fragment.getActivity());
        // The gov flag is kept per user, e.g. user id 42 reads gov_hyh_open42; without a current
        // user or preferences the ordinary list is requested.
        if (HomeFramgent.currentUser != null && DrabenoApplication.systemSp != null
                && DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + HomeFramgent.currentUser.id, false)) {
            SystemManager.getInstance().govAdvList(1, 1000, province, HomeFramgent.currentCity.name, district, street, 0,
                    fragment.screenWidth, height, new HomeFramgent$13$2$3(this));
        } else {
            SystemManager.getInstance().advlist(1, 1000, province, HomeFramgent.currentCity.name, district, street, 0,
                    fragment.screenWidth, height, new HomeFramgent$13$2$2(this));
        }
    }
}
