/*
 * Click handler that dismisses the fragment's city dialog and then calls the fragment's
 * chooseCity.
 */
package com.caltevel.www.home;

import android.view.View;

class HomeFramgent$11 implements View.OnClickListener {
    final HomeFramgent fragment;

    HomeFramgent$11(HomeFramgent framgent) {
        fragment = framgent;
    }

    @Override
    public void onClick(View v) {
        fragment.cityDialog.dismiss();
        fragment.chooseCity();
    }
}
