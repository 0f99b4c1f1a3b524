/*
 * Handles taps on remote ad pages. It looks up the ad at the pager's current position and ignores
 * ads whose url resolves to an empty string. It asks a user who is not logged in to log in.
 * Otherwise it opens WebPageV2Activity with the url and a serializable MapEntity holding the uid
 * and oauth_token.
 */
package com.caltevel.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.R;
import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.gov.ap.ImageAdvPagerFragment;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;

import java.util.HashMap;
import java.util.Map;

class ImagePagerFragmentClickListener implements com.caltevel.www.gov.ap.ImageAdvPagerFragment.OnImageAdvPagerFragmentListener{
	final ImagePagerAdapter adapter;

	ImagePagerFragmentClickListener(ImagePagerAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onPhotoTapped() {
		int currentItem = adapter.fragment.adPager.getCurrentItem();
		// The bounds check means an empty advList, or a position beyond it, leads to no action.
		if(currentItem>=0&&currentItem<adapter.fragment.advList.size()){
			final Adv adv = (Adv) adapter.fragment.advList.get(currentItem);
			if(FieldVal.value(adv.url).equals(""))
				return;
			// The current user here comes from DrabenoService rather than from
			// HomeFramgent.currentUser.
			if(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext())== null){
				if(adapter.fragment.cityDialog != null)
					adapter.fragment.cityDialog.dismiss();
				// The login prompt replaces any dialog that is already open, and its confirm is
				// handled by DialogClickListener.
				adapter.fragment.cityDialog =  new YMDialog2(adapter.fragment.getActivity()).setTitle(adapter.fragment.getResources().getString(R.string.dialog_tittle)).setMessage(adapter.fragment.getResources().getString(R.string.title_login)).setConfirmText(adapter.fragment.getResources().getString(R.string.dialog_login_button)).setOnConfirmListener(new DialogClickListener(this));
				return;
			}
			Intent intent = new Intent(adapter.fragment.getActivity(),WebPageV2Activity.class);
			Bundle bundle = new Bundle();
			// The page receives the url under "url" and the credentials under "map", both in one
			// Bundle.
			bundle.putString("url", FieldVal.value(adv.url));
			MapEntity entity = new MapEntity();
			Map<String, Object> map = new HashMap<String, Object>();
			// getCurrentUser is called again for each field, instead of reusing the earlier
			// result.
			map.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
			map.put("oauth_token",DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
			entity.setMap(map);
			bundle.putSerializable("map", entity);
			intent.putExtras(bundle);
			adapter.fragment.startActivity(intent);
		}
	}

	@Override
	public void onImageViewReady(ImageView image) {
		
	}
}
