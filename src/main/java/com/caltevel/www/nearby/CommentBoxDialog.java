/*
 * Bottom-sheet comment box: the constructor inflates the layout and wires the send button,
 * showDialog applies the hint and window placement each time it opens, and sendComment checks the
 * text, posts it with authentication and reports the outcome. The sending flag ties a click to its
 * asynchronous reply and is cleared in both callbacks. Callers set msgId, toUid and hint before
 * showDialog.
 */
package com.caltevel.www.nearby;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearMsg;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reply box at the bottom of the screen for a nearby post: msgId is the post commented on, toUid
 * the user the reply is addressed to, hint the text shown in the empty input. Sending posts the
 * comment; once the server accepts it the box closes and the listener gets the stored comment.
 */
public class CommentBoxDialog extends Dialog {

	/** the post the comment belongs to */
	public long msgId;
	/** the user the comment replies to */
	public long toUid;
	public String hint = "";
	public NearMsg nearMsg;

	private final Context context;
	private EditText contentEdit;
	private Button sendButton;
	private CommentListener commentListener;
	/**
	 * True from the moment a post starts until either callback runs.
	 */
	private boolean sending = false;

	public interface CommentListener {
		/** Called with the comment as the server stored it. */
		void onComment(JSONObject object);
	}

	public CommentBoxDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.dialog_comment_box);
		contentEdit = (EditText) findViewById(R.id.comment_edit);
		sendButton = (Button) findViewById(R.id.comment_send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		setCanceledOnTouchOutside(true);
	}

	public void setCommentListener(CommentListener listener) {
		this.commentListener = listener;
	}

	/** Shows the box at the bottom of the screen with the hint and the keyboard up. */
	public void showDialog() {
		// Hint and window settings are applied on every show, so a hint changed between openings
		// takes effect.
		contentEdit.setHint(hint);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		show();
		contentEdit.requestFocus();
	}

	private void sendComment() {
		// The trimmed text is both checked and sent, so a comment of only spaces is rejected.
		final String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// This check comes before the flag is set, so a failed check leaves the box ready for
		// another try.
		if (!NetUtil.isNetworkAvailable()) {
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// One request at a time, so a double tap does not post the comment twice.
		if (sending)
			return;
		sending = true;
		RequestParams params = new RequestParams();
		// Ids go as strings; an unset toUid is sent as 0.
		params.put("id", String.valueOf(msgId));
		params.put("to_uid", String.valueOf(toUid));
		params.put("content", content);
		HttpUtil.postWithAuth("api/Nearby/commentNearBy", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Cleared before parsing, so a malformed reply still lets the user send again.
				sending = false;
				try {
					JSONObject result = new Response(new String(responseBody)).getJSONObject();
					// Only state 1 counts as accepted; the text is cleared and the box closed
					// before the listener runs.
					if (result.getInt("state") == 1) {
						contentEdit.setText("");
						dismiss();
						if (commentListener != null) {
							JSONObject data = result.optJSONObject("data");
							// A reply without data still calls the listener, with an empty object.
							commentListener.onComment(data != null ? data : new JSONObject());
						}
					} else {
						// Any other state shows the server's msg; a missing state or msg throws
						// into the generic failure toast below.
						Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "啊唔,访问数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network and HTTP failures also clear the flag and show the generic failure
				// toast.
				sending = false;
				Toast.makeText(context, "啊唔,访问数据失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
