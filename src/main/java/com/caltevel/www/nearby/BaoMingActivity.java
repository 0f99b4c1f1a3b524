/*
 * Sign-up form for an activity. onCreate reads the current user id and the creator and activity
 * ids, then submit validates the phone number and a short introduction and posts all five values
 * to api/Activity/joinActivity. A response with state 1 shows the server message, broadcasts
 * KeyConstant.ACTIVITY_BAOMING_SUCC and closes the screen; any other outcome shows a message and
 * keeps the form.
 */
package com.caltevel.www.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.timchat.utils.KeyConstant;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaoMingActivity extends Activity {

    private EditText phoneEdit;
    private EditText introEdit;
    private long uid;
    private Button submitButton;
    private long createrId;
    private long activityId;

    /**
     * String.matches needs the whole text to match: "13812345678" passes, "12812345678" fails on
     * its second digit, and ten digits fail.
     */
    public static boolean isPhoneNumber(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // 以1开头、第二位为3/4/5/7/8的11位手机号
        String telRegex = "[1][34578]\\d{9}";
        return account.matches(telRegex);
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.baoming_phone);
        introEdit = (EditText) findViewById(R.id.baoming_remark);

        findViewById(R.id.title_top_right).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.drabeno_title_is);
        title.setText("用户报名");
        Button button1 = (Button) findViewById(R.id.title_top_left);
        button1.setBackgroundResource(R.drawable.back_green);
        button1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.login_next);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                submit();
            }
        });
    }

    /**
     * Checks run in order and return after the first failure with a toast, so no request is sent
     * until phone and introduction both pass.
     */
    protected void submit() {
        RequestParams params = new RequestParams();
        String phone = phoneEdit.getText().toString().trim();
        if (!isPhoneNumber(phone)) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("phone", phone);
        String content = introEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入自我介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        // length counts UTF-16 chars after trimming, so up to 30 Chinese characters are accepted.
        if (content.length() > 30) {
            Toast.makeText(this, "自我介绍太长啦", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("content", content);
        // The ids are -1 when the intent lacked them.
        params.put("activity_id", activityId);
        params.put("uid", uid);
        params.put("creater_id", createrId);
        // Without a network only a toast is shown.
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.postWithAuth("api/Activity/joinActivity", true, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A non-200 code reaching onSuccess is still shown as a network error.
                    if (statusCode != 200) {
                        Toast.makeText(BaoMingActivity.this, getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                    } else {
                        String json = new String(responseBody);
                        Response response = new Response(json);
                        JSONObject jsonObject;
                        try {
                            jsonObject = response.getJSONObject();
                            // state must be present and equal 1; a missing "msg" throws, and the
                            // catch shows the network error.
                            if (jsonObject.has("state") && jsonObject.getInt("state") == 1) {
                                Toast.makeText(BaoMingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Listeners registered for this action are notified before the
                                // screen closes.
                                sendBroadcast(new Intent(KeyConstant.ACTIVITY_BAOMING_SUCC));
                                finish();
                            } else {
                                Toast.makeText(BaoMingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(BaoMingActivity.this, getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(BaoMingActivity.this, getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(BaoMingActivity.this, getResources().getString(R.string.net_exception), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoming);
        Intent intent = getIntent();
        // The user id is read before the intent check, from the service rather than from the
        // intent.
        uid = DrabenoService.getInstance().getCurrentUser(getApplicationContext()).id;
        if (intent != null) {
            createrId = intent.getLongExtra("creater_id", -1);
            activityId = intent.getLongExtra("activity_id", -1);
        }
        initViews();
    }

}
