/*
 * Opens a screen that tells the user how to enable auto-run. Its go button launches the system
 * security settings. Layout lookups and listeners are all set up directly in onCreate, and the
 * back button simply finishes the activity.
 */
package com.caltevel.www.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevel.www.R;

/**
 * Guides the user to turn on auto-run. It extends plain Activity, not DrabenoActivity, so none of
 * the base-class helpers are available.
 */
public class AutoRunRightActivity extends Activity {
    //返回按钮
    private Button backButton;

    private Button rightButton;
    /**
     * If no settings screen can handle the action, startActivity throws. The exception is caught
     * and printed, so the tap then does nothing and the app does not crash.
     */
    final void openSecuritySettings() {
        try {
            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorun);

        rightButton = (Button) findViewById(R.id.btn_more);
        rightButton.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setBackgroundResource(R.drawable.btn_layout_bg_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView text = (TextView) findViewById(R.id.title);
        text.setText(getText(R.string.rightstructset_title1));

        // The go button is looked up inline without a field because nothing else uses it.
        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSecuritySettings();
            }
        });


    }
}
