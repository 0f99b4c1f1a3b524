/*
 * A screen for picking contacts from the friend list, in a mode set by the "from" intent extra (0,
 * 1 or 2) and the "title" extra. In onCreate it either loads the friend list directly or parses a
 * "members" JSON array of ids into selectedIds on a background task. The adapter gets those ids as
 * disabled ids, and an empty search then fills the list. Both loadFriends and searchFriends fetch
 * through FriendManager and rebuild the adapter from the result; an empty keyword also refreshes
 * allContacts, which the search box restores when cleared. Confirm either returns the selection as
 * the activity result (modes 0 and 2) or creates a group chat and opens it (mode 1).
 */
package com.caltevel.www.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoException;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.drabeno.service.managers.FriendManager;
import com.drabeno.service.managers.GroupManager;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.SelectFriendAdapter;
import com.caltevel.www.entity.ChatGroup;
import com.caltevel.www.entity.Contacts;
import com.caltevel.www.entity.FieldVal;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectFriendActivity extends DrabenoActivity {

    /**
     * Inner listeners and tasks use this reference to reach the activity, because inside an
     * anonymous class `this` means the inner object.
     */
    SelectFriendActivity  self = this;

    /**
     * Set from the "from" extra, defaulting to 0. It picks the loading path, the confirm button
     * text and action, and the list label; a value other than 0, 1 or 2 gets no confirm action.
     */
    int sourceType = 0;
    /**
     * Shown as the page title and compared with fixed strings to choose the loading path; it is ""
     * when the extra is absent.
     */
    String pageTitle;

    SelectFriendAdapter adapter;
    EditText searchInput;
    MyListView listView;

    /**
     * Ids read from the "members" extra and passed to the adapter as disabled ids; every loading
     * path clears it before filling it again.
     */
    Set<Long> selectedIds = new HashSet<>();
    /**
     * The most recently fetched list, whether filtered or not. searchFriends makes it point at the
     * callback's list object, which may be null, so every later use checks it for null.
     */
    ArrayList<DrabenoEntity_I> friends = new ArrayList<>();
    /**
     * The last unfiltered list, replaced only by a fetch with an empty keyword; it is what the
     * list shows again when the search box is cleared.
     */
    ArrayList<DrabenoEntity_I> allContacts = new ArrayList<>();

    private DisplayMetrics metrics;
    private LayoutInflater inflater;

    private TextView titleView;
    private TextView listLabel;
    private Button confirmButton;
    private Button backButton;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfriend);

        Intent intent = getIntent();
        // Missing extras fall back to mode 0 and an empty title, so the string comparisons below
        // still have a value to work with.
        sourceType = (intent.hasExtra("from")) ? intent.getIntExtra("from", 0) : 0;
        pageTitle = (intent.hasExtra("title")) ? intent.getStringExtra("title") : "";

        // Examples: from=2 with the title "选择邀请人" takes the else branch below and parses ids
        // through Response. from=0 with "选择好友" calls loadFriends. Any other pair, such as from=1,
        // parses ids with JSONArray in the first task.
        if (sourceType != 2 || !pageTitle.equals("选择邀请人")) {
            if ("选择好友".equals(pageTitle) && sourceType == 0) {
                loadFriends();
            } else {
                try {
                    // onPreExecute shows the loading dialog and doInBackground parses the ids off
                    // the UI thread. onPostExecute runs later on the UI thread, after onCreate has
                    // returned, so listView is already set by initViews even though the task
                    // starts before it.
                    new AsyncTask<String, String, Object>() {
                        @Override
                        protected void onPreExecute() {
                            DrabenoAlertDialog.loadDialog(self);
                        }

                        // A missing extra becomes "[]", and null, empty or "null" strings are
                        // skipped. An element that cannot be read as a long is dropped on its own,
                        // so "[3,\"x\",5]" gives {3, 5}, while a text that is not a JSON array
                        // gives an empty set.
                        protected Object loadMembersFromIntent(String... params) {
                            String members = (intent.hasExtra("members")) ? intent.getStringExtra("members") : "[]";
                            selectedIds.clear();
                            if (members != null && !"".equals(members) && !members.equalsIgnoreCase("null")) {
                                try {
                                    JSONArray arrays = new JSONArray(members);
                                    if (arrays != null && arrays.length() > 0) {
                                        for (int i = 0; i < arrays.length(); i++) {
                                            try {
                                                long id = arrays.getLong(i);
                                                selectedIds.add(Long.valueOf(id));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            return null;
                        }

                        @Override
                        protected Object doInBackground(String... params) {
                            return loadMembersFromIntent(params);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // The adapter exists only from here on; until then the confirm and
                            // search handlers do nothing.
                            adapter = new SelectFriendAdapter(self);
                            adapter.setDisabledIds(selectedIds);
                            listView.setAdapter(adapter);
                            listView.setFooterStatus(2);
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            // Now that the adapter exists, this empty-keyword search fetches the
                            // full list and also fills allContacts.
                            searchFriends("");
                        }
                    }.execute("");
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                new AsyncTask<String, String, Object>() {
                    @Override
                    protected void onPreExecute() {
                        DrabenoAlertDialog.loadDialog(self);
                    }

                    // Wraps the members extra in a Response and reads its JSON array. If Response
                    // throws DrabenoException, the empty array created above is used, so no id is
                    // disabled.
                    protected Object fetchMembers(String... params) {
                        JSONArray array = new JSONArray();
                        try {
                            Response res = new Response(intent.hasExtra("members") ? intent.getStringExtra("members"):"[]");
                            array = res.getJSONArray();
                        } catch (DrabenoException e) {
                            e.printStackTrace();
                        }

                        // Runs on the background thread, as part of doInBackground.
                        loadSelectedIds(array);
                        return null;
                    }

                    @Override
                    protected Object doInBackground(String... params) {
                        return fetchMembers(params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        adapter = new SelectFriendAdapter(self);
                        adapter.setDisabledIds(selectedIds);
                        listView.setAdapter(adapter);
                        listView.setFooterStatus(2);
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        searchFriends("");
                    }
                }.execute("");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Must come before initViews, which sizes the confirm button from metrics.density.
        inflater = LayoutInflater.from(this);
        metrics = getResources().getDisplayMetrics();
        initViews();
    }

    private void initViews() {
        confirmButton = (Button) self.findViewById(R.id.btn_rightbtn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundResource(R.drawable.btn_title_normal);
        ViewGroup.LayoutParams params = confirmButton.getLayoutParams();
        // Converts 54×30 dp to pixels, truncating. For example, at density 2.0 the button is
        // 108×60 px, and at 1.5 it is 81×45 px.
        params.width = (int)(54 * metrics.density);
        params.height = (int)(30 * metrics.density);
        confirmButton.setLayoutParams(params);
        confirmButton.setTextColor(getResources().getColor(R.color.whiteTextColor));
        // For any other mode the button keeps the text from the layout.
        if (sourceType == 1) {
            confirmButton.setText("建群");
        } else if (sourceType == 0) {
            confirmButton.setText("确定");
        } else if (sourceType == 2) {
            confirmButton.setText("确定");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            String memberNames = "";

            @Override
            public void onClick(View v) {
                // Clicks before the first load has built the adapter are ignored.
                if (self.adapter == null) {
                    return;
                } else if (self.sourceType == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if ("选择好友".equals(pageTitle) && sourceType == 0) {
                        bundle.putSerializable("rData", adapter.getSelectedContacts());
                    } else {
                        bundle.putSerializable("rData", adapter.getSelectedContacts());
                    }
                    intent.putExtras(bundle);
                    // -1 is the value of Activity.RESULT_OK; the caller reads the picked contacts
                    // from the "rData" extra.
                    self.setResult(-1, intent);
                    self.finish();
                } else if (self.sourceType == 1) {
                    // Create a group chat from the selected contacts and open it
                    if (!NetUtil.isNetworkAvailable()) {
                        if (self != null && !self.isFinishing()) {
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(self, self.getResources().getString(R.string.error_network),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return;
                    }
                    ArrayList<Contacts> selectedContacts = adapter.getSelectedContacts();
                    // With nothing selected, only a toast is shown and no request is made.
                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        try {
                            // The selected list travels in as params[0]. The ids are joined on the
                            // background thread, and the create request is sent from onPostExecute
                            // on the UI thread.
                            new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    DrabenoAlertDialog.loadDialog(self);
                                }

                                // Builds a comma-separated id string: the suffix is empty for the
                                // first item and "," afterwards. For example, ids 4, 9 and 12 give
                                // "4,9,12". The display name uses nickname unless FieldVal.value
                                // gives "" for it, in which case it uses username.
                                protected String joinMemberIds(Object... params) {
                                    ArrayList<Contacts> l = (ArrayList<Contacts>) params[0];
                                    String s = "";
                                    String suffix = "";

                                    for (int i = 0; i < l.size(); i++) {
                                        Contacts contacts = l.get(i);
                                        s += (suffix + contacts.id);
                                        memberNames += (suffix + (FieldVal.value(contacts.nickname).equals("") ? contacts.username : contacts.nickname));
                                        suffix = ",";
                                    }

                                    return s;
                                }

                                @Override
                                protected Object doInBackground(Object... params) {
                                    return joinMemberIds(params);
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    // The loading dialog opened in onPreExecute stays up until one
                                    // of the createChatGroup callbacks closes it.
                                    submitMembers((String)result);
                                }

                                protected void submitMembers(String ids) {
                                    RequestParams params = new RequestParams();
                                    params.put("members", ids);
                                    GroupManager.getInstance().createChatGroup(params, new DrabenoManager_I.OnAsynGetOneListener() {
                                        @Override
                                        public void OnAsynRequestFail(String from, String reason) {
                                            self.Toast(reason);
                                            DrabenoAlertDialog.closeDialog();
                                        }

                                        @Override
                                        public void OnGetOneDone(DrabenoEntity_I ent) {
                                            DrabenoAlertDialog.closeDialog();
                                            // The cast relies on createChatGroup delivering a
                                            // ChatGroup entity.
                                            ChatGroup chatGroup = (ChatGroup) ent;
                                            Intent intent = new Intent(self, ChatActivity.class);
                                            // The chat screen receives the group's ucg_id as its
                                            // string identify, and the entity id separately as
                                            // chatGroupId.
                                            intent.putExtra("identify", String.valueOf(chatGroup.ucg_id));
                                            intent.putExtra("username", FieldVal.value(chatGroup.ucg_name));
                                            intent.putExtra("head", FieldVal.value(chatGroup.ucg_logo));
                                            intent.putExtra("chatGroupId", chatGroup.id);
                                            intent.putExtra("goBuy", false);
                                            intent.putExtra("shareShop", true);
                                            intent.putExtra("type", TIMConversationType.Group);
                                            startActivity(intent);
                                            // Finishing here takes the picker off the back stack,
                                            // so leaving the chat does not return to it.
                                            finish();
                                        }
                                    });
                                }
                            }.execute(selectedContacts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        self.Toast("没有选择用户！");
                    }
                } else if (self.sourceType == 2) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Mode 2 returns two lists from the adapter, under "rData" and "rNewData".
                    bundle.putSerializable("rData", adapter.getSelectedContacts());
                    bundle.putSerializable("rNewData", adapter.getCheckedContacts());
                    intent.putExtras(bundle);
                    self.setResult(-1, intent);
                    self.finish();
                }
            }
        });

        backButton = (Button)self.findViewById(R.id.btn_leftbtn);
        backButton.setBackgroundResource(R.drawable.btn_title_back_normal);
        // Finishing without setResult means the caller gets Activity.RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(pageTitle);

        searchInput = (EditText) findViewById(R.id.sf_search_input);
        searchButton = (Button) findViewById(R.id.sf_search_button);
        listLabel = (TextView) findViewById(R.id.sf_list_label);
        listView = (MyListView) findViewById(R.id.sf_list);
        // Sends the trimmed keyword to the server through searchFriends; an empty keyword fetches
        // the full list again.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (self.adapter != null) {
                    String keyword = self.searchInput.getText().toString().trim();
                    self.searchFriends(keyword);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box restores the last unfiltered list locally, with no
                // request. A non-empty keyword is searched only when the button is pressed.
                String keyword = self.searchInput.getText().toString().trim();
                if (keyword.equals("") && self.adapter != null) {
                    self.adapter.clearItems();
                    self.adapter.addItems(self.allContacts, false);
                    self.adapter.notifyDataSetChanged();
                    self.updateTitleLabel(true);
                }
            }
        });
        self.updateTitleLabel(true);
        // searchFriends sends a request only when an adapter exists. For these modes the adapter
        // is built in the task's onPostExecute, which then calls searchFriends("") itself.
        if (sourceType == 1 || sourceType == 2) {
            searchFriends("");
        }
    }

    /**
     * Clears the set, then adds each element that reads as a long and skips the rest; duplicate
     * ids collapse to one entry in the set.
     */
    private void loadSelectedIds(JSONArray userIds) {
        selectedIds.clear();
        Long id = Long.valueOf(0);
        for (int i = 0; i < userIds.length(); i++) {
            try {
                id = userIds.getLong(i);
                selectedIds.add(id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When isAll is true, the label depends on the mode and is left unchanged for an unknown mode;
     * when it is false, the label is always "搜索结果".
     */
    private void updateTitleLabel(boolean isAll) {
        if (isAll) {
            if (self.sourceType == 1) {
                self.listLabel.setText("联系人");
            } else if (self.sourceType == 0) {
                self.listLabel.setText("最近联系人");
            } else if (self.sourceType == 2) {
                self.listLabel.setText("联系人");
            }
        } else {
            self.listLabel.setText("搜索结果");
        }
    }

    /**
     * Used only for mode 0 with the "选择好友" title. This path has no task that builds an adapter, so
     * the first successful callback creates one. Clearing selectedIds first means no contact is
     * disabled.
     */
    private void loadFriends() {
        DrabenoAlertDialog.loadDialog(self);
        selectedIds.clear();
        // Uses the empty keyword, which searchFriends also treats as the unfiltered list.
        FriendManager.getInstance().getFriendList("", new DrabenoManager_I.OnAsynGetListListener() {
            @Override
            public void OnAsynRequestFail(String from, String reason) {
                DrabenoAlertDialog.closeDialog();
            }

            @Override
            public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
                DrabenoAlertDialog.closeDialog();
                if (self.friends != null) {
                    self.friends.clear();
                }
                if (list != null) {
                    self.friends.addAll(list);
                }
                self.allContacts.clear();
                self.allContacts.addAll(self.friends);
                // The data lists are updated in the callback, but the adapter is created and
                // changed only inside runOnUiThread.
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (self.adapter == null) {
                            self.adapter = new SelectFriendAdapter(self);
                            self.adapter.setDisabledIds(selectedIds);
                            self.listView.setAdapter(self.adapter);
                            self.listView.setFooterStatus(2);
                        }
                        self.adapter.clearItems();
                        if (self.friends != null) {
                            self.adapter.addItems(self.friends, false);
                        }
                        self.adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Does nothing while adapter is null. Otherwise it shows the loading dialog, replaces the
     * adapter's items with the fetched list, sets the label from whether the keyword was empty,
     * and closes the dialog on both success and failure.
     */
    public void searchFriends(final String keyword) {
        if (self.adapter != null) {
            DrabenoAlertDialog.loadDialog(self);
            FriendManager.getInstance().getFriendList(keyword, new DrabenoManager_I.OnAsynGetListListener() {
                @Override
                public void OnAsynRequestFail(String from, String reason) {
                    self.Toast(reason);
                    DrabenoAlertDialog.closeDialog();
                }

                @Override
                public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
                    // The old list is emptied before the field is pointed at the new one, so
                    // anything still holding the old list sees it as empty.
                    if (self.friends != null) {
                        self.friends.clear();
                    }
                    self.friends = list;
                    // Only unfiltered results become allContacts. For example, searching "li"
                    // changes friends but keeps allContacts, and searching "" then sets both to
                    // the full list, so clearing the box can restore it without a request.
                    if (keyword.equals("")) {
                        self.allContacts.clear();
                        if (list != null) {
                            self.allContacts.addAll(list);
                        }
                    }
                    self.adapter.clearItems();
                    if (self.friends != null) {
                        self.adapter.addItems(self.friends, false);
                    }

                    self.adapter.notifyDataSetChanged();
                    self.updateTitleLabel(keyword.equals(""));
                    DrabenoAlertDialog.closeDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the id set and both lists and clears the adapter's selection before the activity
        // is torn down.
        selectedIds.clear();
        allContacts.clear();
        if (friends != null) {
            friends.clear();
        }
        if (adapter != null) {
            adapter.clearSelection();
        }
        super.onDestroy();
    }
}
