/*
 * Parses a paged list of shouts from an HTTP reply and hands it to a page listener. On a 200 reply
 * with JSON "state" 1, it reads paging numbers and a "datas" array from "data". Each shout no
 * older than 15 days becomes a ShoutContent tied to the current user, and the list goes to
 * OnGetListPageDone with thisPage and countPage. Transport failures, other status codes, a state
 * other than 1 and parse errors outside the item loop are reported through
 * OnAsynRequestFail("-1").
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.Shout;
import com.caltevel.www.entity.ShoutContent;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ShoutManager$18 extends AsyncHttpResponseHandler {
    final ShoutManager shoutManager;
    /**
     * Listener that receives the built page or the failure.
     */
    private final DrabenoManager_I.OnAsynGetListPageListener pageListener;

    ShoutManager$18(ShoutManager manager, DrabenoManager_I.OnAsynGetListPageListener listener) {
        shoutManager = manager;
        pageListener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        pageListener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Only 200 is processed; any other code reports the generic error and stops.
        if (statusCode != 200) {
            pageListener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        try {
            Response response = new Response(new String(responseBody));
            JSONObject json = response.getJSONObject();
            // A state other than 1 reports the server's "msg". A missing "state" or "data" throws
            // into the outer catch.
            if (json.getInt("state") != 1) {
                if (pageListener != null)
                    pageListener.OnAsynRequestFail("-1", json.getString("msg"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            PageList pageList = new PageList();
            // The current user supplies myuid and the read flag; when it is null, no items are
            // built and an empty page is delivered.
            User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
            // Defaults used when the server omits the paging fields: page 1 of 0.
            long thisPage = 1L;
            if (data.has("thisPage"))
                thisPage = data.getLong("thisPage");
            long countPage = 0L;
            if (data.has("countPage"))
                countPage = data.getLong("countPage");
            // has() is also true for a JSON null, so isNull is checked as well before
            // getJSONArray.
            if ((data.has("datas")) && (!data.isNull("datas")) && (user != null)) {
                JSONArray datas = data.getJSONArray("datas");
                if (datas != null) {
                    DrabenoDBHelper dbHelper = null;
                    try {
                        // Captured once, so every item in the batch is aged against the same
                        // instant.
                        long now = System.currentTimeMillis();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject item = datas.getJSONObject(i);
                            // The age test below treats shout.ctime as seconds: 15 days is 15 ×
                            // 86,400 = 1,296,000 seconds. A shout created 16 days ago is 1,382,400
                            // seconds old and is skipped. Integer division drops the remaining
                            // milliseconds before the comparison.
                            Shout shout = new Shout(item);
                            // only shouts created within the last 15 days
                            if ((now - 1000L * shout.ctime) / 1000L <= 15 * (24 * 3600)) {
                                try {
                                    // Stored as the JSON array's text; a missing or non-array
                                    // "reply_users" falls back to "[]".
                                    shout.reply_users = item.getJSONArray("reply_users").toString();
                                } catch (Exception e) {
                                    shout.reply_users = "[]";
                                }
                                // Shouts sent by the current user are marked as read.
                                if (user.id == shout.from_uid)
                                    shout.is_read = 1;
                                ShoutContent content = new ShoutContent();
                                content.from_uid = shout.from_uid;
                                content.msg_type = 102;
                                // A positive hyhid is used, otherwise the shout id, and it also
                                // becomes the content id: hyhid 0 and id 57 give id 57.
                                content.hyhid = shout.hyhid > 0L ? shout.hyhid : shout.id;
                                content.myuid = user.id;
                                content.id = content.hyhid;
                                // Seconds are scaled to milliseconds, and the same value seeds
                                // updateTime.
                                content.ctime = (1000L * shout.ctime);
                                content.updateTime = content.ctime;

                                // Scaled the same way, since it is added to ctime for the expiry
                                // test below.
                                content.activetime = (1000L * shout.activetime);

                                // Avatar order: shout.head if non-empty, then the "head" key of
                                // shout.user, else an empty string.
                                if (!TextUtils.isEmpty(shout.head))
                                    content.from_user_head = shout.head;
                                else if ((shout.user != null) && (shout.user.has("head")))
                                    content.from_user_head = shout.user.getString("head");
                                else
                                    content.from_user_head = "";

                                content.from_user_name = "";
                                content.speechUrl = shout.speech;
                                // Integer division truncates, e.g. a speechtime of 4500 gives a
                                // speechLength of 4.
                                content.speechLength = (shout.speechtime / 1000);
                                content.unreadSpeech = true;
                                content.caption = shout.caption;
                                content.litpic = shout.litpic;
                                content.maxReplycount = shout.maxReplycount;
                                content.reply_users = (shout.reply_users != null ? shout.reply_users.toString() : "[]");

                                content.is_read = shout.is_read;
                                content.isunfold = false;
                                // Consider a shout created 10 minutes ago with an activetime of
                                // 3600 seconds. It ends 50 minutes from now, so it is not expired.
                                // A difference of exactly 0 counts as expired.
                                if (content.activetime + content.ctime - System.currentTimeMillis() > 0L)
                                    content.isExpire = false;
                                else
                                    content.isExpire = true;
                                pageList.add(content);
                            }
                        }
                    } catch (Exception e) {
                        // An exception inside the loop ends it, but items already added are still
                        // delivered below.
                        e.printStackTrace();
                    } finally {
                        if (dbHelper != null)
                            try {
                                dbHelper.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }
            }
            // Reached as well when the user is null or "datas" is absent or null, and the page is
            // then empty.
            pageListener.OnGetListPageDone(pageList, thisPage, countPage);
        } catch (Exception e) {
            // Any exception outside the item loop, such as a non-JSON body, ends here with the
            // generic error.
            pageListener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}
