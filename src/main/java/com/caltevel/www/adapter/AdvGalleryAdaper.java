/*
 * Feeds a gallery an endless run of ad cells by mapping each of its very large positions back onto
 * the page list with a modulo, so scrolling wraps round the list. Each cell is a reused ImageView
 * given the same background drawable.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabeno.entity.PageList;
import com.caltevel.www.R;
import com.caltevel.www.entity.Adv;

public class AdvGalleryAdaper extends BaseAdapter {
	Context context;
	
	private int pageCount;
	PageList pages;

	public AdvGalleryAdaper(Context context, PageList pages) {
		this.context = context;
		this.pages = pages;
		// The page count is fixed here, and the list must not be empty or every modulo below
		// divides by zero.
		this.pageCount = pages.size();
	}

	public Adv getAdv(int position)
	{
		// With 3 pages, position 7 maps to 7 % 3 = 1, the second page.
		return (Adv) pages.get(position % pageCount);
	}
	// Effectively endless so the gallery can scroll around indefinitely
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return getAdv(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids repeat every pageCount positions, matching the page each position shows.
		return position % pageCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView == null) {
			view = (ImageView) new ImageView(context);
			((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			view = convertView;
		}
		Adv adv = (Adv) pages.get(position % pageCount);
		((ImageView) view).setBackgroundResource(R.drawable.adv);
		return view;
	}
}
