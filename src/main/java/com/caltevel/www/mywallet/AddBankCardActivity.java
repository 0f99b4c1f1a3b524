/*
 * Screen for adding a bank card. On create it reads the money amount and withdraw flag from the
 * launching intent, builds the views with the name field read-only and Next disabled, and requests
 * the user's real name. The reply is posted as message 48 to handler, which fills in the name and
 * enables Next. Next runs submit, which checks both fields and posts the trimmed card number to
 * the card-bin endpoint. A successful reply becomes a CardBin carrying the name and number, which
 * is passed with money and the withdraw flag to AddBankCardDetailActivity under request code 41.
 * An OK result from there is passed back to this screen's caller and the screen closes.
 */
package com.caltevel.www.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.CardBin;
import com.caltevel.www.entity.RealName;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBankCardActivity extends DrabenoActivity {
    /**
     * 标题栏按钮（隐藏）
     */
    private Button hiddenButton;
    /**
     * 标题“返回”按钮
     */
    private Button backButton;
    EditText nameInput;
    private EditText cardNoInput;
    Button nextButton;
    /**
     * Amount taken from the "money" extra, 0 when absent, and forwarded unchanged to the detail
     * screen.
     */
    double money = 0d;

    private void initViews() {
    /* 标题 */
        hiddenButton = (Button) findViewById(R.id.hiddenButton);
        hiddenButton.setVisibility(View.GONE);

	/* 返回按钮 */
        backButton = (Button) findViewById(R.id.leftButton);
        backButton
                .setBackgroundResource(R.drawable.btn_title_back_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	/* 标题 */
        TextView title_tv = (TextView) findViewById(R.id.titleTextView);
        title_tv.setText(getResources().getString(R.string.title_activity_add_bank_card));
	/* 姓名 */
        nameInput = (EditText) findViewById(R.id.username);
        // The name is only ever filled from the server reply, never typed, so the field stays
        // disabled.
        nameInput.setEnabled(false);
	/* 银行卡号 */
        cardNoInput = (EditText) findViewById(R.id.cardNoInput);
	/* 下一步 */
        nextButton = (Button) findViewById(R.id.nextButton);
        // Next stays disabled until handler receives message 48, so submit cannot run before the
        // real name has loaded.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Set from the "withdraw" extra in onCreate, false when absent, and forwarded to the detail
     * screen.
     */
    boolean withDraw = false;// 是否是提现

    private void queryCardBin(final String no) {
        // The loading dialog opened here is closed on every path: directly when there is no
        // network, on the UI thread in onFailure, and at the start of onSuccess.
        DrabenoAlertDialog.loadDialog(this);
        RequestParams params = new RequestParams();
        params.put("card_no", no);
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.postWithAuth("api/common/cardbin", true,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast(DrabenoApplication.getContext().getString(
                                            R.string.str_server_error));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                            try {
                                Response data = new Response(new String(arg2));
                                JSONObject dataObject = data.getJSONObject();
                                // This reply's result code is read from the "status" key, while
                                // loadRealName reads "state". Any value other than 1 shows the
                                // server's msg.
                                int status = dataObject.getInt("status");
                                final String msg = dataObject.getString("msg");
                                if (status != 1) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast(msg);
                                        }
                                    });
                                } else {
                                    // A success status without a non-null "data" object also just
                                    // shows msg, so no detail screen opens.
                                    if (!dataObject.has("data") || dataObject.isNull("data")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast(msg);
                                            }
                                        });
                                    } else {
                                        JSONObject cardBinO = dataObject.getJSONObject("data");
                                        CardBin cardBin = new CardBin(cardBinO);
                                        // The name comes from the already filled name field, and
                                        // the number is the trimmed value sent in the request
                                        // rather than anything echoed back by the server.
                                        cardBin.real_name = nameInput.getText().toString().trim();
                                        cardBin.card_no = no;
                                        Intent intent = new Intent(AddBankCardActivity.this, AddBankCardDetailActivity.class);
                                        intent.putExtra("money", money);
                                        intent.putExtra("withdraw", withDraw);
                                        intent.putExtra("cardBin", cardBin);
                                        // Request code 41 is not checked in onActivityResult; only
                                        // the result code matters there.
                                        startActivityForResult(intent, 41);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure ends here with the generic server error, for
                                // example a missing "status" or "msg" key or a "data" value that
                                // is not an object.
                                Toast(DrabenoApplication.getContext().getString(R.string.str_server_error));
                            }
                        }
                    });
        } else {
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.str_net_unenabled));
        }
    }

    final void submit() {
        // The checks run in order, and the first failure shows a toast and returns. Input of only
        // spaces counts as empty after trim: "  " gives "", so no request is sent.
        if (nameInput.getText() == null
                || TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            Toast(getResources().getString(R.string.str_name_empty_tips));
            return;
        }
        if (cardNoInput.getText() == null
                || TextUtils.isEmpty(cardNoInput.getText().toString().trim())) {
            Toast(getResources().getString(R.string.str_idcard_empty_tips));
            return;
        }

        // The same trimmed number is sent here and later stored in the CardBin.
        queryCardBin(cardNoInput.getText().toString().trim());
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so its
     * messages are handled on the main thread and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 48:// 获取真实姓名信息
                    RealName name = (RealName) msg.obj;
                    // The field is enabled only around setText and then disabled again, leaving it
                    // read-only with the loaded name.
                    nameInput.setEnabled(true);
                    nameInput.setText(name.realname);
                    nameInput.setEnabled(false);
                    // Enabling Next here is the only way submit can be reached.
                    nextButton.setEnabled(true);
                    break;
            }
        }
    };

    private void loadRealName() {
        DrabenoAlertDialog.loadDialog(this);
        // The request is sent with an empty parameter set.
        RequestParams params = new RequestParams();
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.postWithAuth("api/user/getrealname", true,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast(DrabenoApplication.getContext().getString(
                                            R.string.str_server_error));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                            Response data = null;
                            try {
                                data = new Response(new String(arg2));

                                JSONObject dataObject = data.getJSONObject();
                                int status = dataObject.getInt("state");
                                final String msg = dataObject.getString("msg");

                                if (status != 1) {//数据异常
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast(msg);
                                        }
                                    });
                                } else {
                                    if (!dataObject.has("data") || dataObject.isNull("data")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast(msg);
                                            }
                                        });
                                    } else {
                                        JSONObject row = dataObject.getJSONObject("data");
                                        RealName name = new RealName(row);
                                        // The RealName is handed to handler rather than applied
                                        // here, so the view updates run through message 48 on the
                                        // main thread.
                                        Message m = handler.obtainMessage(48);
                                        m.obj = name;
                                        m.sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                Toast(DrabenoApplication.getContext().getString(R.string.str_server_error));
                            } finally {
                                // The Response is released whether or not parsing succeeded; a
                                // failure while releasing is only printed.
                                if (data != null) {
                                    try {
                                        data.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        } else {
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.str_net_unenabled));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK ends this screen with RESULT_OK too, so the caller
        // learns the card flow finished. Other results leave the screen open for another try.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. loadRealName runs last because
        // its reply uses nameInput and nextButton.
        setContentView(R.layout.activity_add_bank_card);
        money = getIntent().getDoubleExtra("money", 0d);
        withDraw = getIntent().getBooleanExtra("withdraw", false);
        initViews();

        loadRealName();
    }
}
