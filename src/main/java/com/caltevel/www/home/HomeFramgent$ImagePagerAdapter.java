/*
 * Supplies ad pages to adPager from the fragment's advList. The page count is the list size, or 0
 * for a null or empty list. Each page is an ImageAdvPagerFragment. A default ad uses its drawable
 * and a no-op listener, and any other ad uses ad_litpic and a click listener that opens the ad.
 * destroyItem resets each page before the state pager removes it.
 */
package com.caltevel.www.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.caltevel.www.entity.Adv;
import com.caltevel.www.gov.ap.ImageAdvPagerFragment;

class ImagePagerAdapter extends FragmentStatePagerAdapter {
	final HomeFramgent fragment;
	/**
	 * These fields hold the most recently created default page and remote page, and getItem
	 * returns whichever one matches the ad's kind.
	 */
	private ImageAdvPagerFragment defaultFragment = null;
	private ImageAdvPagerFragment remoteFragment = null;
	
	public ImagePagerAdapter(HomeFramgent fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final ImageAdvPagerFragment mFragment = (ImageAdvPagerFragment) object;
		if(mFragment != null){
			// The page is reset before the superclass removes it.
			mFragment.reset();
		}
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return ((fragment.advList != null)&&(fragment.advList.size()>0))?fragment.advList.size():0;
	}

	@Override
	public Fragment getItem(int i) {
		final Adv adv = (Adv) fragment.advList.get(i);
		try {
			// For example, isdefault 1 builds the page from drawable, while isdefault 0 builds it
			// from ad_litpic with the click listener.
			if(adv.isdefault > 0){
				defaultFragment = ImageAdvPagerFragment.newInstance(adv.drawable,new ImagePagerFragmentListener(this));
			}else{
				remoteFragment = ImageAdvPagerFragment.newInstance(adv.ad_litpic, new ImagePagerFragmentClickListener(this));
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adv.isdefault > 0 ?defaultFragment:remoteFragment;
	}
}
