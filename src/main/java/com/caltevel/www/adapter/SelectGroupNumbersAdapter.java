/*
 * Backs a list of users that is shown either read-only or with a checkbox on each row, depending
 * on the flag given to the constructor. Rows come from the inherited items list and are recycled
 * through an Hv holder kept in each view's tag. In selectable mode, a checkbox tap records the
 * user in selectedUsers, keyed by id, and sets user.isSelect, so the state survives recycling.
 * getSelectedUsers and clearSelection read and reset that map.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.ActivityCommon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectGroupNumbersAdapter extends BasicAdapter {
    Activity activity;

    /**
     * Scratch value for the row being bound; getView overwrites it on every call, so it only holds
     * the name of the last row drawn.
     */
    private String displayName = null;

    /**
     * True shows a plain name and makes the whole row open the user's page; false shows a checkbox
     * for selecting.
     */
    private boolean readOnly = false;

    public SelectGroupNumbersAdapter(Activity context, boolean readOnly) {
        this.activity = context;
        this.readOnly = readOnly;

    }

    public DrabenoEntity_I getEntity(int position) {
        return items.get(position);
    }

    /**
     * Keyed by user id, so selecting the same user twice keeps one entry. clearSelection empties
     * only this map; user.isSelect values stay as they were, and rows with isSelect 1 still render
     * checked.
     */
    Map<Long, User> selectedUsers = new HashMap<Long, User>();

    /**
     * Builds a fresh list from the map on each call, so changing it does not touch the selection;
     * its order follows HashMap iteration, not row position.
     */
    public ArrayList<User> getSelectedUsers() {
        ArrayList<User> u = new ArrayList<User>();
        for (long id : selectedUsers.keySet()) {
            u.add(selectedUsers.get(id));
        }
        return u;
    }

    public void clearSelection() {
        selectedUsers.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable if items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // A recycled row already carries its Hv in the tag, which saves repeating the findViewById
        // lookups.
        Hv holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.select_group_numbers_item, null);
            holder = new Hv(view);
            view.setTag(holder);
        } else {
            holder = (Hv) view.getTag();
        }

        final User user = (User) items.get(position);
        // An empty head falls back to the default image URL built by HttpUtil, and a failed load
        // shows the defaultheadimage drawable.
        Picasso.with(context)
                .load(TextUtils.isEmpty(user.head) ? HttpUtil
                        .buildResourceUrl("/Public/image/default.png") : user.head)
                .error(R.drawable.defaultheadimage)
                .into(holder.headImage);

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCommon
                        .openUserPage(user.id, activity);
            }
        });

        holder.headImage.setVisibility(View.VISIBLE);

        // Hides the divider under the last row only: with 5 items, position 4 satisfies 4 >= 4 and
        // loses its divider.
        if (position >= items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Name priority is friend_notes, then nickname when FieldVal gives it as non-empty, then
        // username.
        this.displayName = FieldVal.value(user.friend_notes);
        if (TextUtils.isEmpty(displayName)) {

            this.displayName = FieldVal.value(user.nickname).equals("") ? FieldVal
                    .value(user.username) : user.nickname;

        }
        holder.checkBox.setText(displayName);
        holder.checkBox.setEnabled(true);

        holder.nameText.setText(displayName);

        if (readOnly) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivityCommon
                            .openUserPage(user.id, activity);

                }
            });
        } else {

            holder.nameText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            // Both states are set explicitly because a recycled checkbox would otherwise keep the
            // previous row's check.
            if (user.isSelect == 1
                    || selectedUsers.containsKey(user.id)) {
                holder.checkBox.setChecked(true);

            } else {
                holder.checkBox.setChecked(false);

            }

            // By the time onClick runs the checkbox has already toggled, so isChecked is the new
            // state; the map and isSelect are updated before replaceItemNotify is given the user
            // and its position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbox = (CheckBox) v;
                    if (cbox.isChecked()) {
                        selectedUsers.put(user.id, user);
                        user.isSelect = 1;

                    } else {
                        if (selectedUsers.containsKey(user.id)) {
                            selectedUsers.remove(user.id);
                        }
                        user.isSelect = 0;
                    }

                    replaceItemNotify(user, position, true);

                }
            });
        }

        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class Hv {

        LinearLayout container;
        ImageView headImage;
        TextView nameText;
        View divider;
        CheckBox checkBox;

        /**
         * 高效优化ListView的配置
         */
        public Hv(View v) {
            container = (LinearLayout) v.findViewById(R.id.container);
            headImage = (ImageView) v.findViewById(R.id.ivAvatar);
            nameText = (TextView) v.findViewById(R.id.tvNick);
            checkBox = (CheckBox) v.findViewById(R.id.cbSelect);
            divider = v.findViewById(R.id.divider);
        }

    }

}
