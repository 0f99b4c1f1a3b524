package com.caltevel.www.mystore.ui;

import android.support.v4.view.ViewPager;

import com.caltevel.www.widget.ExtendedViewPager;

class ActivityGallery$1 implements ViewPager.OnPageChangeListener {
	final ActivityGallery gallery;
	private final ExtendedViewPager pager;
	
	ActivityGallery$1(final ActivityGallery gallery, final ExtendedViewPager pager){
		this.gallery=gallery;
		this.pager=pager;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Reads getCurrentItem on every scroll-state change and shows the same 1-based "n/total"
		// as initViews, for example "4/7".
		gallery.pageCounter.setText(new StringBuilder(String.valueOf(String.valueOf(pager.getCurrentItem()+1))).append("/").append(String.valueOf(gallery.files.size())).toString());
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		
	}
}
