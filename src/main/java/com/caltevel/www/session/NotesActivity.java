/*
 * Edits and saves the remark on one friend. onCreate fills the editor from the "notes" extra and
 * makes the right title button the save button. save posts the fid and the trimmed text. On
 * success the text is returned to the caller and the screen closes; on failure it stays open with
 * a toast.
 */
package com.caltevel.www.session;

import android.content.Intent;
import android.os.Bundle;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Sets the remark on a friend ("notes" = the current one, "fid" = the friend). Saved remarks come
 * back to the caller as the result's action ("" = remark cleared).
 */
public class NotesActivity extends DrabenoActivity {
	EditText notesEdit;
	/**
	 * Friend id from the "fid" extra, 0 when absent.
	 */
	long fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);
		fid = getIntent().getLongExtra("fid", 0);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.notes_title));
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		notesEdit = (EditText) findViewById(R.id.notes_edit);
		String notes = getIntent().getStringExtra("notes");
		// A missing extra starts the editor empty.
		notesEdit.setText(notes == null ? "" : notes);
		Button saveButton = (Button) findViewById(R.id.right_btn);
		saveButton.setText(getResources().getString(R.string.save));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before sending; an empty text is allowed and clears the remark.
				save(notesEdit.getText().toString().trim());
			}
		});
	}

	void save(final String notes) {
		// Without a network nothing is sent and no dialog is shown.
		if (!NetUtil.isNetworkAvailable()) {
			Toast(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("notes", notes);
		// Closed first in both callbacks, before any result handling.
		DrabenoAlertDialog.loadDialog(this);
		HttpUtil.postWithAuth("api/Friend/setNotes", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				DrabenoAlertDialog.closeDialog();
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					if (res.getInt("state") == 1) {
						// The remark rides as the Intent's action, for example "" when it was
						// cleared.
						setResult(RESULT_OK, new Intent(notes));
						finish();
					} else {
						// On a server refusal the screen stays open so the user can edit and
						// retry.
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
}
