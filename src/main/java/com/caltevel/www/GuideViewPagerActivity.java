/*
 * Builds a swipeable picture guide from the PAGES drawables. One ImageView dot per page is added
 * to dot_group. The pager's adapter creates each page when it is needed, and a page-change
 * listener repaints the dots so the one at the selected index is focused. Only the last page gets
 * a click listener, and that listener finishes the activity.
 */
package com.caltevel.www;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeno.basic.DrabenoActivity;

/**
 * The usage guide: pages of pictures to swipe through, a dot per page; a tap on the last page
 * closes it. Opened from the secretary's guide entry and after binding a device.
 */
public class GuideViewPagerActivity extends DrabenoActivity {
	/**
	 * The order here is the swipe order; adding an entry adds both a page and a dot, and the last
	 * entry becomes the closing page.
	 */
	static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		LinearLayout dotGroup = (LinearLayout) findViewById(R.id.dot_group);
		dots = new ImageView[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			dots[i] = new ImageView(this);
			dotGroup.addView(dots[i]);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so identity is
				// the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView page = new ImageView(GuideViewPagerActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				if (position == PAGES.length - 1) {
					page.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager drops are removed here and rebuilt by instantiateItem when the
				// user swipes back.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The listener is only called on a change, so the dot for page 0 is set here.
		showDot(0);
	}

	final void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			// Exactly one dot gets dot_focused for a position from 0 to length-1; e.g. position 2
			// of 3 focuses the last dot.
			dots[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}
}
