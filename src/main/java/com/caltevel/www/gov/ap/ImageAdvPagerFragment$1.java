package com.caltevel.www.gov.ap;

import android.view.View;

import com.roger.quickviewpage.photoview.PhotoViewAttacher;

/**
 * Forwards photo taps to the fragment's listener, if any; tap coordinates are ignored.
 */
class ImageAdvPagerFragment$1 implements PhotoViewAttacher.OnPhotoTapListener {
    final ImageAdvPagerFragment fragment;

    ImageAdvPagerFragment$1(final ImageAdvPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPhotoTap(final View v, final float x, final float y) {
        // The listener is read at tap time, so one set after the view was built is still used.
        if(fragment.listener != null)
            fragment.listener.onPhotoTapped();
    }
}
