package com.caltevel.www.mystore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.widget.ExtendedViewPager;

import java.util.ArrayList;

/**
 * Full-screen pager over the "files" extra, opened at the "select" position. Tapping the done
 * frame closes it.
 */
public class ActivityGallery extends UIBaseActivity
{
	ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	/**
	 * "select" must arrive as a decimal string, for example "2". It is parsed with
	 * Integer.parseInt outside the try.
	 */
	String selectedIndex = "";
	String sourceType = "";
	TextView pageCounter = null;

	private void initViews()
	{
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.galleryDoneFrame);
		rl.setOnClickListener(this);
		findViewById(R.id.imageCheckFlag).setVisibility(View.INVISIBLE);
		
		pageCounter = (TextView) findViewById(R.id.pageCounter);
		int index = Integer.parseInt(selectedIndex);
		// The counter is 1-based: index 2 of 5 files shows "3/5".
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

		try
		{
			files = getIntent().getParcelableArrayListExtra("files");
			selectedIndex = getIntent().getStringExtra("select");
			// "type" falls back to "", so the adapter never receives null.
			sourceType = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
		}
		catch (Exception e)
		{

		}

		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new ActivityGallery$TouchImageAdapter(this, files, sourceType));
		mViewPager.setPageMargin(10);
		mViewPager.setCurrentItem(Integer.parseInt(selectedIndex));
		mViewPager.setOnPageChangeListener(new ActivityGallery$1(this, mViewPager));

		initViews();
	}

	@Override
	protected void onDestroy()
	{
		release();
		super.onDestroy();
	}
}
