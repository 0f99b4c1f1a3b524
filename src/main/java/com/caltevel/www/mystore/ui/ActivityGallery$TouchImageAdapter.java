package com.caltevel.www.mystore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.widget.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds one TouchImageView per FileInfo on demand and removes it when its page is destroyed, so
 * no page views are cached here.
 */
class ActivityGallery$TouchImageAdapter extends PagerAdapter {
	private Context context;
	MyGlobal global = null;
	ArrayList<?> files = null;
	String type = "";

	public ActivityGallery$TouchImageAdapter(Context context, ArrayList<?> uri, String type)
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
		// A null path becomes "", so the startsWith checks below never see null.
		if (path == null)
		{
			path = "";
		}
		if(path.startsWith("http://") == true || path.startsWith("https://") == true){
			// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
			// alpha.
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
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}
}
