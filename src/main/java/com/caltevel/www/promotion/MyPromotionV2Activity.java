/*
 * Shows a user's promotion totals, a people count and five income amounts, and lets them open
 * income details or start an exchange. onCreate makes an empty Promotion so the zero placeholders
 * and click handlers have data, then loadPromotion requests api/spread/index. On state 1 with
 * data, the callback replaces promotion and posts to handler, which runs updateViews on the main
 * thread and enables the exchange button. Every failure path of a request that was sent shows a
 * toast and disables the button. Any result from an activity started for a result triggers a
 * reload, and the title bar background is transparent from onStart until onStop.
 */
package com.caltevel.www.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.Promotion;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyPromotionV2Activity extends DrabenoActivity {
    private Button backButton;
    private Button hiddenButton;
    /**
     * Kept across clicks so the prompt from an earlier click can be dismissed before a new one is
     * built.
     */
    YMDialog2 loginDialog = null;
    /**
     * Package-visible so ExchangeResponseHandler can disable it; only updateViews enables it.
     */
    Button exchangeButton;
    
    /**
     * Replaced as a whole by each successful load; the click handlers read its fields when
     * clicked, so they pass the values that are current at that moment.
     */
    Promotion promotion;

    /**
     * Every lookup uses findViewById, so this must run after setContentView, and before
     * loadPromotion so that updateViews finds exchangeButton assigned.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.titlebar_left_b);
        backButton.setBackgroundResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final TextView title = (TextView) findViewById(R.id.titlebar_title_tv);
        title.setText(getResources().getString(R.string.promotion_title));
        
        hiddenButton = (Button) findViewById(R.id.titlebar_right_b);
        hiddenButton.setVisibility(View.GONE);
        final View right2Button = findViewById(R.id.titlebar_right2_b);
        right2Button.setVisibility(View.GONE);
        
        TextView text1 = (TextView) findViewById(R.id.person_count);
        // Placeholder count shown until updateViews writes the loaded value.
        final Long l = 0L;
        text1.setText(l.toString());
        
        // The pattern "0" prints whole numbers only, and DecimalFormat rounds half-even by
        // default, so 12.5 shows as 12 and 13.5 shows as 14.
        final DecimalFormat df = new DecimalFormat("0");
        
        TextView text2 = (TextView) findViewById(R.id.total_can_get);
        text2.setText(df.format(0.0).toString());
        
        TextView text3 = (TextView) findViewById(R.id.total_promotion_get);
        text3.setText(df.format(0.0).toString());
        
        TextView text4 = (TextView) findViewById(R.id.total_person_get);
        text4.setText(df.format(0.0).toString());
        
        TextView text5 = (TextView) findViewById(R.id.total_business_get);
        text5.setText(df.format(0.0).toString());
        
        TextView text6 = (TextView) findViewById(R.id.total_service_get);
        text6.setText(df.format(0.0).toString());
        
        // This tile and the next both open PromotionIncomeV2Activity and pass spread_money as
        // 'totalIncome'.
        findViewById(R.id.total_can_get_stub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPromotionV2Activity.this, PromotionIncomeV2Activity.class);
                intent.putExtra("totalIncome", promotion.spread_money);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.total_promotion_stub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPromotionV2Activity.this, PromotionIncomeV2Activity.class);
                intent.putExtra("totalIncome", promotion.spread_money);
                startActivity(intent);
            }
        });
        
        // The three IncomeV2Activity tiles differ only in 'type' (0, 1, 2) and the income field
        // passed with it: personal, business or service.
        findViewById(R.id.total_person_stub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPromotionV2Activity.this, IncomeV2Activity.class);
                intent.putExtra("type", 0);
                intent.putExtra("totalIncome", promotion.personal_income);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.total_business_stub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPromotionV2Activity.this, IncomeV2Activity.class);
                intent.putExtra("type", 1);
                intent.putExtra("totalIncome", promotion.business_income);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.total_service_stub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPromotionV2Activity.this, IncomeV2Activity.class);
                intent.putExtra("type", 2);
                intent.putExtra("totalIncome", promotion.service_income);
                startActivity(intent);
            }
        });
        
        exchangeButton = (Button) findViewById(R.id.exchange_button);
        
        // Disabled until updateViews runs, so an exchange cannot start before the totals have
        // loaded.
        exchangeButton.setEnabled(false);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user is looked up on each click rather than cached, so a later login
                // or logout is picked up.
                final User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                if (user == null) {
                    // Dismiss the prompt from an earlier click so that only the newest one is held
                    // in loginDialog.
                    if (loginDialog != null) {
                        loginDialog.dismissDialog();
                    }
                    // The builder sets the title, the no-login message and a confirm label that
                    // reads as login.
                    loginDialog = new YMDialog2(MyPromotionV2Activity.this)
                            .setTitle(getResources().getString(R.string.to_exchange_deal_title))
                            .setMessage(getResources().getString(R.string.no_login_desc))
                            .setConfirmText(getResources().getString(R.string.login))
                            .setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // Confirming dismisses the prompt and then calls exitApp.
                                    loginDialog.dismissDialog();
                                    exitApp();
                                }
                            });
                } else {
                    // With a user, WebPageV2Activity gets the exchange service URL under 'url' and
                    // a serializable MapEntity under 'map' that holds uid and oauth_token.
                    final Intent intent = new Intent(MyPromotionV2Activity.this, WebPageV2Activity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("exchange")));
                    final MapEntity entity = new MapEntity();
                    final Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", user.id);
                    map.put("oauth_token", user.access_token);
                    entity.setMap(map);
                    bundle.putSerializable("map", entity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    // Refreshes the views once the promotion data has been loaded
    final Handler handler = new Handler() {
        // Handler() binds to the looper of the thread that built the activity, so this runs on the
        // main thread and may touch views; the message's content is ignored.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            updateViews();
        }
    };
    
    /**
     * Writes every promotion field into its TextView with the same "0" pattern as the
     * placeholders, so a personal_income of 12.7 shows as 13. It then enables exchange, which
     * marks the data as loaded.
     */
    final void updateViews() {
        TextView text1 = (TextView) findViewById(R.id.person_count);
        text1.setText(Long.valueOf(promotion.people).toString());
        
        final DecimalFormat df = new DecimalFormat("0");
        
        TextView text2 = (TextView) findViewById(R.id.total_can_get);
        text2.setText(df.format(promotion.money).toString());
        
        TextView text3 = (TextView) findViewById(R.id.total_promotion_get);
        text3.setText(df.format(promotion.spread_money).toString());
        
        TextView text4 = (TextView) findViewById(R.id.total_person_get);
        text4.setText(df.format(promotion.personal_income).toString());
        
        TextView text5 = (TextView) findViewById(R.id.total_business_get);
        text5.setText(df.format(promotion.business_income).toString());
        
        TextView text6 = (TextView) findViewById(R.id.total_service_get);
        text6.setText(df.format(promotion.service_income).toString());
        
        exchangeButton.setEnabled(true);
    }
    
    /**
     * Called from onCreate and from onActivityResult. Each call sends a fresh request and replaces
     * promotion only when state is 1 and 'data' is present and non-null.
     */
    private void loadPromotion() {
        // The loading dialog opens before the network check. When no network is available the
        // method closes this dialog and shows a toast.
        DrabenoAlertDialog.loadDialog(this);
        RequestParams rp = new RequestParams();
        
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.getWithAuth("api/spread/index", true, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                }
                
                @Override
                public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                        final Throwable error) {
                    // Posted to the UI thread because it touches the dialog and the button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DrabenoAlertDialog.closeDialog();
                            Toast(DrabenoApplication.getContext().getString(R.string.app_neterror));
                            exchangeButton.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    // The dialog is closed for every success outcome before the body is parsed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DrabenoAlertDialog.closeDialog();
                        }
                    });
                    
                    Response r = null;
                    try {
                        try {
                            // If the body cannot be parsed the method returns early; r stays null,
                            // so the finally block releases nothing.
                            r = new Response(new String(responseBody));
                        } catch (final Exception e1) {
                            Toast(DrabenoApplication.getContext().getString(R.string.app_neterror));
                            exchangeButton.setEnabled(false);
                            return;
                        }
                        
                        final JSONObject jo = r.getJSONObject();
                        
                        final int state = jo.getInt("state");
                        // 'msg' is read before state is checked, so a missing key sends even a
                        // state-1 reply to the catch below.
                        final String msg = jo.getString("msg");
                        
                        if (state == 1) {
                            if (jo.has("data") && !jo.isNull("data")) {
                                final JSONObject datajo = jo.getJSONObject("data");
                                
                                // Assigned in the callback; the handler message hands the view
                                // refresh to the main thread.
                                promotion = new Promotion(datajo);
                                
                                // Queues an empty message to handler, which calls updateViews.
                                handler.obtainMessage().sendToTarget();
                            } else {
                                // A state-1 reply without usable data is handled like a failure:
                                // show the server message and keep exchange disabled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast(msg);
                                        exchangeButton.setEnabled(false);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast(msg);
                                    exchangeButton.setEnabled(false);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Any JSON read error ends here with the generic network-error toast.
                        Toast(DrabenoApplication.getContext().getString(R.string.app_neterror));
                        exchangeButton.setEnabled(false);
                    } finally {
                        if (r != null) {
                            try {
                                // Release failures are only printed, so they cannot mask the
                                // outcome already shown.
                                r.release();
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // No request is sent, and the exchange button keeps whatever state it already had.
            DrabenoAlertDialog.closeDialog();
            Toast(DrabenoApplication.getContext().getString(R.string.app_nonetwork));
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any request or result code, including the return from MyWalletActivity,
        // which ExchangeResponseHandler starts with code 1.
        loadPromotion();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_info);

        // Created before initViews and loadPromotion so a click before the first load never reads
        // a null promotion.
        promotion = new Promotion();
        
        initViews();
        
        loadPromotion();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // The title bar background is fully transparent while the activity is started.
        findViewById(R.id.titlebar_layout).getBackground().setAlpha(0);
    }
    
    @Override
    protected void onStop() {
        // Restored to fully opaque (255) before super.onStop, undoing the change made in onStart.
        findViewById(R.id.titlebar_layout).getBackground().setAlpha(255);
        
        super.onStop();
    }
}
