/*
 * Feeds a grid of shop banner images, one cell per FileInfo plus a trailing add cell while fewer
 * than six are held. getView reuses cells through ViewHolder, gives each a height of two fifths of
 * the screen width less a fixed margin, and loads image entries with Picasso from a URL or a local
 * file. Each ImageView bound in getView is remembered by position so clear and setItems can
 * recycle its drawing-cache bitmap first. Delete clicks are routed to the hosting Context, which
 * must implement View.OnClickListener.
 */
package com.caltevel.www.mystore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.utils.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AdpFilesShopBanner extends BaseAdapter {
	private Context context;
	private MyGlobal myGlobal;
	private ArrayList<FileInfo> items;
	public int selectedPosition = -1;
	/**
	 * Position to last-bound ImageView, walked by clear and setItems to recycle bitmaps before
	 * being emptied.
	 */
	private HashMap<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
	
	public AdpFilesShopBanner(Context context, ArrayList<FileInfo> items) {
		this.context = context;
		this.items   = items;
		// An empty list stands in for null so size calls in getCount and getView need no guard.
		if (this.items == null)
			this.items = new ArrayList<FileInfo>();
		myGlobal     = MyGlobal.getInstance(context);
		imageViews.clear();
	}
	
	/**
	 * Recycles each remembered ImageView's drawing-cache bitmap, then empties the map and the
	 * list; when a list was passed in, that same list object is emptied for the caller as well.
	 */
	public void clear() {
		for (Integer key : imageViews.keySet()) {
			ImageView imageView = imageViews.get(key);
			if (imageView != null) {
				imageView.setDrawingCacheEnabled(true);
				Bitmap bm = imageView.getDrawingCache();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				imageView.setDrawingCacheEnabled(false);
			}
		}
		imageViews.clear();
		items.clear();
	}	
	
	/*
	 * set items
	 * @param ArrayList<FileInfo> items
	 * */
	public void setItems(ArrayList<FileInfo> items) {
		for (Integer key : imageViews.keySet()) {
			ImageView imageView = imageViews.get(key);
			if (imageView != null) {
				imageView.setDrawingCacheEnabled(true);
				Bitmap bm = imageView.getDrawingCache();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				imageView.setDrawingCacheEnabled(false);
			}
		}
		imageViews.clear();
		// The list is held by reference, not copied, so outside edits appear at the next redraw.
		this.items = items;
		if (this.items == null)
			this.items = new ArrayList<FileInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// one extra cell for the "add" button until the list is full
		return items.size() < 6 ? items.size() + 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_gridview_goods,
					null);
			holder = new ViewHolder();
			holder.layout       = (LinearLayout)convertView.findViewById(R.id.layout);
			holder.image        = (ImageView)convertView.findViewById(R.id.image);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.deleteItemButton);
			holder.addButton    = (ImageView)convertView.findViewById(R.id.addItem);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cell height: with MyGlobal.width 1080 and Util.dipToPx returning 375, dim = (1080 - 375)
		// * 2 / 5 = 282 pixels; multiplying before dividing keeps the integer result from losing
		// the fraction early.
		int dim              = (MyGlobal.width - Util.dipToPx(context, 125)) * 2 / 5;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dim);
		holder.layout.setLayoutParams(params1);
		imageViews.put(position, holder.image);
		// One past the last banner is the add cell, present only when getCount counted it.
		if (position == items.size()) {
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.GONE);
			FileInfo fi = items.get(position);
			if (fi != null) {
				if (fi.type.equals("image")) {
					if (fi.path.startsWith("http://") || fi.path.startsWith("https://"))
						Picasso.with(context)
						.load(fi.path)
						.error(R.drawable.bg_no_photo)
						.config(Bitmap.Config.RGB_565)
						.into(holder.image);
					else
						Picasso.with(context)
						.load(new File(fi.path))
						.error(R.drawable.bg_no_photo)
						.config(Bitmap.Config.RGB_565)
						.into(holder.image);
				}
				// The tag holds the position, e.g. "delete0" for the first banner, for the
				// Context's click handler; a Context that is not a View.OnClickListener makes the
				// cast throw ClassCastException.
				holder.deleteButton.setTag("delete" + Integer.toString(position));
				holder.deleteButton.setOnClickListener((View.OnClickListener) context);
			}
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Keeps a cell's four child views in its tag so reused cells skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout layout;
		ImageView image;
		ImageView deleteButton;
		ImageView addButton;
		
		public ViewHolder() {
			layout       = null;
			image        = null;
			deleteButton = null;
			addButton    = null;
		}
	}	
}
