/*
 * Shows a swipeable gallery over the FileInfo list passed in the intent, starting at the page
 * named by the "select" extra, with a one-based "current/total" counter. TouchImageAdapter builds
 * one TouchImageView per page and has Picasso load it from a web URL or from a local file path.
 * PageChangeListener rewrites the counter from the pager's current item whenever the scroll state
 * changes. Tapping the done frame closes the screen.
 */
package com.caltevel.www.mystore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.widget.ExtendedViewPager;
import com.caltevel.www.widget.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ActivityGallery extends UIBaseActivity
{
	ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	/**
	 * Page index kept as text from the "select" extra and parsed with Integer.parseInt both in
	 * onCreate and in initViews.
	 */
	String selectedIndex = "";
	/**
	 * Empty when the "type" extra is missing.
	 */
	String sourceType = "";
	TextView pageCounter = null;

	private void initViews()
	{
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.galleryDoneFrame);
		rl.setOnClickListener(this);
		findViewById(R.id.imageCheckFlag).setVisibility(View.INVISIBLE);
		
		pageCounter = (TextView) findViewById(R.id.pageCounter);
		int index = Integer.parseInt(selectedIndex);
		// With select "2" and 5 files, the counter shows "3/5".
		pageCounter.setText(new StringBuilder(String.valueOf(String.valueOf(index+1))).append("/").append(String.valueOf(files.size())).toString());
		findViewById(R.id.pageCounter).setVisibility(View.VISIBLE);
	}

	public void release()
	{
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		switch (viewId)
		{
		case R.id.galleryDoneFrame:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_gallery);

		// An exception while reading the extras is swallowed, so any field not yet assigned keeps
		// its initial value.
		try
		{
			files = getIntent().getParcelableArrayListExtra("files");
			selectedIndex = getIntent().getStringExtra("select");
			sourceType = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
		}
		catch (Exception e)
		{

		}

		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new TouchImageAdapter(this, files, sourceType));
		mViewPager.setPageMargin(10);
		// Set after the adapter, so the pager has pages to jump to.
		mViewPager.setCurrentItem(Integer.parseInt(selectedIndex));
		mViewPager.setOnPageChangeListener(new PageChangeListener(this, mViewPager));

		// Runs last because it reads selectedIndex and files, which are filled above.
		initViews();
	}

	@Override
	protected void onDestroy()
	{
		release();
		super.onDestroy();
	}

	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		final ActivityGallery gallery;
		private final ExtendedViewPager pager;
		
		PageChangeListener(final ActivityGallery gallery, final ExtendedViewPager pager){
			this.gallery=gallery;
			this.pager=pager;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Reads getCurrentItem because this callback receives only the scroll state. For
			// example, item 0 of 4 files gives "1/4".
			gallery.pageCounter.setText(new StringBuilder(String.valueOf(String.valueOf(pager.getCurrentItem()+1))).append("/").append(String.valueOf(gallery.files.size())).toString());
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			
		}
	}

	static class TouchImageAdapter extends PagerAdapter {
		private Context context;
		MyGlobal global = null;
		ArrayList<?> files = null;
		String type = "";

		public TouchImageAdapter(Context context, ArrayList<?> uri, String type)
		{
			super();
			this.context = context;
			this.files = uri;
			this.type = type;
			global = MyGlobal.getInstance(context);
		}

		public View createItemView(ViewGroup container, final int position)
		{
			TouchImageView img = new TouchImageView(container.getContext());
			String path = ((FileInfo) files.get(position)).getPath();
			// A null path becomes empty so that startsWith can be called on it.
			if (path == null)
			{
				path = "";
			}
			if(path.startsWith("http://") == true || path.startsWith("https://") == true){
				Picasso.with(context).load(path).error(R.drawable.picker_selector).config(Bitmap.Config.RGB_565).into(img);
			}
			else{
				Picasso.with(context).load(new File(path)).error(R.drawable.picker_selector).config(Bitmap.Config.RGB_565).into(img);
			}
			
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Each page's key object is its view, so it can be removed from the container
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return files.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return createItemView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Identity check that matches instantiateItem returning the page view itself as its
			// key.
			return view == object;
		}
	}
}
