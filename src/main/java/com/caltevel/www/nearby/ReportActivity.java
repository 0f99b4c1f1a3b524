/*
 * Lets a user report a piece of content by picking one of six reasons, or typing one under the
 * last option, and posting it to the server. onCreate reads the feed id, nearby id and reported
 * content from the intent, then initViews binds the views and routes the option rows and submit
 * button to onClick. Choosing an option stores its fixed reason text, or clears it for the typed
 * case, and submitReport sends that reason with the ids and content, closing the screen only when
 * the server answers with state 1.
 */
package com.caltevel.www.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 举报页面Activity
 */
public class ReportActivity extends DrabenoActivity implements View.OnClickListener {

	private Button backButton;
	
	// 6个选项的图标
	private ImageView pornIcon, // 色情低俗
	adIcon, // 广告骚扰
	politicsIcon, // 政治敏感
	fraudIcon, // 欺诈骗钱
	illegalIcon, // 违法（暴力恐怖、违禁品等）
	otherIcon; // 其他
	private ImageView icons[]; // 按顺序存放上面6个图标
	// 6个选项点击之后的监听区域
	private LinearLayout pornLayout,
	adLayout,
	politicsLayout,
	fraudLayout,
	illegalLayout,
	otherLayout;
	
	private EditText descriptionInput;
	private Button submitButton;
	/**
	 * Null means no fixed option is chosen, which makes submitReport read the typed description
	 * instead.
	 */
	private String reason; // 保存用户的输入
	/**
	 * Ids and content arrive as intent extras; missing ids are -1, missing content is null, and
	 * all three are sent unchanged with the report.
	 */
	private long feedId;
	private long nearbyId;
	private String reportedContent;

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		
		findViewById(R.id.rightbtn).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.leftBtn);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView)this.findViewById(R.id.topbar_title);
		title.setText("举报");
		
		pornIcon = (ImageView) findViewById(R.id.iv_pornogra);
		adIcon = (ImageView) findViewById(R.id.iv_enable);
		politicsIcon = (ImageView) findViewById(R.id.iv_politic);
		fraudIcon = (ImageView) findViewById(R.id.iv_fraud);
		illegalIcon = (ImageView) findViewById(R.id.iv_illegal);
		otherIcon = (ImageView) findViewById(R.id.iv_other);
		// Same order as the option rows, so clearOptions can reset every tick in one loop.
		icons = new ImageView[]{ pornIcon ,adIcon ,politicsIcon ,fraudIcon ,illegalIcon ,otherIcon };
		
		pornLayout = (LinearLayout) findViewById(R.id.ll_pornogra);
		pornLayout.setOnClickListener(this);
		adLayout = (LinearLayout) findViewById(R.id.ll_enable);
		adLayout.setOnClickListener(this);
		politicsLayout = (LinearLayout) findViewById(R.id.ll_politic);
		politicsLayout.setOnClickListener(this);
		fraudLayout = (LinearLayout) findViewById(R.id.ll_fraud);
		fraudLayout.setOnClickListener(this);
		illegalLayout = (LinearLayout) findViewById(R.id.ll_illegal);
		illegalLayout.setOnClickListener(this);
		otherLayout = (LinearLayout) findViewById(R.id.ll_other);
		otherLayout.setOnClickListener(this);
		
		descriptionInput = (EditText) findViewById(R.id.et_input_description);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
	}
	
	/**
	 * 向服务器提交举报
	 */
	private void submitReport() {
		if (NetUtil.isNetworkAvailable()) { // 有网络
			RequestParams params = new RequestParams();
			
			// Reason is empty both after choosing the last option and when no option was picked at
			// all, so in either case the trimmed description text becomes the reason.
			if(TextUtils.isEmpty(reason)) { // 若是其他
				reason = descriptionInput.getText().toString().trim();
				if(reason.length() > 150) {	// 若描述超过最大字数，提示用户
					// Cleared again so the next submit re-reads the edited text instead of reusing
					// the rejected one.
					reason = null;
					Toast("最多只能输入150字哦~");
					return;
				}
				// Whitespace-only input trims to empty and is rejected here.
				if(TextUtils.isEmpty(reason)) {
					Toast("请输入举报原因！");
					return;
				}
			}
			
			// 搜集信息，准备上报
			params.put("cause", reason);		// 选择的原因
			params.put("fid", feedId); 			// FeedId
			params.put("nid", nearbyId);		// nearby_id.
			params.put("content", reportedContent); // 被举报的内容
			
			// 进行上报
			DrabenoAlertDialog.loadDialog(this);
			// Posts the form through HttpUtil.postWithAuth; each callback closes the loading
			// dialog and reports the outcome with a toast.
			HttpUtil.postWithAuth("api/Nearby/reportNearBy", true, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ReportActivity.this.Toast("啊唔,访问数据失败！");
					DrabenoAlertDialog.closeDialog();	// 加载框消失
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					DrabenoAlertDialog.closeDialog();	// 加载框消失
					// Only an exact 200 counts; any other status reaching onSuccess, such as 204,
					// gets the generic failure toast.
					if (statusCode != 200) {
						ReportActivity.this.Toast("啊唔,访问数据失败！");
					}
					else {
						Response res = new Response(new String(responseBody));
						try {
							JSONObject result = res.getJSONObject();
							// Success needs a state field equal to 1, after which the server's msg
							// is shown and the screen closes; any other state shows msg and keeps
							// the form for another try.
							if(result.has("state") && result.getInt("state") == 1) { // 举报成功
								Toast.makeText(ReportActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
								ReportActivity.this.finish();
							}
							else { // 举报失败
								ReportActivity.this.Toast(result.getString("msg"));
							}
						}
						catch(Exception e) { // 解析json故障
							ReportActivity.this.Toast("啊唔,访问数据失败！");
						}
					}
				}
			});
		}
		else { // 无网络
			// Without a network nothing is sent; the user only sees the log_add string.
			Toast(DrabenoApplication.getContext().getString(R.string.log_add));
		}
	}
	
	/**
	 * 重置选项和输入状态
	 */
	private void clearOptions() {
		// Hides every tick and the description box so that, after each click, only the chosen
		// option appears selected.
		for(int i = 0; i < icons.length; i++) {
			icons[i].setVisibility(View.GONE);
		}
		descriptionInput.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each option click first resets all ticks, then shows its own tick and records its fixed
		// reason text.
		switch(v.getId()) {
		case R.id.ll_pornogra: // 色情低俗
			clearOptions();
			pornIcon.setVisibility(View.VISIBLE);
			reason = "色情低俗";
			break;
		case R.id.ll_enable: // 广告骚扰
			clearOptions();
			adIcon.setVisibility(View.VISIBLE);
			reason = "广告骚扰";
			break;
		case R.id.ll_politic: // 政治敏感
			clearOptions();
			politicsIcon.setVisibility(View.VISIBLE);
			reason = "政治敏感";
			break;
		case R.id.ll_fraud: // 欺诈骗钱
			clearOptions();
			fraudIcon.setVisibility(View.VISIBLE);
			reason = "欺诈骗钱";
			break;
		case R.id.ll_illegal: // 违法
			clearOptions();
			illegalIcon.setVisibility(View.VISIBLE);
			reason = "违法（暴力恐怖、违禁品等）";
			break;
		case R.id.ll_other: // 其他
			clearOptions();
			otherIcon.setVisibility(View.VISIBLE);
			descriptionInput.setVisibility(View.VISIBLE);
			// Clearing reason makes submitReport take the typed description.
			reason = null;
			break;
		case R.id.btn_submit: // 提交
			submitReport(); // 提交举报信息
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, whose findViewById calls would otherwise find
		// no views.
		setContentView(R.layout.activity_report);
		
		// 获取传递的信息	
		Intent intent = this.getIntent();
		if (intent != null) {
			feedId = intent.getLongExtra("fid", -1);
			nearbyId = intent.getLongExtra("nid", -1);
			reportedContent = intent.getStringExtra("content");
		}
		
		initViews(); // 初始化视图控件
	}
	
}
