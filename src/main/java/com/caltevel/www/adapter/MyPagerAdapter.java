/*
 * Pages a ViewPager through a fixed list of prebuilt views. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key. isViewFromObject matches a
 * page by identity, and destroyItem removes the view from the pager again. No state is saved or
 * restored.
 */
package com.caltevel.www.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public MyPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	/**
	 * Removes the list's view at position, which is the same object instantiateItem returned for
	 * it.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {

		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {

		// The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
		// existing pages.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null saves nothing, matching the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
