/*
 * Renders PoiInfo entries as rows showing name and address, with the check icon visible only on
 * the row at selectedPosition. The list is held by reference, so the owner's changes appear after
 * notifyDataSetChanged.
 */
package com.caltevel.www.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.caltevel.www.R;

import java.util.List;

public class BaiduMapAdatper extends BaseAdapter {

    private Context context;
    /**
     * Row whose check icon is shown; it is not checked against the list size.
     */
    private int selectedPosition;

    private List<PoiInfo> items;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public BaiduMapAdatper(Context context, List<PoiInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiInfo info = items.get(position);
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so the three views are looked up
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.baidumap_choose_address, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.address_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_address);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.baidumap_choose_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows may still show an earlier icon state, so visibility is set in both
        // branches.
        if (position == selectedPosition) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.nameText.setText(info.name);
        holder.addressText.setText(info.address);

        return convertView;
    }

    class ViewHolder {

        TextView nameText;
        TextView addressText;
        ImageView checkIcon;

    }

}
