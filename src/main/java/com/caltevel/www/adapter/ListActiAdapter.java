/*
 * Binds activity entries from the inherited items list to rows of list_item_activity, reusing row
 * views through a ViewHolder stored in each row's tag. Each row shows a picture, title, address,
 * formatted start time and signup count, and a tap opens ActiveDetailActivity with the entry's id.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.ListActivityBean;
import com.caltevel.www.nearby.ActiveDetailActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListActiAdapter  extends BasicAdapter {


    /**
     * Used both as the inflater context and to start the detail screen.
     */
    Activity activity;
    public ListActiAdapter(Activity activity){
        this.activity=activity;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every element of items must be a ListActivityBean, or this cast throws.
        final ListActivityBean bean = (ListActivityBean) items.get(position);

        final ViewHolder holder;

        // A fresh row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_activity, parent, false);

            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.startTime = (TextView) convertView
                    .findViewById(R.id.start_time);
            holder.signupCount = (TextView) convertView
                    .findViewById(R.id.signup_count);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }



        Picasso.with(activity).load(bean.pic).
                into(holder.pic);
        holder.title.setText(FieldVal.value(bean.title));
        holder.address.setText(FieldVal.value(bean.address));
        // start_time holds epoch milliseconds as a string and is shown in the default time zone;
        // "0" gives "01/01 00:00" in UTC. A null or non-numeric value makes parseLong throw.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        Date date=new Date(Long.parseLong(bean.start_time));
        String strs = format.format(date);
        holder.startTime.setText(strs);
        holder.signupCount.setText(FieldVal.value(bean.baomingrenshu));

        // The listener is reattached on every bind so a recycled row opens its current bean,
        // captured through the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActiveDetailActivity.class);
                intent.putExtra("ACTIVITY_ID", bean.id);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView title;
        TextView address;
        TextView startTime;
        TextView signupCount;
    }
}
