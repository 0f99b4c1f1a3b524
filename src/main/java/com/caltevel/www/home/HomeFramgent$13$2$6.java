/*
 * Click handler that goes through two owner links to dismiss the fragment's city dialog and then
 * call chooseCity.
 */
package com.caltevel.www.home;

import android.view.View;

class HomeFramgent$13$2$6 implements View.OnClickListener {
    final HomeFramgent$13$2 owner;

    HomeFramgent$13$2$6(HomeFramgent$13$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.fragment.cityDialog.dismiss();
        owner.owner.fragment.chooseCity();
    }
}
