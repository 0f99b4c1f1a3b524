/*
 * Shows the bank selection screen. Its right title-bar button is relabelled as an add button that
 * opens AddActivity, and its back button finishes the screen. Both buttons share this activity as
 * their click listener.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;

public class ChooseActivity extends DrabenoActivity implements View.OnClickListener {
    private ChooseActivity activity = this;

    //返回按钮
    private Button backButton;

    //添加按钮
    private Button addButton;

    private void initViews() {
        // The shared btn_more view from the title bar is reused here as the add button instead of
        // being hidden.
        addButton = (Button) activity.findViewById(R.id.btn_more);
        addButton.setText(activity.getResources().getString(R.string.bindbank_add));
        addButton.setOnClickListener(this);

        backButton = (Button) activity.findViewById(R.id.btn_back);
        backButton.setBackgroundResource(R.drawable.btn_layout_bg_left);
        backButton.setOnClickListener(this);

        TextView text = (TextView) findViewById(R.id.title);
        text.setText(activity.getResources().getString(R.string.choosebank_title));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more: { //添加
                // AddActivity is started without finishing this screen, so going back from it
                // returns here.
                activity.startActivity(new Intent(activity, AddActivity.class));
                break;
            }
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
        setContentView(R.layout.activity_choosebank);
        initViews();
    }
}
