/*
 * Listener given to default ad pages in ImagePagerAdapter. Both callbacks are empty, so taps on
 * those pages and image-ready events do nothing.
 */
package com.caltevel.www.home;

import android.widget.ImageView;

import com.caltevel.www.gov.ap.ImageAdvPagerFragment;

class ImagePagerFragmentListener implements com.caltevel.www.gov.ap.ImageAdvPagerFragment.OnImageAdvPagerFragmentListener{
	final ImagePagerAdapter adapter;

	ImagePagerFragmentListener(ImagePagerAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onPhotoTapped() {
		
	}

	@Override
	public void onImageViewReady(ImageView image) {
		
	}
}
