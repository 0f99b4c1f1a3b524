/*
 * Builds a bill addressed to one friend. The screen shows a generated trade code, the user's own
 * name, address and phone, and the friend's company details fetched by id. It then collects notes,
 * an amount, a valid time and an optional picture, which can be typed or picked by hand or copied
 * from a template chosen in another screen. A picked photo is compressed in the background into a
 * temp directory that lasts as long as the activity. submitBill checks the inputs, posts them
 * through ShoutManager and, on success, returns the created Bill to the caller with result code
 * 1006.
 */
package com.caltevel.www.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.photo.PhotoAlbumActivity;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.util.CalendarUtil;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.OptionDialog;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.Bill;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.Validtimelist;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.widget.ImageShow;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CreateBillActivity extends DrabenoActivity {

	private Button backButton;
	private Button selectTemplateButton;
	
	private TextView tradeCodeText;
	private TextView nameText;
	private TextView addressText;
	private TextView phoneText;
	
	TextView companyNameText;
	TextView companyAddressText;
	TextView friendPhoneText;
	
	private ImageButton pickPhotoButton;
	RelativeLayout litpicLayout;
	RemoteImageView litpicImage;
	/**
	 * Remote picture URL copied from a template, empty when there is none; a locally picked photo
	 * is kept instead as the file path in litpicImage's tag, which submitBill checks first.
	 */
	String litpicPath = "";
	private ImageView clearLitpicView;
	
	private EditText notesEdit;
	private EditText moneyEdit;
	
	private RelativeLayout validTimeLayout;
	TextView validTimeText;
	YMDialog2 dialog = null;
	
	/**
	 * Directory made in onCreate for compressed photos and deleted in onDestroy.
	 */
	String temp;
	protected int validTimeId;
	/**
	 * Filled from the valid-time dialog or from a template; submitBill refuses to send while it is
	 * zero or below.
	 */
	protected long activeTime;
	private String title;
	private Button submitButton;
	/**
	 * Read from the "fid" extra with 0 when absent; it loads the friend's details and is also sent
	 * as the bill's uid.
	 */
	private long friendId = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_bill_activity);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.create_bill_text);
		}
		friendId = intent.getLongExtra("fid", 0);
		// The temp directory must exist before initViews wires the photo picker, whose result
		// writes into it.
		temp = IOUtil.createTempDir();
		initViews();
	}

	private void initViews() {
		
		selectTemplateButton = (Button) findViewById(R.id.action_txt_btn);
		selectTemplateButton.setVisibility(View.VISIBLE);
		selectTemplateButton.setText("选择模版");
		selectTemplateButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CreateBillActivity.this, SelectTemplateActivity.class);
				// The chosen template comes back under request code 1001 and is copied into the
				// form in onActivityResult.
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.bottom_to_center, R.anim.left_to_right2);
			}
		});

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.head_btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				exitWithAnimation();
			}
		});

		TextView titleview = (TextView) findViewById(R.id.head_title_txt);
		titleview.setText(title);
		// Without a logged-in user only an exit-confirmation dialog is prepared; none of the bill
		// fields or listeners are set up, so the submit button is never wired.
		if (user == null) {
			if (dialog != null) dialog.dismissDialog();
			dialog = new YMDialog2(this)
					.setTitle(getResources().getString(R.string.exit_ask_btn))
					.setMessage(getResources().getString(R.string.exit_tips))
					.setConfirmText(getResources().getString(R.string.exit_ok_btn))
					.setOnConfirmListener(new OnClickListener() {

						public void onClick(View v) {
							if (dialog != null) dialog.dismissDialog();
							exitApp();
						}
					});
		} else {
			
			tradeCodeText = (TextView) findViewById(R.id.trade_no_text);
			// 交易号：年月日 + (秒数 + 随机数 + 用户 id)
			int year = CalendarUtil.getCalendarField(Calendar.YEAR);
			int month = CalendarUtil.getCalendarField(Calendar.MONTH);
			int day = CalendarUtil.getCalendarField(Calendar.DAY_OF_MONTH);
			int s = CalendarUtil.getCalendarField(Calendar.SECOND);
			// Product of two uniform randoms times 10000, so r lies in 0..9999 and leans toward
			// small values.
			int r = (int) (Math.random() * Math.random() * 10000);
	
			// The cast keeps only the int part of the id.
			int uid = (int) user.id;
			int number = r + uid;
			// %04d pads but never truncates: s=30, r=1200, uid=57 gives "1287" for the last group,
			// while a sum of 12000 prints five digits and makes the code one character longer.
			String code = String.format("%04d%02d%02d%04d", year, month, day, s
					+ number);
			tradeCodeText.setText(code);
			nameText = (TextView) findViewById(R.id.name_text);
			// Falls back to the username when the nickname is empty.
			nameText.setText(FieldVal.value(user.nickname).equals("") ? user.username : user.nickname);
			addressText = (TextView) findViewById(R.id.address_text);
			// Region names are joined in order, then the street address with each region name
			// removed so it is not repeated; e.g. address "AProvBCityRoad 5" with province "AProv"
			// and city "BCity" leaves "Road 5".
			addressText.setText(FieldVal.value(user.provinces_name)
					+ FieldVal.value(user.urban_name)
					+ FieldVal.value(user.county_name)
					+ FieldVal.value(user.streets_name)
					+ FieldVal.value(user.address).replace(FieldVal.value(user.provinces_name), "")
					.replace(FieldVal.value(user.urban_name), "")
					.replace(FieldVal.value(user.county_name), "")
					.replace(FieldVal.value(user.streets_name), ""));
			phoneText = (TextView) findViewById(R.id.phone_text);
			phoneText.setText(FieldVal.value(user.phone));
			companyNameText = (TextView) findViewById(R.id.company_name_text);
			companyAddressText = (TextView) findViewById(R.id.company_address_text);
			friendPhoneText = (TextView) findViewById(R.id.f_phone_text);
			// Details arrive asynchronously and fill the three views only when a friend comes
			// back; on failure they stay blank.
			ChatManager.getInstance().getFriendInfo(friendId, new OnAsynGetOneListener() {
				
				@Override
				public void OnGetOneDone(DrabenoEntity_I entity) {
					Friend friend = (Friend) entity;
					if (friend != null) {
						companyNameText.setText(FieldVal.value(friend.company_name));
						companyAddressText.setText(FieldVal.value(friend.company_address));
						friendPhoneText.setText(friend.phone);
					}
				}
				
				@Override
				public void OnAsynRequestFail(String message, String info) {
					
				}
			});
			notesEdit = (EditText) findViewById(R.id.notes_edit);
			moneyEdit = (EditText) findViewById(R.id.money_edit);
			validTimeLayout = (RelativeLayout) findViewById(R.id.valid_time_layout);
			validTimeText = (TextView) findViewById(R.id.valid_time_text);
			validTimeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loading dialog is closed in both callbacks, so a failed request does not
					// leave it open.
					DrabenoAlertDialog.loadDialog(CreateBillActivity.this);
					ShoutManager.getInstance().getValidTimeList(1, new OnAsynGetListListener() {
						
						@Override
						public void OnGetListDone(ArrayList<DrabenoEntity_I> infos) {
							DrabenoAlertDialog.closeDialog();
							// The list dialog opens only while the activity is still running,
							// since the answer can arrive after the user has left.
							if (CreateBillActivity.this != null && !CreateBillActivity.this.isFinishing()) {
								if (infos != null && infos.size() > 0) {
									showValidTimeDialog(infos);
								} else {
									CreateBillActivity.this.Toast("没有数据");
								}
							}
						}
						
						@Override
						public void OnAsynRequestFail(String message, String info) {
							DrabenoAlertDialog.closeDialog();
							Toast(info);
						}
					});
				}
			});
			pickPhotoButton = (ImageButton) findViewById(R.id.pick_photo_btn);
			litpicLayout = (RelativeLayout) findViewById(R.id.litpic_layout);
			litpicImage = (RemoteImageView) findViewById(R.id.litpic_img);
			clearLitpicView = (ImageView) findViewById(R.id.clear_litpic_img);
			pickPhotoButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Single selection; the picked image's URI is handled under request code 1002
					// in onActivityResult.
					Intent intent = new Intent(CreateBillActivity.this, PhotoAlbumActivity.class);
					intent.putExtra("chooseNum", 0);
					intent.putExtra("returnData", false);
					intent.putExtra("singleSelection", true);
					startActivityForResult(intent, 1002);
				}
			});
			clearLitpicView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears both picture sources, so submitBill sends no litpic afterwards.
					litpicLayout.setVisibility(View.GONE);
					litpicImage.setTag("");
					litpicPath = "";
				}
			});
			
			submitButton = (Button) findViewById(R.id.submit_btn);
			submitButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitBill();
				}
			});
		}
	}
	
	final void exitWithAnimation() {
		this.finish();
		// The transition is overridden after finish so the closing animation replaces the default
		// one.
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
	
	/**
	 * Checks run in order (notes not empty, amount parses and is above zero, valid time chosen);
	 * the first failure shows a toast and returns, so e.g. both "abc" and "0" give the
	 * amount-format message.
	 */
	final void submitBill() {
		String tradecode = tradeCodeText.getText().toString().trim();
		String notes = notesEdit.getText().toString().trim();
		if (notes.equals("")) {
			Toast("备注不能为空");
			return;
		}
		double money;
		try {
			money = Double.parseDouble(moneyEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast("支付金额格式错误");
			return;
		}
		if (money <= 0) {
			Toast("支付金额格式错误");
			return;
		}
		if (activeTime <= 0) {
			Toast("有效时间未选择");
			return;
		}
		RequestParams params = new RequestParams();
		// A local file takes priority over a template URL. If opening the file throws, the w and h
		// fields are skipped too and the bill is sent without a picture.
		if (litpicImage.getTag() != null && !TextUtils.isEmpty(litpicImage.getTag().toString())) {
			try {
				params.put("litpic", new File(litpicImage.getTag().toString()));
				params.put("w", 300);
				params.put("h", 300);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (!litpicPath.equals("")) {
			params.put("litpic", litpicPath);
			params.put("w", 300);
			params.put("h", 300);
		}
		params.put("tradecode", tradecode);
		// The uid sent is the friend's id, not the current user's.
		params.put("uid", friendId);
		params.put("notes", notes);
		params.put("money", money);
		params.put("activetime", activeTime);
		DrabenoAlertDialog.loadDialog(CreateBillActivity.this);
		ShoutManager.getInstance().createBill(params, new OnAsynGetOneListener() {
			
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				// The new Bill goes back to the caller under the "bill" key with result code 1006
				// before the screen closes.
				DrabenoAlertDialog.closeDialog();
				Bill bill = (Bill)entity;
				Intent intent = new Intent();
				Bundle bm = new Bundle();
				bm.putSerializable("bill", bill);
				intent.putExtras(bm);
				setResult(1006, intent);
				exitWithAnimation();
			}
			
			@Override
			public void OnAsynRequestFail(String message, String info) {
				Toast(info);
				DrabenoAlertDialog.closeDialog();
			}
		});
	}
	
	public void onBackPressed() {
		exitWithAnimation();
	}
	
	HashMap<String, String> selectedValues = new HashMap<String, String>();
	/**
	 * selectedValues is passed in so the dialog reopens with the last choice, and the callback
	 * replaces it with the new map.
	 */
	public void showValidTimeDialog(final ArrayList<DrabenoEntity_I> frequencys) {
		OptionDialog od = new OptionDialog(this, R.style.FullHeightDialog,
				frequencys, "有效时间选择", selectedValues,true, OptionDialog.ItemType.Validtimelist);
		od.setCallback(new OptionDialog.DialogSelectDataCallBack() {

			@Override
			public void onDataSelected(HashMap<String, String> values) {
				selectedValues = values;
				// The first key the map yields is parsed as a valid-time id and matched against
				// the list; e.g. picking id "3" whose activetime is 86400 sets activeTime to
				// 86400, and with no match the previous activeTime stays.
				String ids[] = values.keySet().toArray(new String[0]);
				if (ids.length >= 1) {
					validTimeId = Integer.parseInt(ids[0]);
					for (int i = 0; i < frequencys.size(); i++) {
						Validtimelist temp = (Validtimelist)frequencys.get(i);
						if (temp.id == validTimeId) {
							activeTime = temp.activetime;
							break;
						}
					}
				}
				// An empty selection resets the label to the placeholder but leaves activeTime
				// unchanged.
				if (values.size() == 0) {
					validTimeText.setText("请选择");
				} else {
					String names[] = values.values().toArray(new String[0]);
					validTimeText.setText(StringUtil.join(names, ","));
				}

			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode is not checked; any returned data intent is acted on.
		if (intent != null) {
			switch (requestCode) {
			case 1001://选择模板
				Bundle b = intent.getExtras();
				// A template copies the picture URL, valid time, amount and notes into the form,
				// overwriting what was typed.
				Bill bill = (Bill) b.getSerializable("template");
				if ( ! FieldVal.value(bill.litpicUrl).equals("")) {
					litpicLayout.setVisibility(View.VISIBLE);
					litpicImage.setImageUrl(bill.litpicUrl);
					litpicImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The full-size viewer gets the URL with 600x600 size parameters
							// appended.
							ImageShow.show(new String[] { FieldVal.value(bill.litpicUrl) + "&w=600&h=600" }, 0, CreateBillActivity.this);
						}
					});
					litpicPath = FieldVal.value(bill.litpicUrl);
				} else {
					litpicLayout.setVisibility(View.GONE);
					litpicImage.setImageUrl(null);
					litpicPath = "";
				}
				// The template's activetime replaces any dialog choice; an empty name shows the
				// placeholder label.
				activeTime = bill.activetime;
				validTimeText.setText(FieldVal.value(bill.activetimeName).equals("") ? "请选择" : bill.activetimeName);
				moneyEdit.setText(bill.money + "");
				notesEdit.setText(bill.notes);
				break;

			case 1002://选择图片
				if (intent.getData() != null) {
					// Compression runs off the main thread into a new file under temp, limited to
					// 800x800; any exception yields null and the form is left as it was.
					new AsyncTask() {

						@Override
						protected String doInBackground(Object... params) {
							Uri uri = (Uri) params[0];
							if (uri != null) {
								try {
									String des = IOUtil.createTempFilePath(temp);
									String src = IOUtil.getPathFromUri(CreateBillActivity.this, uri);
									ImageUtil.compressImage(src, des, 800, 800);
									return des;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return null;
						}
						
						protected void onPreExecute() {
							super.onPreExecute();
							DrabenoAlertDialog.loadDialog(CreateBillActivity.this);
						};
						
						protected void onPostExecute(Object result) {
							DrabenoAlertDialog.closeDialog();
							if (!TextUtils.isEmpty((String)result)) {
								litpicLayout.setVisibility(View.VISIBLE);
								// The compressed file's path is stored in the tag, which is what
								// submitBill uploads; the preview is a 60dp square center crop.
								litpicImage.setTag((String)result);
								Picasso.with(CreateBillActivity.this).load(new File((String)result)).error(R.drawable.default_bg)
						    	.resize(CUtil.dip2px(CreateBillActivity.this, 60), CUtil.dip2px(CreateBillActivity.this, 60))
						    	.config(Bitmap.Config.RGB_565).centerCrop().into(litpicImage);
							}
						};
					}.execute(intent.getData());
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Errors while deleting are printed rather than thrown, so super.onDestroy still runs.
			IOUtil.deleteDir(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
