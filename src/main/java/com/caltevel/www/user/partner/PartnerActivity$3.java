package com.caltevel.www.user.partner;

import android.content.Intent;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.ServiceActivity;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.Partner;

/**
 * Opens the tapped partner in ServiceActivity.
 */
class PartnerActivity$3 implements BasicAdapter.OnClickDataPress {
    final PartnerActivity activity;

    PartnerActivity$3(PartnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(DrabenoEntity_I data, int position) {
        // The adapter holds Partner entities, so this cast relies on that.
        Partner partner = (Partner) data;
        // activity.activity is the outer screen's self reference, used here as the Context.
        Intent intent = new Intent(activity.activity, ServiceActivity.class);
        // The "from" value 2 tags the launch origin for ServiceActivity.
        intent.putExtra("from", 2);
        intent.putExtra("title", partner.title);
        intent.putExtra("url", partner.url);
        intent.putExtra("image_url", partner.logo);
        activity.activity.startActivity(intent);
    }
}
