/*
 * Binds chat messages to rows of one layout. A new row is inflated once, its side panels, bubbles,
 * error mark and system-text view are found and kept in a ViewHolder tag, and recycled rows reuse
 * that holder. Filling the row is left to the message itself through showMessage, which gets the
 * holder, the context and the position.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;
import com.tencent.qcloud.timchat.model.Message;

import java.util.List;

/**
 * 聊天界面adapter: one row per message; the message fills the row itself (Message.showMessage).
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * The row layout id, kept because ArrayAdapter does not expose the one it was given.
     */
    private final int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled row already carries its holder, so no views are looked up again.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // Inflated without a parent, so the layout's root layout params are not applied from a
            // parent.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = view.findViewById(R.id.rightPanel);
            viewHolder.error = view.findViewById(R.id.sendError);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            view.setTag(viewHolder);
        }
        Message data = getItem(position);
        // Without an item, the row is returned as it is.
        if (data != null) {
            data.showMessage(viewHolder, getContext(), position);
        }
        return view;
    }

    /**
     * Non-static, so each holder refers to its adapter; the message classes reach its fields
     * through ChatAdapter.ViewHolder.
     */
    public class ViewHolder {
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public View leftPanel;
        public View rightPanel;
        public View error;
        public TextView systemMessage;
    }
}
