/*
 * Shows a wallet screen with three amounts formatted to two decimals and offers two buttons: one
 * opens ExtractioMoneyActivity directly, the other fetches auth info from "api/user/authinfo" and
 * then opens CashWithdrawalActivity for a result. onCreate seeds empty Wallet and Authinfo objects
 * before initViews, because initViews reads the wallet fields right away. loadWalletInfo then
 * fetches "api/takeit/index", replaces the wallet and posts to refreshHandler so the amounts are
 * redrawn on the main thread. When the withdrawal screen returns RESULT_OK, the wallet is fetched
 * again. Both requests show a loading dialog first and close it on success, on failure, or at once
 * when there is no network.
 */
package com.caltevel.www.mywallet;

import com.caltevel.www.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.caltevel.www.entity.Wallet;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * 我的钱包Activity
 *
 */
public class MyWalletActivity extends DrabenoActivity {

    private Button backButton;
    private Button actionButton;

    /**
     * Holds the amounts on screen. loadWalletInfo replaces it from its response callback and
     * refreshMoneyViews reads it. It must be non-null before initViews runs, which is why onCreate
     * sets it first.
     */
    Wallet wallet;
    /**
     * Filled by loadAuthInfo and handed to the withdrawal screen. Its card_detail is set to a
     * non-null CardDetail on every path that reaches the hand-off.
     */
    Authinfo authInfo;

    /**
     * Sets up the title bar, hiding the right action button and the bottom toolbar, then shows the
     * current wallet amounts. During onCreate those come from the empty Wallet, until
     * loadWalletInfo replaces it.
     */
    private void initViews() {
        // 实例化控件
        backButton = (Button) findViewById(R.id.left_back_button);
        backButton.setBackgroundResource(R.mipmap.backicon);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MyWalletActivity.this.finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.extraction));
        actionButton = (Button) findViewById(R.id.right_action_button);
        actionButton.setVisibility(View.GONE);
        View mBottomToolbarView = findViewById(R.id.bottom_toolbar);
        mBottomToolbarView.setVisibility(View.GONE);

        // The pattern always gives two decimals, so 12.5 shows as "12.50" and 0 as "0.00".
        DecimalFormat format = new DecimalFormat("0.00");
        ((TextView)findViewById(R.id.textview_mywallet_money)).setText(format.format(Double.valueOf(wallet.takeit_money)).toString());
        ((TextView)findViewById(R.id.textview_mywallet_frozenmoney)).setText(format.format(Double.valueOf(wallet.frozen_money)).toString());
        ((TextView)findViewById(R.id.textview_totaltakeit)).setText(format.format(Double.valueOf(wallet.total_takeit)).toString());

        // The withdrawal screen is not opened here. It only opens from loadAuthInfo's success
        // path, once the server has returned auth data.
        findViewById(R.id.btn_getqr).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                loadAuthInfo();

            }
        });

        // 提现按钮
        findViewById(R.id.btn_extraction).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Started without requesting a result, so returning from this screen does not
                // reload the wallet.
                Intent intent = new Intent(MyWalletActivity.this, ExtractioMoneyActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Uses the same formatting as initViews. It touches views, so it has to run on the main
     * thread; it is reached through refreshHandler.
     */
    final void refreshMoneyViews(){
        DecimalFormat format = new DecimalFormat("0.00");
        ((TextView)findViewById(R.id.textview_mywallet_money)).setText(format.format(Double.valueOf(wallet.takeit_money)).toString());
        ((TextView)findViewById(R.id.textview_mywallet_frozenmoney)).setText(format.format(Double.valueOf(wallet.frozen_money)).toString());
        ((TextView)findViewById(R.id.textview_totaltakeit)).setText(format.format(Double.valueOf(wallet.total_takeit)).toString());
    }

    /**
     * Fetches the wallet amounts and, on a state of 1 with a non-null "data" object, replaces
     * wallet and triggers a redraw. Every other outcome ends in a toast.
     */
    private void loadWalletInfo() {
        // The dialog is shown before the network check, so both branches below must close it.
        DrabenoAlertDialog.loadDialog(MyWalletActivity.this);
        RequestParams params = new RequestParams();
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.getWithAuth("api/takeit/index",
                    true, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // The dialog is closed first, so it goes away whatever the parsing
                            // below turns out to be.
                            MyWalletActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });

                            // Declared outside the try so the finally block can release it even
                            // when parsing throws.
                            Response r = null;
                            try {
                                r = new Response(new String(responseBody));
                                JSONObject js = r.getJSONObject();
                                final int state = js.getInt("state");
                                final String msg = js.getString("msg");
                                // Any state other than 1 is treated as an error, and the server's
                                // msg is shown.
                                if(state!=1){//如果state等于0有错误

                                    MyWalletActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast(msg);
                                        }
                                    });
                                }else{
                                    // A state of 1 with "data" absent or null falls through to the
                                    // toast below instead of updating the wallet.
                                    if(js.has("data") && !js.isNull("data")){
                                        JSONObject data = js.getJSONObject("data");//取数据

                                        // The whole object is replaced. The return below skips the
                                        // toast, but the finally block still releases r.
                                        wallet = new Wallet(data);

                                        // The redraw goes through the Handler rather than calling
                                        // refreshMoneyViews here, so the views are touched on the
                                        // main thread.
                                        refreshHandler.obtainMessage().sendToTarget();
                                        return;
                                    }
                                    MyWalletActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast(msg);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Reached on malformed JSON or a missing "state" or "msg" key. The
                                // generic error text is shown instead of the server message.
                                MyWalletActivity.this.Toast(DrabenoApplication
                                        .getContext().getString(R.string.error));
                            } finally {
                                // A failure while releasing is only printed, so it cannot change
                                // the outcome already shown.
                                try {
                                    if (r != null) {
                                        r.release();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            MyWalletActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    MyWalletActivity.this
                                            .Toast(DrabenoApplication.getContext()
                                                    .getString(R.string.error));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        } else {
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.notnetwork));
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. That is the main
     * thread here, since the field is set while the activity is being constructed.
     */
    final Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            refreshMoneyViews();
        }
    };

    /**
     * Fetches auth info and, on success, builds an Authinfo with a guaranteed CardDetail and opens
     * the withdrawal screen for a result. Errors and missing data end in a toast, and nothing is
     * opened.
     */
    final void loadAuthInfo(){
        DrabenoAlertDialog.loadDialog(MyWalletActivity.this);
        RequestParams params = new RequestParams();
        if(NetUtil.isNetworkAvailable()){
            HttpUtil.getWithAuth("api/user/authinfo", true, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    MyWalletActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            DrabenoAlertDialog.closeDialog();
                        }
                    });

                    Response r;
                    try {
                        r = new Response(new String(responseBody));
                        JSONObject js = r.getJSONObject();
                        final int state = js.getInt("state");
                        final String msg = js.getString("msg");
                        if (state != 1) {//如果state等于0有错误

                            MyWalletActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                     Toast(msg);
                                }
                            });
                        } else {
                            // With state 1 but no usable "data", the msg is shown and the method
                            // stops before any screen is opened.
                            if (!js.has("data") || js.isNull("data")){
                                MyWalletActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast(msg);
                                    }
                                });
                                return;
                            }
                            //Convert
                            JSONObject data = js.getJSONObject("data");//取数据
                            authInfo = new Authinfo(data);
                            // An absent or null "card_detail" gets an empty CardDetail, so the
                            // receiving screen never gets a null one from this path.
                            if(data.has("card_detail") && !data.isNull("card_detail")){
                                authInfo.card_detail = new CardDetail(data.getJSONObject("card_detail"));
                            }else{
                                authInfo.card_detail = new CardDetail();
                            }

                            //intent
                            Intent intent = new Intent(MyWalletActivity.this, CashWithdrawalActivity.class);
                            intent.putExtra("authinfo", authInfo);
                            // onActivityResult does not check this request code. It reacts only to
                            // RESULT_OK, which then reloads the wallet.
                            MyWalletActivity.this.startActivityForResult(intent, 274);
                        }
                    }catch (Exception e) {
                        // Any parse error or exception thrown while building the objects ends here
                        // with the generic error text, and the withdrawal screen is not started.
                        Toast(DrabenoApplication.getContext().getString(R.string.error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    MyWalletActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            DrabenoAlertDialog.closeDialog();
                            Toast(DrabenoApplication.getContext()
                                    .getString(R.string.error));
                        }
                    });
                }

                @Override
                public void onFinish() {
                }
            });
        }else{
            // Without a network the request is never sent, so the dialog opened above is closed
            // here.
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.notnetwork));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result refreshes the amounts. A cancel or back press leaves the shown
        // values as they are.
        if(resultCode == RESULT_OK){
            loadWalletInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);

        // Empty objects are needed before initViews, which formats the wallet fields immediately.
        wallet = new Wallet();
        authInfo = new Authinfo();
        authInfo.card_detail = new CardDetail();

        initViews();
        // Called after initViews so the refresh posted later finds its views already set up.
        loadWalletInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the QR layout background to fully opaque (255 of 255) each time the screen
        // becomes visible again.
        findViewById(R.id.bottom_qrcodeLayout).getBackground().setAlpha(255);
    }
}
