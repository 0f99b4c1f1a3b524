/*
 * Lets a user enter an amount and request a cash withdrawal to the bank card described by the
 * Authinfo passed in the launching intent. onCreate reads that Authinfo, initViews draws the card
 * row from it, and loadBankCards then asks the server for the current card, passing the parsed
 * CardDetail through the handler to showCardDetail on the main thread. Tapping the apply button
 * runs checkAndWithdraw, which either submits the amount through submitWithdraw or opens the
 * auth-info or add-card screen, depending on four status flags. Any child screen returning
 * RESULT_OK, or the result screen returning at all, closes this screen with RESULT_OK.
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
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.YMDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Both initViews and showCardDetail write the card row from authInfo.card_detail, so authInfo must
 * be set before either of them runs.
 */
public class CashWithdrawalActivity extends DrabenoActivity {
    private Button backButton;
    private Button actionButton;
    private EditText amountInput;

    private View bankCardLayout;
    private TextView bankNameText;
    private TextView cardTypeText;
    private TextView cardNoText;

    /**
     * Set from the "authinfo" extra in onCreate; every method here reads it and its card_detail
     * with no null check, so the launching intent must supply both.
     */
    private Authinfo authInfo;

    /**
     * Wires the title bar and the apply button and fills the card row from the card that came with
     * the intent, so a card can show before loadBankCards replies.
     */
    private void initViews(){
        actionButton = (Button) findViewById(R.id.title_right_Action_Btn);
        // Only the back button of the shared title bar is used on this screen.
        actionButton.setVisibility(Button.GONE);
        backButton = (Button) findViewById(R.id.title_left_Back_Btn);
        backButton.setBackgroundResource(R.drawable.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CashWithdrawalActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.title_Text)).setText(getResources().getString(R.string.withdraw));

        bankCardLayout = findViewById(R.id.bankcard_layout);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        cardTypeText = (TextView) findViewById(R.id.card_type);
        cardNoText = (TextView) findViewById(R.id.card_no);

        // The arrow in the card row is hidden on this screen.
        findViewById(R.id.bankcard_arrow).setVisibility(View.GONE);

        // The row is shown only for a verified card (bankcard_status 1) whose number has at least
        // four characters, because the mask below takes the first four.
        if(authInfo.bankcard_status != 1
                || FieldVal.value(authInfo.card_detail.card_no).length() < 4) {
            bankCardLayout.setVisibility(View.GONE);
        }
        else {
            bankCardLayout.setVisibility(View.VISIBLE);

            bankNameText.setText(FieldVal.value(authInfo.card_detail.bank_name));

            // card_type 2 is labelled as a credit card and 1 as a deposit card; any other value
            // leaves the label blank.
            if (2 == authInfo.card_detail.card_type) {
                cardTypeText.setText(getResources().getString(R.string.credit_card));
            }
            else if (1 == authInfo.card_detail.card_type) {
                cardTypeText.setText(getResources().getString(R.string.deposit_card));
            }
            else {
                cardTypeText.setText("");
            }

            // The number is shown as its first four and last three characters around fifteen
            // asterisks, whatever its length, e.g. "6222021234567890123" becomes
            // "6222***************123".
            String firstPart = FieldVal.value(authInfo.card_detail.card_no).substring(0, 4);
            String secondPart = FieldVal.value(authInfo.card_detail.card_no).substring(authInfo.card_detail.card_no.length() - 3, authInfo.card_detail.card_no.length());
            cardNoText.setText(firstPart + "***************" + secondPart);
        }

        amountInput = (EditText) findViewById(R.id.withdrawal_amount_input);

        // 申请提现
        findViewById(R.id.btn_apply_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndWithdraw();
            }
        });
    }
    
    /**
     * Posts the amount and card id to api/takeit/submit behind a loading dialog; on state 1 it
     * opens WithdrawResultActivity, otherwise it shows the server's msg.
     */
    private void submitWithdraw(double money, String bankId){
        // Copied into a final local so the anonymous handler can pass the amount on to the result
        // screen.
        final double moneyNum = money;

        RequestParams params=new RequestParams();
        params.put("money",money);
        params.put("bank_id", bankId);

        // The dialog opens before the network check, so the offline branch at the end has to close
        // it too.
        DrabenoAlertDialog.loadDialog(this);

        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.postWithAuth("api/takeit/submit", true,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] errorResponse, Throwable e) {
                            // The HTTP callbacks post their dialog and toast work to the UI thread
                            // through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast(DrabenoApplication
                                            .getContext().getString(
                                                    R.string.net_error));
                                }
                            });

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] res) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }

                            });

                            // fjr stays null if building the Response throws, and the finally
                            // block tests that before calling release.
                            Response fjr = null;
                            try {
                                fjr = new Response(
                                        new String(res));
                                try {
                                    JSONObject datas = fjr.getJSONObject();
                                    final int state = datas.getInt("state");
                                    final String msg = datas
                                            .getString("msg");
                                    // Only state 1 counts as success; any other state shows the
                                    // msg text sent by the server.
                                    if (state == 1) {
                                        // 跳转至提现结果
                                        Intent intent = new Intent(CashWithdrawalActivity.this, WithdrawResultActivity.class);
                                        intent.putExtra("money", moneyNum);

                                        // Request code 53 is the one onActivityResult treats as a
                                        // return from the result screen, whatever its result code.
                                        startActivityForResult(intent, 53);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast(msg);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    Toast(DrabenoApplication
                                            .getContext().getString(R.string.net_error));
                                }

                            } catch (Exception e) {
                                Toast(DrabenoApplication
                                        .getContext().getString(R.string.net_error));
                            } finally {
                                if (fjr != null) {
                                    try {
                                        fjr.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });

        } else {
            // Without a network the request is never sent, so the dialog opened above is closed
            // here.
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.net));
        }
    }

    /**
     * Invoked by the handler with the card from loadBankCards; it replaces authInfo.card_detail,
     * even with an empty CardDetail, so a later checkAndWithdraw checks and submits this card
     * rather than the one from the intent.
     */
    final void showCardDetail(CardDetail cardDetail) {
        authInfo.card_detail = cardDetail;
        // As in initViews, a card number shorter than the mask also hides the row here, because
        // the server may report no card at all.
        if(authInfo.bankcard_status != 1
                || FieldVal.value(authInfo.card_detail.card_no).length() < 4) {
            bankCardLayout.setVisibility(View.GONE);
        }
        else {
            bankCardLayout.setVisibility(View.VISIBLE);

            bankNameText.setText(FieldVal.value(authInfo.card_detail.bank_name));

            if (2 == authInfo.card_detail.card_type) {
                cardTypeText.setText(getResources().getString(R.string.credit_card));
            }
            else if (1 == authInfo.card_detail.card_type) {
                cardTypeText.setText(getResources().getString(R.string.deposit_card));
            }
            else {
                cardTypeText.setText("");
            }

            // Same fifteen-asterisk mask as in initViews, e.g. "1234567" becomes
            // "1234***************567".
            String firstPart = authInfo.card_detail.card_no.substring(0, 4);
            String secondPart = authInfo.card_detail.card_no.substring(authInfo.card_detail.card_no.length() - 3, authInfo.card_detail.card_no.length());
            cardNoText.setText(firstPart + "***************" + secondPart);
        }
    }

    /**
     * Reads the amount and picks the next step from the status, phone_status, idcard_status and
     * bankcard_status flags: submit, prompt for authentication, add a card, or open the auth-info
     * screen.
     */
    final void checkAndWithdraw() {
        String amountStr = amountInput.getText().toString().trim();

        // All four flags at 1 means the account is verified and has a bound card, so the amount
        // can go straight to the server.
        if(authInfo.status == 1
                && authInfo.phone_status == 1
                && authInfo.idcard_status == 1
                && authInfo.bankcard_status == 1) {
            // 校验提现金额数据格式
            if(TextUtils.isEmpty(amountStr)) {
                Toast(getResources().getString(R.string.err_invalid_withdraw_amount));
            }
            else {
                double amountValue = 0.0;
                try {
                    // Double.valueOf accepts text such as "100" or "12.5"; text such as "12a"
                    // throws, which shows the invalid-amount toast and ends the attempt.
                    amountValue = Double.valueOf(amountStr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Toast(getResources().getString(R.string.err_invalid_withdraw_amount));
                    return;
                }

                // Catches the case where loadBankCards installed an empty CardDetail because the
                // server returned null data.
                if(TextUtils.isEmpty(FieldVal.value(authInfo.card_detail.card_no))) {
                    Toast(getResources().getString(R.string.bank_card_no_empty));
                }
                else {
                    // 调用API
                    submitWithdraw(amountValue, new Long(authInfo.card_detail.id).toString());
                }
            }
        }
        else if(authInfo.phone_status != 1 || authInfo.idcard_status != 1) {
        // 未进行手机和实名认证
            final YMDialog dialog = new YMDialog(CashWithdrawalActivity.this);
            dialog.setContent(getResources().getString(R.string.no_auth_info_please_auth)) // 未认证
                    .setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.close();
                            // 跳转至认证信息界面
                            Intent authintent = new Intent(CashWithdrawalActivity.this, AuthInfoActivity.class);
                            // The withdraw flag goes to the auth screen, and request 52 brings its
                            // outcome back to onActivityResult.
                            authintent.putExtra("withdraw", true);
                            startActivityForResult(authintent, 52);
                        }
                    }).setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.close();
                }
            });
        }
        else {
        // 已通过手机和实名认证
            if(authInfo.bankcard_status != 1) {
                // The amount is validated before sending the user to add a card, so the parsed
                // value can travel with them.
                if (TextUtils.isEmpty(amountStr)) {
                    Toast(getResources().getString(R.string.err_invalid_withdraw_amount));
                } else {
                    double amountValue = 0.0;
                    try {
                        amountValue = Double.valueOf(amountStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast(getResources().getString(R.string.err_invalid_withdraw_amount));
                        return;
                    }
                    // The add-card screen gets the amount, the withdraw flag and the ID-card
                    // details under "real_name", and reports back under request 51.
                    Intent intent = new Intent(CashWithdrawalActivity.this, AddBankCardActivity.class);
                    intent.putExtra("money", amountValue);
                    intent.putExtra("withdraw", true);
                    intent.putExtra("real_name", authInfo.idcard_detail);

                    startActivityForResult(intent, 51);
                }
            }
            else {
                // 跳转至认证信息界面
                Intent authintent = new Intent(CashWithdrawalActivity.this, AuthInfoActivity.class);
                authintent.putExtra("withdraw", true);
                startActivityForResult(authintent, 52);
            }
        }
    }

    /**
     * Fetches the user's card from api/bankcard/getlist with no parameters and hands the result to
     * showCardDetail through the handler.
     */
    private void loadBankCards() {
        DrabenoAlertDialog.loadDialog(this);
        RequestParams params = new RequestParams();
        if (NetUtil.isNetworkAvailable()) {

            HttpUtil.postWithAuth("api/bankcard/getlist", true,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] errorResponse, Throwable e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast(DrabenoApplication
                                            .getContext().getString(
                                                    R.string.net_error));
                                }
                            });

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] res) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }

                            });

                            Response fjr = null;
                            try {
                                fjr = new Response(
                                        new String(res));
                                try {
                                    JSONObject datas = fjr.getJSONObject();
                                    final int state = datas.getInt("state");
                                    final String msg = datas
                                            .getString("msg");
                                    if (state == 1) {

                                        // On success, a "data" key holding null is turned into an
                                        // empty CardDetail, so the row is hidden and
                                        // checkAndWithdraw later reports a missing card number.
                                        if(datas.has("data")) {
                                            CardDetail card = null;
                                            if(datas.isNull("data")) {
                                                card = new CardDetail();
                                            }
                                            else {
                                                // 解析银行卡数据
                                                JSONObject jsonObj = datas.getJSONObject("data");

                                                card = new CardDetail(jsonObj);
                                            }

                                            // Sent through the handler so that showCardDetail
                                            // changes views on the main thread; the what value
                                            // must match Message_SetBankCard in handleMessage.
                                            Message message = handler.obtainMessage(Message_SetBankCard);
                                            message.obj = card;
                                            message.sendToTarget();
                                        }
                                        else {
                                            // State 1 without a "data" key shows the server's msg,
                                            // and the card row is left as it was.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast(msg);
                                                }
                                            });

                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast(msg);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    Toast(DrabenoApplication
                                            .getContext().getString(R.string.net_error));
                                }

                            } catch (Exception e) {
                                Toast(DrabenoApplication
                                        .getContext().getString(R.string.net_error));
                            } finally {
                                if (fjr != null) {
                                    try {
                                        fjr.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });

        } else {
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.net));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK ends this screen and reports RESULT_OK to its
        // own caller.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // Coming back from the result screen (request 53) always ends this screen with RESULT_OK,
        // even if the result screen was backed out of.
        if(requestCode == 53) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal);

        // Has to come before initViews, which reads authInfo at once.
        authInfo = (Authinfo) getIntent().getSerializableExtra("authinfo");

        initViews();

        // Runs after initViews because its reply writes to the card views that initViews looks up.
        loadBankCards();
    }

    /**
     * The what code that ties the message sent in loadBankCards to the case in handleMessage.
     */
    private static final int Message_SetBankCard = 54;

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the activity, which is the main thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Message_SetBankCard:
                    // msg.obj is never null here, because loadBankCards always sets a CardDetail,
                    // empty or parsed, before sending.
                    CardDetail card = (CardDetail)msg.obj;

                    showCardDetail(card);

                    break;
            }
        }
    };
}
