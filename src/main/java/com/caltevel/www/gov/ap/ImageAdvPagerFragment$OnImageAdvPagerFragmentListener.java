package com.caltevel.www.gov.ap;

import android.widget.ImageView;

/**
 * Callbacks from an image pager page to its owner.
 */
public interface ImageAdvPagerFragment$OnImageAdvPagerFragmentListener {
	void onPhotoTapped();
	/**
	 * Gives the owner the page's view once it is inflated, before any image is loaded.
	 */
	void onImageViewReady(ImageView imageView);
}
