/*
 * Edits nickname and sex and saves them on the server first. onCreate fills the fields from the
 * signed-in user and wires the buttons, and save() checks the input and the network before posting
 * the change. Only an answer with state 1 reaches saved(), which updates the stored user,
 * broadcasts, sets the result and, in one case, opens the main screen. The field from decides both
 * the back button and that last step.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.FieldVal;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Edits the user's own data: nickname and sex (1 male, 2 female). "from" 0 is the "me" tab, 1 the
 * first sign-in (no back; a caller not waiting for a result is followed by the main screen, with
 * the notification extras it was given). Saved data is stored with the user, announced with
 * "user.info.update.action" (isDone) and returned to the caller (isDone). From here the user also
 * opens the merchant form (with the same "from") and the bought keywords.
 */
public class EditDataActivity extends DrabenoActivity {
	/**
	 * 0 or 1 from the "from" extra, defaulting to 0; it is also passed on to the merchant form.
	 */
	int from;
	EditText nicknameEdit;
	RadioButton maleRadio, femaleRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);
		from = getIntent().getIntExtra("from", 0);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.edit_data_title));
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setVisibility(from == 1 ? View.GONE : View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nicknameEdit = (EditText) findViewById(R.id.edit_data_nickname);
		maleRadio = (RadioButton) findViewById(R.id.edit_data_male);
		femaleRadio = (RadioButton) findViewById(R.id.edit_data_female);
		if (user != null) {
			String nickname = FieldVal.value(user.nickname);
			// A nickname stored as the text "null" is shown as an empty field, so the user does
			// not see that word as their name.
			nicknameEdit.setText(nickname.equals("null") ? "" : nickname);
			// A sex other than 1 or 2, such as 0, leaves both buttons unchecked.
			maleRadio.setChecked(user.sex == 1);
			femaleRadio.setChecked(user.sex == 2);
		}
		findViewById(R.id.btn_chengweishangjia).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditDataActivity.this, BecomeShangjiaActivity.class).putExtra("from", from));
			}
		});
		findViewById(R.id.tv_goumaijilu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditDataActivity.this, KeywordHistoryActivity.class));
			}
		});
		Button saveButton = (Button) findViewById(R.id.right_btn);
		saveButton.setText(getResources().getString(R.string.save));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		final String nickname = nicknameEdit.getText().toString().trim();
		// The nickname is already trimmed, so one made only of spaces is refused as empty.
		if (nickname.equals("")) {
			Toast(getResources().getString(R.string.edit_data_error_nickname));
			return;
		}
		// With neither button checked, sex 0 is sent, and saved() stores that 0 too.
		final int sex = maleRadio.isChecked() ? 1 : femaleRadio.isChecked() ? 2 : 0;
		if (!NetUtil.isNetworkAvailable()) {
			Toast(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		params.put("sex", sex);
		DrabenoAlertDialog.loadDialog(this);
		HttpUtil.postWithAuth("api/user/editinfo", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				DrabenoAlertDialog.closeDialog();
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					// Only state 1 counts as saved; any other state shows the server's msg and
					// keeps the screen open for another try.
					if (res.getInt("state") == 1) {
						saved(nickname, sex);
					} else {
						Toast(res.getString("msg"));
					}
				} catch (Exception e) {
					Toast(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
					r.release();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				DrabenoAlertDialog.closeDialog();
				Toast(DrabenoApplication.getContext().getString(R.string.err_connect));
			}
		});
	}

	void saved(String nickname, int sex) {
		// The local user changes only after the server has accepted the change, and is then
		// written through DrabenoDBHelper.
		if (user != null) {
			user.nickname = nickname;
			user.sex = sex;
			new DrabenoDBHelper<User>(User.class).save(user);
		}
		sendBroadcast(new Intent("user.info.update.action").putExtra("isDone", true));
		Intent result = new Intent();
		result.putExtra("isDone", true);
		setResult(RESULT_OK, result);
		if (from == 1 && getCallingActivity() == null) {
			// Started after sign-in without waiting for a result: the main screen comes next.
			Intent intent = new Intent(this, ZhuyeActivity.class);
			// Notification extras are forwarded only when flag is "notification", so the main
			// screen gets the same title, description, key_type and key_value this screen was
			// started with.
			if ("notification".equals(getIntent().getStringExtra("flag"))) {
				intent.putExtra("flag", "notification");
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("description", getIntent().getStringExtra("description"));
				intent.putExtra("key_type", getIntent().getStringExtra("key_type"));
				intent.putExtra("key_value", getIntent().getStringExtra("key_value"));
			}
			// isFirstLoging is cleared in the system preferences only on this path; commit writes
			// it synchronously, before the main screen starts.
			DrabenoApplication.systemSp.edit().putBoolean("isFirstLoging", false).commit();
			// If a main screen is already in the task, the activities above it are closed and it
			// is brought back instead of another one being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}
