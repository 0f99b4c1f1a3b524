package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.OpenGov;

/**
 * Shows one name per open item; the row id is just the position.
 */
class GovSettingActivity$OpenGovAdapter extends BasicAdapter
{

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        OpenGov opengov = (OpenGov)items.get(i);
        GovSettingActivity$OpenGovAdapter$ViewHolder viewholder;
        // A row view is inflated only when no recycled view is passed in; otherwise its holder is
        // taken back from the tag.
        if(null == view)
        {
            viewholder = new GovSettingActivity$OpenGovAdapter$ViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.item_open_gov, null);
            viewholder.nameView = (TextView)view.findViewById(R.id.tv_gov_name);
            view.setTag(viewholder);
        } else
        {
            viewholder = (GovSettingActivity$OpenGovAdapter$ViewHolder)view.getTag();
        }
        viewholder.nameView.setText(opengov.name);
        return view;
    }

    final GovSettingActivity activity;

    GovSettingActivity$OpenGovAdapter(GovSettingActivity govSettingActivity)
    {
        activity = govSettingActivity;
    }
}
