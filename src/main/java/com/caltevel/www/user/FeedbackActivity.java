/*
 * Screen that sends a typed feedback message to the server. onCreate inflates the layout and
 * initViews binds the header and submit button. Submit trims the text, rejects an empty result
 * with a toast, and otherwise posts it as "content" through SystemManager under a loading dialog.
 * Both callbacks close the dialog and toast the server's message.
 */
package com.caltevel.www.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.R;
import com.loopj.android.http.RequestParams;

public class FeedbackActivity extends DrabenoActivity implements
		OnClickListener {
	private Button backButton;
	private Button rightButton;
	private FeedbackActivity self = this;
	EditText contentEdit;
	private Button submitButton;

	/**
	 * 初始化项目组件
	 */
	private void initViews() {
		// Hidden so the shared title bar shows only the back button and the title on this screen.
		rightButton = (Button) self.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);// 设置右边按钮不可见
		// 初始化返回按钮
		backButton = (Button) self.findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.main_title_layout_title);
		titleView.setText(self.getResources().getString(
				R.string.feedback_title));

		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		submitButton = (Button) findViewById(R.id.feedback_submit_btn);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.feedback_submit_btn:
			submitFeedback();
			break;
		}
	}

	private void submitFeedback() {
		String strContent = contentEdit.getText().toString().trim();

		// The check runs after trim, so input of only spaces or newlines counts as empty and no
		// request is sent.
		if (strContent.equals("")) {
			this.Toast(DrabenoApplication.getContext().getString(
					R.string.feedback_error_empty));
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("content", strContent);

		DrabenoAlertDialog.loadDialog(this);
		SystemManager.getInstance().addFeedback(requestParams,
				new OnAsynUpdateListener() {
					@Override
					public void OnAsynRequestFail(String sError, String sErrorMsg) {
						DrabenoAlertDialog.closeDialog();
						Toast(sErrorMsg);
					}

					@Override
					public void OnUpdateDone(String sSuccessMsg) {
						DrabenoAlertDialog.closeDialog();
						// Only success clears the text, so after a failed send the typed message
						// stays in place for another try.
						contentEdit.setText("");
						Toast(sSuccessMsg);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, whose findViewById calls look up views in this layout.
		setContentView(R.layout.activity_feedback);
		initViews();
	}
}
