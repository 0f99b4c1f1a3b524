/*
 * Publishes a nearby message. onCreate reads the PubRange passed in, shows its title and wires the
 * send button to publish. publish trims the text, refuses empty input, then sends the content, the
 * range and the location saved in systemSp to NearManager. The loading dialog stays open until one
 * of the two callbacks closes it. Success reports RESULT_OK to the caller and finishes; failure
 * keeps the screen and the typed text so the user can retry.
 */
package com.caltevel.www.user.post;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.NearManager;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.PubRange;
import com.loopj.android.http.RequestParams;

/**
 * Publishes a nearby message within the range the caller chose ("pubRange"), at the user's last
 * known place (prefs long, lat, city). A published message closes the screen with RESULT_OK.
 */
public class PostMsg extends DrabenoActivity {
	PubRange pubRange;
	EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_msg);
		pubRange = (PubRange) getIntent().getSerializableExtra("pubRange");
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.post_msg_title));
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.post_msg_range_text)).setText(
				pubRange == null ? "" : FieldVal.value(pubRange.rangetitle));
		contentEdit = (EditText) findViewById(R.id.post_msg_content_edit);
		Button sendButton = (Button) findViewById(R.id.right_btn);
		sendButton.setText(getResources().getString(R.string.post_msg_send));
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	void publish() {
		String content = contentEdit.getText().toString().trim();
		// After trim, input of only spaces counts as empty and nothing is sent.
		if (content.equals("")) {
			Toast(getResources().getString(R.string.post_msg_error_empty));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("range", pubRange == null ? 0 : pubRange.range);
		// Coordinates and city are sent as the stored strings; when none were saved, the keys are
		// still sent with empty strings.
		params.put("long", DrabenoApplication.systemSp.getString("long", ""));
		params.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
		params.put("address", DrabenoApplication.systemSp.getString("city", ""));
		DrabenoAlertDialog.loadDialog(this);
		NearManager.getInstance().publishNearMsg(params, new DrabenoManager_I.OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				DrabenoAlertDialog.closeDialog();
				Toast(getResources().getString(R.string.post_msg_done));
				// Set before finish so the caller's onActivityResult receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
			}
		});
	}
}
