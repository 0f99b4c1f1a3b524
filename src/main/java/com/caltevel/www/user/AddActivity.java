/*
 * Shows the screen for adding a bank card: a titled bar with the right button hidden, and a back
 * button that closes the screen. Only the back click is handled.
 */
package com.caltevel.www.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;

public class AddActivity extends DrabenoActivity implements View.OnClickListener {
    private AddActivity activity = this;

    //返回按钮
    private Button backButton;

    private Button rightButton;

    private void initViews() {
        rightButton = (Button) activity.findViewById(R.id.btn_more);
        rightButton.setVisibility(View.GONE);

        backButton = (Button) activity.findViewById(R.id.btn_back);
        backButton.setBackgroundResource(R.drawable.btn_layout_bg_left);
        backButton.setOnClickListener(this);

        TextView text = (TextView) findViewById(R.id.title);
        text.setText(activity.getResources().getString(R.string.bindbank_add));

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        initViews();
    }
}
