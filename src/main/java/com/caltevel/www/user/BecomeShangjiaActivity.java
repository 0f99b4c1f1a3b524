/*
 * Collects a merchant's verification details (contact, ID number, phone, business hours,
 * home-service choice, service range and photos) and submits them through UserManager. The shared
 * RequestParams field is the form's single accumulator: pickers, photo results and validation all
 * write into it, and validateAndSubmit checks it before submitAuth sends it. Photos come from
 * camera or album via onActivityResult, are compressed into a per-screen temp dir and routed by
 * uploadType in applyPhoto. Server state on the inherited user object and the saved Become draft
 * pre-fill the form. The user's state fields then decide the submit button's title and whether it
 * is enabled.
 */
package com.caltevel.www.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.photo.PhotoAlbumActivity;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.MoreOptionDialog;
import com.drabeno.widget.OptionDialog;
import com.drabeno.widget.RemoteImageView;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.ServiceActivity;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.Become;
import com.caltevel.www.entity.Companytype;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.image.crop.InternalStorageContentProvider;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.widget.HeadShow;
import com.caltevel.www.widget.ImageShow;
import com.caltevel.www.widget.YMDialog;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开商家
 * 
 */
@SuppressWarnings("deprecation")
public class BecomeShangjiaActivity extends DrabenoActivity implements OnClickListener{
	
	private EditText companyNameEdit;
	private EditText contactNameEdit;
	private RelativeLayout companyTypeLayout;
	TextView companyTypeView;
	Button submitButton;
	
	private EditText idNumberEdit;
	private EditText companyTelEdit;
	TextView startTimeView;
	TextView endTimeView;
	TextView serviceRangeView;
	private RelativeLayout serviceRangeLayout;
	/**
	 * Current merchant type, handed to MoreOptionDialog; it is replaced wholesale when a type is
	 * picked, and the service-range click clamps a negative id to 0.
	 */
	Companytype companyType = new Companytype();
	private RemoteImageView licensePhotoView;
	private RemoteImageView certificatePhotoView;
	private RemoteImageView contactPhotoView;
	LinearLayout placePhotosLayout;
	private Button licenseButton, certificateButton, contactPhotoButton, placePhotoButton;
	/**
	 * Upload fields for submitAuth; photo keys are added and removed as pictures are chosen or
	 * deleted, so has() on a key means a new local file is pending.
	 */
	public RequestParams params = new RequestParams();
	/**
	 * Remote place-photo URLs shown by ImageShow; it grows by one in addPhotoView for each server
	 * photo, and its positions match the index passed there.
	 */
	String[] imagePaths = {};
	private TextView titleView;
	private Button backButton;
	/**
	 * Starts at 1 so the agreement check passes until the checkbox listener reports it unchecked.
	 */
	int agreeProtocol = 1;
	private CheckBox protocolCheckBox;
	/**
	 * Local draft of typed text and picked files; it survives recreation through the saved
	 * instance state and fills fields the server copy leaves empty.
	 */
	Become become;
	/**
	 * Camera output target chosen in initPhotoPath; the camera writes here and the 1004 result
	 * reads and then deletes it.
	 */
	private String photoPath;
	/**
	 * 0：非从登陆页面进入、1：从登陆页面进入
	 */
	int fromSource = 0;
	private Button exampleButton;
	private Button rightButton;
	private int isSubmit;
	/**
	 * 图片上传类型(营业执照、经营许可证、联系人照片、场地照片)
	 */
	String uploadType = "";
	DrabenoDBHelper<User> userDbHelper;
	
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Temp directory for compressed images; it is created in onCreate and deleted with all its
	 * files in onDestroy.
	 */
	String cachePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fd_become_shangjia);
		// A restored draft keeps picked files and typed text across recreation; otherwise an empty
		// draft is started.
		if (savedInstanceState != null) 
		{
			become = (Become)savedInstanceState.getSerializable("become");
		}
		else
		{
			become = new Become();
		}
		
		//初始化必要的对象
		if(user != null){
			// All setup depends on the inherited user being non-null; with no user no views are
			// bound, and later clicks have no listeners.
			isSubmit = getIntent().getIntExtra("isSubmit", -1);
			fromSource = getIntent().getIntExtra("from", 0);//0：直接->认证页面、其他：登陆->认证页面
			userDbHelper = new DrabenoDBHelper<User>(User.class);
			DrabenoApplication.selectPhontCount = 3;
			// Compressed photos are written here by both image result paths, so it must exist
			// before any picker returns.
			cachePath = IOUtil.createTempDir();
			//初始化组件
			initViews();
			//初始化屏幕信息
			DisplayMetrics dm = new DisplayMetrics();
			// The width and height are read here and stored in screenWidth and screenHeight.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			//输出图片缓存路径
			initPhotoPath();
		}
	}

	@Override
	protected void onDestroy() {
		
		//清空缓存图片
		try
		{
			// Failure to delete is only logged, so closing the screen never fails on cleanup.
			IOUtil.deleteDir(cachePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate; without it picked photos and typed text are lost
		// when the activity is recreated.
		outState.putSerializable("become", become);
	}

	/**
	 * Toggles the four photo pickers together; while a submission awaits review they are disabled
	 * so the pending data cannot be changed.
	 */
	private void setButtonsEnabled(boolean enabled)
	{
		licenseButton.setEnabled(enabled);
		certificateButton.setEnabled(enabled);
		contactPhotoButton.setEnabled(enabled);
		placePhotoButton.setEnabled(enabled);
	}
	
	/**
	 * Picks external storage when it is mounted, else the app's private files dir; the 10002
	 * result handler makes the same mounted check to choose a matching output URI.
	 */
	private void initPhotoPath()
	{
		File file = null;
		String sdState = Environment.getExternalStorageState();  
	    if (Environment.MEDIA_MOUNTED.equals(sdState))
	    {  
	    	file = new File(Environment.getExternalStorageDirectory(), "picker_hyh_temp.jpg");
	    }
	    else
	    {
	    	file = new File(BecomeShangjiaActivity.this.getFilesDir(), "picker_hyh_temp.jpg");
	    }
	    photoPath = file.getPath();
	}
	
	/**
	 * Binds views and listeners; it must run before fillUserData, which it calls at its end,
	 * because that method writes into these views.
	 */
	private void initViews()
	{
		rightButton = (Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setBackgroundResource(R.drawable.title_bar_back_button_bg);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.titlebar_title_text_view);
		titleView.setText("商家认证");
		
		submitButton = (Button)findViewById(R.id.buynow_btn);
		submitButton.setText("提交客服审核");
		submitButton.setOnClickListener(this);
		
		companyNameEdit = (EditText)findViewById(R.id.companyNameEdit);
		// The company-name field is hidden, and validateAndSubmit always sends company_name as an
		// empty string instead.
		companyNameEdit.setVisibility(View.GONE);
		contactNameEdit = (EditText)findViewById(R.id.contactNameEdit);
		idNumberEdit = (EditText)findViewById(R.id.idNumberEdit);
		companyTelEdit = (EditText)findViewById(R.id.companyTelEdit);
		
		startTimeView = (TextView)findViewById(R.id.startTimeView);
		endTimeView = (TextView)findViewById(R.id.endTimeView);
		startTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ids 0 and 1 map to the start and end time pickers in onCreateDialog.
				BecomeShangjiaActivity.this.showDialog(0);
			}
		});
		endTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BecomeShangjiaActivity.this.showDialog(1);
			}
		});
		
		
		serviceRangeLayout = (RelativeLayout)findViewById(R.id.deliveryLayout2);
		serviceRangeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamps a negative type id to 0 before fetching ranges; the range request itself
				// is sent with an empty string argument.
				if(companyType.id <=0L){
					companyType.id = 0L;
				}
				BecomeShangjiaActivity.this.loadServiceRanges();
			}
		});
		serviceRangeView = (TextView)findViewById(R.id.serviceRangeViewText);
		serviceRangeView.setText("请选择");
		
		// Delivery and company-type rows share the activity-level onClick, which switches on the
		// view id.
		deliveryLayout = (RelativeLayout)findViewById(R.id.deliveryLayout);
		deliveryView = (TextView)findViewById(R.id.deliveryViewText);
		deliveryView.setText("请选择");
		deliveryLayout.setOnClickListener(this);
		
		companyTypeView = (TextView)findViewById(R.id.companyTypeViewText);
		companyTypeView.setText("请选择");
		companyTypeLayout = (RelativeLayout)findViewById(R.id.companyTypeLayout);
		companyTypeLayout.setOnClickListener(this);
		
		exampleButton = (Button) findViewById(R.id.exampleButton);
		exampleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Shows a sample image in a bare dialog; tapping the image cancels it.
				final AlertDialog fillUserDialog = new AlertDialog.Builder(BecomeShangjiaActivity.this).create();
				ImageView imageView = new ImageView(BecomeShangjiaActivity.this);
				imageView.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ScaleType.FIT_XY);
				Picasso.with(BecomeShangjiaActivity.this)
					  .load(R.drawable.licenselog)
					  .config(Bitmap.Config.RGB_565)
					  .into(imageView);
				//显示窗口
				fillUserDialog.setView(imageView, 0, 0, 0, 0);
				fillUserDialog.show();
				
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						fillUserDialog.cancel();
					}
				});
			}
		});
		licensePhotoView = (RemoteImageView) findViewById(R.id.licensePhotoView);
		licenseButton = (Button) findViewById(R.id.licensePhotoButton);
		licenseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The four photo buttons share request code 10002 and differ only in uploadType,
				// which applyPhoto reads when the picked image comes back, so it must be set
				// before any result arrives.
				Intent it = new Intent(BecomeShangjiaActivity.this, SelectPicPopupWindow.class);
				BecomeShangjiaActivity.this.startActivityForResult(it, 10002);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				
				uploadType = "yinyezhizhao";
			}
		});
		certificatePhotoView = (RemoteImageView) findViewById(R.id.certificatePhotoView);
		certificateButton = (Button) findViewById(R.id.certificatePhotoButton);
		certificateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BecomeShangjiaActivity.this, SelectPicPopupWindow.class);
				BecomeShangjiaActivity.this.startActivityForResult(it, 10002);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

				uploadType = "jingyingxukezheng";
			}
		});
		
		contactPhotoView = (RemoteImageView) findViewById(R.id.contactPhotoView);
		contactPhotoButton = (Button) findViewById(R.id.contactPhotoButton);
		contactPhotoButton.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BecomeShangjiaActivity.this, SelectPicPopupWindow.class);
				BecomeShangjiaActivity.this.startActivityForResult(it, 10002);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

				uploadType = "lianxirenzhaopian";
			}
			
		});
		
		placePhotosLayout = (LinearLayout) findViewById(R.id.placePhotosLayout);
		placePhotoButton = (Button) findViewById(R.id.placePhotoButton);
		placePhotoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fourth place photo is refused once all three slots hold local files;
				// server-side place photos do not count here.
				if (params.has("company_placeshowone") && params.has("company_placeshowtwo") && params.has("company_placeshowthree")) 
				{
					Toast("只能上传3张");
				}
				else
				{
					Intent it = new Intent(BecomeShangjiaActivity.this, SelectPicPopupWindow.class);
					BecomeShangjiaActivity.this.startActivityForResult(it, 10002);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

					uploadType = "changdizhaopian";
				}
			}
		});

		if(user != null){
			// A saved type id above zero seeds companyType with pid -1 so the type dialog opens
			// with the current choice.
			if(user.companyTypeId > 0){
				companyType.id = user.companyTypeId;
				companyType.typename = user.companyTypeName;
				companyType.pid = -1L;
			}
			fillUserData();
		}
		// When opened from login (from == 1) the back button is hidden.
		if (fromSource == 1) 
		{
			backButton.setVisibility(View.GONE);
		}
		
		protocolCheckBox = (CheckBox)findViewById(R.id.agree_cb);
		protocolCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors the checkbox into agreeProtocol, which validateAndSubmit checks last.
				if (isChecked) 
				{
					agreeProtocol = 1;
				}
				else
				{
					agreeProtocol = 0;
				}
			}
		});
		
		TextView protocolView = (TextView)findViewById(R.id.protocol_tv);
		protocolView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent protocolIntent = new Intent(BecomeShangjiaActivity.this, ServiceActivity.class);
				// Opens the agreement page with from set to 1.
				protocolIntent.putExtra("from", 1);
				BecomeShangjiaActivity.this.startActivity(protocolIntent);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void fillUserData()
	{
		//经营类型
		companyTypeView.setText(FieldVal.value(user.companyTypeName).equals("") ? "请选择" : user.companyTypeName);

		//服务范围
		serviceRangeView.setText(FieldVal.value(user.servicerange_name).equals("") ? "请选择":user.servicerange_name);
		
		// A missing or non-numeric servicerange is logged and leaves serviceRange at 0, which
		// validation then treats as not chosen.
		try{
			serviceRange = Long.parseLong(user.servicerange);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Each text field prefers the server value and falls back to the draft, e.g. an empty
		// user.touchname shows become.contacts.
		contactNameEdit.setText(TextUtils.isEmpty(FieldVal.value(user.touchname))?FieldVal.value(become.contacts):FieldVal.value(user.touchname));
		idNumberEdit.setText(TextUtils.isEmpty(FieldVal.value(user.IDnumber))?FieldVal.value(become.IDNumber):FieldVal.value(user.IDnumber));
		companyTelEdit.setText(TextUtils.isEmpty(FieldVal.value(user.company_tel))?FieldVal.value(become.telephone):FieldVal.value(user.company_tel));
		// Business hours are stored as "start-end"; "09:00-21:00" splits into two parts and fills
		// both views, while a string without exactly one dash leaves them untouched.
		if(FieldVal.value(user.businesstime).equals("")){
			startTimeView.setText(become.startTime);
			endTimeView.setText(become.endTime);
		}else {
			String [] time = FieldVal.value(user.businesstime).split("-");
			if (time.length == 2) {
				startTimeView.setText(time[0]);
				endTimeView.setText(time[1]);
			}
		}
		
		deliveryView.setText(FieldVal.getSend(user.isdelivery));
		// The server's delivery flag becomes the current choice, so the not-chosen check (-1)
		// passes without reopening the dialog.
		deliveryValue = user.isdelivery;
		//营业执照
		if(!FieldVal.value(user.company_license).equals("")){
			// A server license photo locks its view; picking a new one with the button still works
			// through applyPhoto.
			HeadShow.show(this, user.company_license, licensePhotoView);
			licensePhotoView.setEnabled(false);
		}else if (become.yingyezhizhao != null) {
			Picasso.with(this).load(become.yingyezhizhao).into(licensePhotoView);
		}
		//经营许可证
		if(!FieldVal.value(user.company_certificate).equals("")){
			HeadShow.show(this, user.company_certificate, certificatePhotoView);
		}else if (become.xukezheng != null) {
			Picasso.with(this).load(become.xukezheng).into(certificatePhotoView);
		}
		
		//联系人照片
		if(!FieldVal.value(user.company_userphoto).equals("")){
			HeadShow.show(this, user.company_userphoto, contactPhotoView);
		}else if (become.contactPhoto != null) {
			Picasso.with(this).load(become.contactPhoto).into(contactPhotoView);
		}
		
		//场地照片
		placePhotosLayout.removeAllViews();
		// For states other than 1, 0 and -1 the place photos come from the draft's local files
		// with a delete button; only the last file of a one-, two- or three-item list is shown, at
		// index size-1.
		if (user.state != 1 && user.state != 0 && user.state != -1) 
		{
			if (become.changdi != null) 
			{
				if (become.changdi.size() == 1) 
				{
					addPhotoView(null, become.changdi.get(0), true, 0);
				}
				if (become.changdi.size() == 2) 
				{
					addPhotoView(null, become.changdi.get(1), true, 1);
				}
				if (become.changdi.size() == 3) 
				{
					addPhotoView(null, become.changdi.get(2), true, 2);
				}
			}
		}
		else {
			// Server photos get consecutive indexes, so if only the second and third URLs exist
			// they show at indexes 0 and 1, matching their positions in imagePaths.
			int index = -1;
			if (user.company_placeshowone != null && !user.company_placeshowone.equals("") && !user.company_placeshowone.equals("null")) {
				index++;
				addPhotoView(user.company_placeshowone, null, false, index);
			}
			if (user.company_placeshowtwo != null && !user.company_placeshowtwo.equals("") && !user.company_placeshowtwo.equals("null")) {
				index++;
				addPhotoView(user.company_placeshowtwo, null, false, index);
			}
			if (user.company_placeshowthree != null && !user.company_placeshowthree.equals("") && !user.company_placeshowthree.equals("null")) {
				index++;
				addPhotoView(user.company_placeshowthree, null, false, index);
			}
		}
		//按钮及底部提示文字
		String buttonTitle = "";
		// state 1 means approved (edits need re-review), -1 means rejected, and -2 allows a fresh
		// submit; any other combination leaves the button title empty.
		if (user.state == 1) 
		{//审核通过
			submitButton.setBackgroundResource(R.drawable.default_btn_bg);
			TextView notify = (TextView)findViewById(R.id.notifyTextView);
			notify.setVisibility(View.VISIBLE);
			notify.setText("审核通过,如需修改需要再次审核,谢谢合作!");
			submitButton.setEnabled(true);
			buttonTitle = "确认修改";
		}
		else if (user.state == -1) 
		{
			TextView notify = (TextView)findViewById(R.id.notifyTextView);
			notify.setVisibility(View.VISIBLE);
			notify.setText("审核失败,请重新填写资料再次审核,谢谢合作!");
			submitButton.setEnabled(true);
			buttonTitle = "重新提交";
		}
		else if (user.companystate == 0  || user.state == 0) 
		{
			// Either flag means data was already sent; for example state 0 with companystate 2
			// lands here and locks the form with "等待审核".
			if (user.isbusiness > 0 || user.companystate != 0) 
			{//已填写资料
				submitButton.setBackgroundResource(R.drawable.common_freetime_btn_bg_selector);
				submitButton.setEnabled(false);
				buttonTitle = "等待审核";
				setButtonsEnabled(false);
			}
			else
			{//未填资料
				buttonTitle = "提交";
				submitButton.setBackgroundResource(R.drawable.save_btn_bg);
				submitButton.setEnabled(true);
				setButtonsEnabled(true);
			}
		}
		else if(user.state == -2){
			submitButton.setBackgroundResource(R.drawable.save_btn_bg);
			submitButton.setEnabled(true);
			buttonTitle = "提交";
		}
		submitButton.setText(buttonTitle);
	}
	
	/**
	 * 校验并提交资料
	 */
	private void validateAndSubmit() 
	{
		// Checks run in form order; the first failure shows a toast and stops. Values already
		// checked stay in params and the draft even when a later check fails.
		params.put("company_name", "");//默认填写
		if(companyType == null){
			companyType = new Companytype();
		}
		
		String contact = contactNameEdit.getText().toString().trim();
		if (contact.equals("")) 
		{
			Toast("联系人不能为空");
		}
		else
		{
			params.put("touchname", contact);
			become.contacts = contact;
			
			String idNumber = idNumberEdit.getText().toString().trim();
			// An empty ID number is allowed; a non-empty one needs at least 17 characters, so 16
			// characters are rejected and 17 or 18 pass.
			if (!idNumber.equals("") && idNumber.length()<17) 
			{
				Toast("身份证号码格式错误");
				return;
			}
			params.put("IDnumber",idNumber);
			become.IDNumber = idNumber;
			
			String tel = companyTelEdit.getText().toString().trim();
			if (tel.equals("")) 
			{
				Toast("企业电话不能为空");
			}
			else
			{
				params.put("company_tel", tel);
				become.telephone = tel;
				
				String start = startTimeView.getText().toString().trim();
				String end = endTimeView.getText().toString().trim();
				// "开始" and "结束" are the placeholder texts of the time views, so they count as
				// empty.
				if (start.equals("") || start.equals("开始")) 
				{
					Toast("营业开始时间不能为空");
				}
				else if (end.equals("") || end.equals("结束")) 
				{
					Toast("营业结束时间不能为空");
				}
				else
				{
					params.put("businesstime", start+"-"+end);
					become.startTime = start;
					become.endTime = end;
					
					// deliveryValue starts at -1 and is only changed by the delivery dialog or the
					// server's isdelivery value.
					if(deliveryValue < 0){
						Toast("是否上门服务未选择");
						return;
					}else{
						params.put("isdelivery", deliveryValue);
						become.sendVal = deliveryValue;
					}
					
					// A range is required unless one is set, or the user is already a merchant
					// (isbusiness > 0) with auth_type 0.
					if(serviceRange <= 0L && (user.isbusiness <= 0  || user.auth_type != 0)){
						Toast("服务范围未选择");
						return;
					}
					
					//营业执照
					params.put("bizkeywords", "");
					// Each photo is satisfied either by a URL already on the server or by a
					// pending file in params; place photos need only one of the three URLs or the
					// first local slot.
					if (FieldVal.value(user.company_license).equals("") && !params.has("company_license"))
					{
						Toast("营业执照未上传");
					}
					else if (FieldVal.value(user.company_certificate).equals("") && !params.has("company_certificate"))
					{
						Toast("经营许可证未上传");
					}
					else if (FieldVal.value(user.company_userphoto).equals("") && !params.has("company_userphoto"))
					{
						Toast("联系人照片未上传");
					}
					else if (FieldVal.value(user.company_placeshowone).equals("") && 
							 FieldVal.value(user.company_placeshowtwo).equals("") && 
							 FieldVal.value(user.company_placeshowthree).equals("") && 
							 !params.has("company_placeshowone")) 
					{
						Toast("场地照片至少传一张");
					}
					else if (agreeProtocol <= 0) 
					{
						Toast("未同意商家服务协议");
					}
					else
					{//合法性检测通过->提交
						// From login the data is sent at once; otherwise a confirm dialog warns
						// that changes need review again, with wording that changes for a rejected
						// user (state -1).
						if (fromSource == 1) 
						{//直接提交
							submitAuth();
						}
						else
						{//弹出确认框
							String tips = "修改资料需要重新审核,您确定要修改资料?";
							String postButtonStr = "确认修改";
							if (user.state == -1)
							{
								tips = "确定要重新提交审核?";
								postButtonStr = "确认提交";
							}
							// The right button closes the dialog and submits; the left one only
							// closes it.
							final YMDialog dialog = new YMDialog(BecomeShangjiaActivity.this);
							dialog.setContent(tips)
							.setLeftButton("不了,谢谢", new OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									dialog.close();
								}
							}).setRightButton(postButtonStr, new OnClickListener() 
							{
									@Override
									public void onClick(View v) 
									{
										dialog.close();
										submitAuth();
									}
							});
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 提交
	 */
	final void submitAuth(){
		DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
		// auth_type 0 is always added right before sending, and the same value is written to the
		// local user on success.
		params.put("auth_type", 0);
		UserManager.getInstance().submitCompanyAuth(params, new OnAsynUpdateListener() {
			
			@Override
			public void OnUpdateDone(String tips) {
				//标记为已提交、等待审核
				user.companystate = 0;
				// On success the local user is marked as a pending merchant and saved to the
				// database, so the next fillUserData shows the waiting state.
				user.auth_type = 0;
				user.state = 0;
				user.isbusiness = 1;
				userDbHelper.save(user);
				
				// From login the user is offered immediate certification (submitApplication) or a
				// return to ZhuyeActivity with the back stack cleared.
				if (fromSource == 1) 
				{
					final YMDialog dialog = new YMDialog(BecomeShangjiaActivity.this);
					dialog.setContent("你已成功申请成为喊一喊商家，你可以使用喊一喊部分商家功能,如需使用全部功能，可以申请认证，成为认证商家，是否立即认证?")
					.setLeftButton("立即认证", new OnClickListener() {
						@Override
						public void onClick(View v) {
							submitApplication(dialog);
						}
					}).setRightButton("不了,谢谢", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.close();
							Intent intent = new Intent(BecomeShangjiaActivity.this,ZhuyeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							BecomeShangjiaActivity.this.startActivity(intent);
							BecomeShangjiaActivity.this.finish();
						}
					});
					// The loading dialog is closed here only on the login path; the other path
					// calls submitApplication, which opens it again, with no close in between.
					DrabenoAlertDialog.closeDialog();
				}
				else
				{
					Toast("提交资料成功，等待审核");
					submitButton.setBackgroundResource(R.drawable.common_freetime_btn_bg_selector);
					submitButton.setEnabled(false);
					setButtonsEnabled(false);
					// Without login the follow-up application is sent with a null dialog; its
					// failure handler touches the dialog only when fromSource is 1.
					submitApplication(null);
				}
				Intent intent = new Intent();
				// Announces the merchant state change to any receiver registered for this action.
				intent.setAction("roster.business.state.action");
				BecomeShangjiaActivity.this.sendBroadcast(intent);
			}
			
			@Override
			public void OnAsynRequestFail(String errCode, String errInfo) {
				DrabenoAlertDialog.closeDialog();
				Toast(errInfo);	
			}
		});
	}
	
	/**
	 * Sends an empty request to applyCompanyAuth; only the failure callback is handled.
	 */
	private void submitApplication(final YMDialog dialog)
	{
		DrabenoAlertDialog.loadDialog(this);
		RequestParams params = new RequestParams();
		UserManager.getInstance().applyCompanyAuth(params, new OnAsynRequestFailListener() {
			
			@Override
			public void OnAsynRequestFail(String errCode, String errInfo) {
				DrabenoAlertDialog.closeDialog();
				// An error code of "1" on the login path closes the offer dialog and shows the
				// contact prompt; other codes only close the loading dialog.
				if(errCode.equals("1") && fromSource == 1){
					dialog.close();
					showContactDialog();
				}
			}
		});
	}
	
	/**
	 * Offers customer-service chat or a return to ZhuyeActivity with the back stack cleared, which
	 * finishes this screen.
	 */
	final void showContactDialog(){
		final YMDialog dialog = new YMDialog(BecomeShangjiaActivity.this);
		dialog.setContent("您已成功提交申请商家认证，稍后会有我们当地代理商与您联系，请确认您的联系方式正确，详情可联系我们的客服咨询。")
		.setLeftButton("联系客服", new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactService();
			}
		}).setRightButton("确认申请", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.close();
				Intent intent = new Intent(BecomeShangjiaActivity.this,ZhuyeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BecomeShangjiaActivity.this.startActivity(intent);
				BecomeShangjiaActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds a cancelable list dialog with one row per option; onClickListeners must have at least
	 * as many entries as options, matched by position.
	 */
	public Dialog showOptionDialog(Context context,String[] options,OnClickListener[] onClickListeners)
	{
		final Dialog dialog = new Dialog(context,R.style.login_option_dialog);
		dialog.setContentView(R.layout.login_select_dialog);
		LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.login_selet_dialog_layout);
		
		for (int i = 0; i < options.length; i++) 
		{
			View view = LayoutInflater.from(context).inflate(R.layout.login_selet_item_layout, null);
			TextView optionItemTextView = (TextView)view.findViewById(R.id.login_selet_item_text_view);
			View lineView = (View)view.findViewById(R.id.login_selet_item_line_view);
			optionItemTextView.setText(options[i]);
			// The last row hides its divider line.
			if (i == options.length-1) 
			{
				lineView.setVisibility(View.GONE);
			}
			optionItemTextView.setOnClickListener(onClickListeners[i]);
			layout.addView(view);
		}
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 联系客服
	 */
	public void contactService()
	{
		// Fetches the support account and opens a one-to-one chat with it.
		DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
		UserManager.getInstance().getCustomerService(new OnAsynGetOneListener() 
		{
			@Override
			public void OnAsynRequestFail(String errCode, String errInfo) 
			{
				DrabenoAlertDialog.closeDialog();
				Toast(errInfo);
			}

			@Override
			public void OnGetOneDone(DrabenoEntity_I entity)
			{
				DrabenoAlertDialog.closeDialog();
				Friend friend = (Friend) entity;
				Intent intent = new Intent(BecomeShangjiaActivity.this,ChatActivity.class);
				intent.putExtra("identify", String.valueOf(friend.fid));
				// The display name uses notes, else nickname, else username, taking the first one
				// that is not empty.
				intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname):friend.notes);
				intent.putExtra("head", friend.head);
				intent.putExtra("isfriend", 3);
				intent.putExtra("isbusiness", friend.isbusiness);
				intent.putExtra("type", TIMConversationType.C2C);
				BecomeShangjiaActivity.this.startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Adds one place-photo tile: a non-empty imagePath loads a remote URL, otherwise imageFile
	 * loads a local file. index names the upload slot (0, 1, 2) whose params key deleting removes.
	 */
	public void addPhotoView(String imagePath, File imageFile, boolean showDeleteButton, final int index)
	{
		//加载布局
		final View itemView = LayoutInflater.from(this).inflate(R.layout.release_photo_item_layout, null);
		RemoteImageView photoImageView = (RemoteImageView) itemView.findViewById(R.id.photo_iv);
		ImageView deleteButton = (ImageView) itemView.findViewById(R.id.delete_btn);
		if (showDeleteButton) 
		{
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing the tile clears only the pending upload key for this slot; for
					// server photos no such key exists, so only the view goes away.
					placePhotosLayout.removeView(itemView);
					if (index == 0) 
					{
						if (params.has("company_placeshowone")) 
						{
							params.remove("company_placeshowone");
						}
					}
					else if(index == 1)
					{
						if (params.has("company_placeshowtwo")) 
						{
							params.remove("company_placeshowtwo");
						}
					}
					else if(index == 2)
					{
						if (params.has("company_placeshowthree")) 
						{
							params.remove("company_placeshowthree");
						}
					}
					System.gc();
				}
			});
		}
		else
		{
			deleteButton.setVisibility(View.GONE);
		}
		//赋值
		if (!TextUtils.isEmpty(imagePath)) 
		{
			// Appends the URL with "&w=600&h=600" added for the full-screen viewer. For example,
			// after two server photos the array has length 2, and tapping the second opens
			// ImageShow at index 1.
			String[] tempArray = new String[imagePaths.length+1];
			for (int i = 0; i < imagePaths.length; i++) {
				tempArray[i] = imagePaths[i];
			}
			tempArray[imagePaths.length] = FieldVal.value(imagePath)+"&w=600&h=600";
			imagePaths = tempArray;
			
			try
			{
				Picasso.with(this).load(TextUtils.isEmpty(imagePath)?HttpUtil.buildResourceUrl("/Public/image/default.png"):imagePath).error(R.drawable.default_error).into(photoImageView);
			}catch(Exception e){}
			photoImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageShow.show(imagePaths, index, BecomeShangjiaActivity.this);
				}
			});
		}
		else if(imageFile != null && !TextUtils.isEmpty(imageFile.getPath()))
		{
			// Local files are shown as 42dp centre-cropped thumbnails in RGB_565.
			Picasso.with(this).load(imageFile).error(R.drawable.default_error).resize(CUtil.dip2px(this, 42.0f), CUtil.dip2px(this, 42.0f)).config(Bitmap.Config.RGB_565).centerCrop().into(photoImageView);
		}
		//把每一个场地图片添加进布局
		placePhotosLayout.addView(itemView);
		
		// Long-pressing any tile, server or local, offers "删除" (same removal as the delete button)
		// or "取消"; the dialog reference is kept so either choice can dismiss it.
		photoImageView.setOnLongClickListener(new OnLongClickListener() {
			
			Dialog dialog = null;
			@Override
			public boolean onLongClick(View v) {
				
				dialog = showOptionDialog(BecomeShangjiaActivity.this, new String[]{"删除","取消"},
						new OnClickListener[] {
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(dialog != null){
										dialog.dismiss();
									}
									dialog = null;

									placePhotosLayout.removeView(itemView);
									if (index == 0) 
									{
										if (params.has("company_placeshowone")) 
										{
											params.remove("company_placeshowone");
										}
									}
									else if(1 == index)
									{
										if (params.has("company_placeshowtwo")) 
										{
											params.remove("company_placeshowtwo");
										}
									}
									else if(2 == index)
									{
										if (params.has("company_placeshowthree")) 
										{
											params.remove("company_placeshowthree");
										}
									}
									System.gc();
								}
							},new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(dialog != null){
										dialog.dismiss();
									}
									dialog = null;
								}
							}
						});
				// Returning false lets the long press continue to other handlers after the dialog
				// opens.
				return false;
			}
		});
	}
	
	/**
	 * 是否上门服务
	 */
	private RelativeLayout deliveryLayout;
	TextView deliveryView;
	HashMap<String, String> deliveryOptions = new HashMap<String, String>();
	/**
	 * -1 means not chosen; 1 and 0 are the ids of the yes and no options built in onClick.
	 */
	protected int deliveryValue = -1;
	/**
	 * 显示是否上门选项
	 */
	public void showDeliveryOptions(final ArrayList<DrabenoEntity_I> options){
		
		// Reuses the previous selection map so the dialog reopens with the last choice marked.
		OptionDialog dialog = new OptionDialog(BecomeShangjiaActivity.this, R.style.login_option_dialog, options, "是否上门服务", deliveryOptions, true,OptionDialog.ItemType.Companytype);
		dialog.setCallback(new OptionDialog.DialogSelectDataCallBack()
		{
			@Override
			public void onDataSelected(HashMap<String, String> data) 
			{
				deliveryOptions = data;
				// The first key of the returned map is parsed as the delivery value; an empty map
				// keeps the old value and only resets the label.
				String[] keys = data.keySet().toArray(new String[]{});
				if (keys.length >= 1) 
				{
					deliveryValue = Integer.parseInt(keys[0]);
				}
				if (data.size() == 0) 
				{
					deliveryView.setText("请选择");
				}
				else
				{
					String[] values = data.values().toArray(new String[]{});
					deliveryView.setText(StringUtil.join(values, ","));
				}
			}
		});
	}
	

	HashMap<String, String> serviceRangeOptions = new HashMap<String, String>();
	/**
	 * Set from the chosen Releasescope's range in showServiceRangeOptions.
	 */
	protected long serviceRangeValue = 0L;
	/**
	 * The chosen scope id; 0 means not chosen, and it is what gets sent as servicerange.
	 */
	long serviceRange = 0L;
	/**
	 * 加载服务范围选项
	 */
	public void loadServiceRanges()
	{
		// Loads scopes from ShoutManager, shows the picker when the list is non-empty and toasts
		// "没有数据" otherwise.
		DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
		ShoutManager.getInstance().getReleaseScopes("", new OnAsynGetListListener() {
			
			@Override
			public void OnAsynRequestFail(String errCode, String errInfo) {
				DrabenoAlertDialog.closeDialog();
				Toast(errInfo);
			}
			
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				DrabenoAlertDialog.closeDialog();
				// Skips showing the dialog if the activity finished while the request was running.
				if (BecomeShangjiaActivity.this != null && !BecomeShangjiaActivity.this.isFinishing()) {
					if(list != null && list.size() > 0 )
					{
						BecomeShangjiaActivity.this.showServiceRangeOptions(list);
					}
					else
					{
						Toast("没有数据");
					}
				}
			}
		});
	}
	/**
	 * 显示商家类型选项
	 */
	public void showCompanyTypeOptions(final ArrayList<DrabenoEntity_I> options) 
	{
		// Single choice; the callback may return null, which resets the label and leaves the old
		// company_typeid in params.
		MoreOptionDialog dialog = new MoreOptionDialog(BecomeShangjiaActivity.this, R.style.login_option_dialog, options, "商家类型选择",companyType);
		dialog.setCallback(new MoreOptionDialog.DialogSelectDataCallBack() {
			
			@Override
			public void onDataSelected(DrabenoEntity_I data) {
				companyType = (Companytype) data;
				if (companyType == null)
				{
					companyTypeView.setText("请选择");
				}
				else
				{
					// remove before put keeps one company_typeid entry per submission.
					params.remove("company_typeid");
					params.put("company_typeid", companyType.id);
					companyTypeView.setText(companyType.typename);
				}
			}
		});
	}
	/**
	 * 显示服务范围选项
	 */
	public void showServiceRangeOptions(final ArrayList<DrabenoEntity_I> list){
		// Passes the previous selection map so the last chosen scope stays marked.
		OptionDialog dialog = new OptionDialog(BecomeShangjiaActivity.this, R.style.login_option_dialog, list, "服务范围选择",serviceRangeOptions, true,OptionDialog.ItemType.Releasescope);
		dialog.setCallback(new OptionDialog.DialogSelectDataCallBack() {
			
			@Override
			public void onDataSelected(HashMap<String, String> data) {
				serviceRangeOptions = data;
				String[] keys =  data.keySet().toArray(new String[]{});
				if (keys.length >= 1) 
				{
					// The first key is the scope id, e.g. key "12" sets serviceRange to 12 and
					// then finds the scope with id 12 to copy its range.
					serviceRange = Integer.parseInt(keys[0]);
					for(int i = 0; i < list.size(); i ++){
						Releasescope releasescope = (Releasescope) list.get(i);
						if(releasescope.id == serviceRange){
							serviceRangeValue =(long) releasescope.range;
						}
					}
					
					// Replaces any earlier range and records it in the draft so recreation keeps
					// it.
					params.remove("servicerange");
					params.put("servicerange", serviceRange);
					become.range = serviceRange;
				}
				if (data.size() == 0) {
					if(serviceRangeView != null)
						serviceRangeView.setText("请选择");
				}
				else
				{
					String[] values =  data.values().toArray(new String[]{});
					if(serviceRangeView != null)
						serviceRangeView.setText(StringUtil.join(values, ","));
				}
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 10002 returns from the camera/album chooser, 1004 from the camera and 1003 from the
		// album; both image paths compress off the main thread and then call applyPhoto.
		switch (requestCode) 
		{
		case 1003:
		{
			// The album returns a content Uri, which is turned into a file path before
			// compression.
			if(data != null && data.getData() != null){
				new AsyncTask<Uri, Void, String>()
				{
					protected void onPreExecute() 
					{
						super.onPreExecute();
						DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
					};
					@Override
					protected String doInBackground(Uri... params) 
					{
						if (params != null && params[0] != null)
						{
							String output = null;
							try
							{
								// A fresh file in the temp dir receives the image, scaled to fit
								// within 800×800; any failure yields null, and then nothing is
								// applied.
								output = IOUtil.createTempFilePath(cachePath);
								//压缩图片(输入路径、输出路径、宽度、高度)
								ImageUtil.compressImage(IOUtil.getPathFromUri(BecomeShangjiaActivity.this, params[0]), output, 800.0f, 800.0f);
							} 
							catch (Exception e)
							{
								e.printStackTrace();
								output = null;
							}
							return output;
						}
						return null;
					}
					protected void onPostExecute(String result) 
					{
						DrabenoAlertDialog.closeDialog();
						if (!TextUtils.isEmpty(result)) 
						{
							applyPhoto(new File(result));
						}
					};
				}.execute(data.getData());
			}
			
		}
			break;
		case 1004:
		{
			if (photoPath != null && !photoPath.equals("")) 
			{
				// -1 is Activity.RESULT_OK; a cancelled or failed capture only shows a toast.
				if (-1 == resultCode)
				{
					new AsyncTask<String, Void, String>(){
						protected void onPreExecute() {
							super.onPreExecute();
							DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
						};
						@Override
						protected String doInBackground(String... params) 
						{
							String output = null;
							try 
							{
								output = IOUtil.createTempFilePath(cachePath);
								ImageUtil.compressImage(params[0], output, 800.0f, 800.0f);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
								output = null;
							}
							finally
							{
								// The raw camera file is deleted whether compression worked or
								// not, since only the compressed copy is used.
								new File(params[0]).delete();
							}
							return output;
						};
						protected void onPostExecute(String result) 
						{
							DrabenoAlertDialog.closeDialog();
							if (!TextUtils.isEmpty(result))
							{
								applyPhoto(new File(result));
							}
						}
					}.execute(photoPath);
				}
				else
				{
					Toast("拍照出错，请重新再试！");
				}
			}
			else
			{
				Toast("拍照出错，请重试！");				
			}
		}
			break;
		case 10002:
		{
			if (null != data) 
			{
				String action = data.getAction();
				// The chooser reports its choice through the result intent's action: "10001" opens
				// the camera and "10002" the album.
				if (action.equals("10001")) 
				{
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// With external storage the output goes through this app's FileProvider to
						// photoPath; otherwise a private content provider URI is used, matching
						// where initPhotoPath put the file.
						it.putExtra(MediaStore.EXTRA_OUTPUT, ("mounted".equals(Environment.getExternalStorageState()))?FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoPath)):InternalStorageContentProvider.CONTENT_URI);
						it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						it.putExtra("return-data", true);
						startActivityForResult(it, 1004);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else if(action.equals("10002"))
				{
					// chooseNum 0 with singleSelection requests one image returned as a Uri, not
					// as bitmap data.
					Intent intent = new Intent (BecomeShangjiaActivity.this, PhotoAlbumActivity.class);
					intent.putExtra("chooseNum", 0);//需要选择的图片数量
					intent.putExtra("returnData", false);
					intent.putExtra("singleSelection", true);
					startActivityForResult(intent, 1003);
				}
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 处理选中的图片
	 */
	private void applyPhoto(File photoFile)
	{
		// Routes the compressed file by uploadType: the first three types replace one fixed params
		// key, and place photos fill the first free of three slots.
		if (uploadType.equals("yinyezhizhao")) 
		{
			if (!(photoFile == null || TextUtils.isEmpty(photoFile.getPath()))) 
			{
				Picasso.with(this).load(photoFile).error(R.drawable.default_error).resize(CUtil.dip2px(this, 42.0f), CUtil.dip2px(this, 42.0f)).config(Bitmap.Config.RGB_565).centerCrop().into(licensePhotoView);
				// The license view is disabled after a new pick, just as when a server license is
				// shown.
				licensePhotoView.setEnabled(false);
			}
			// remove before put makes a re-pick replace the earlier file instead of adding a
			// second entry.
			if (params.has("company_license"))
			{
				params.remove("company_license");
			}
			try {
				params.put("company_license", photoFile);
				become.yingyezhizhao = photoFile;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else if (uploadType.equals("jingyingxukezheng")) 
		{
			if (!(photoFile == null || TextUtils.isEmpty(photoFile.getPath()))) 
			{
				Picasso.with(this).load(photoFile).error(R.drawable.default_error).resize(CUtil.dip2px(this, 42.0f), CUtil.dip2px(this, 42.0f)).config(Bitmap.Config.RGB_565).centerCrop().into(certificatePhotoView);
			}
			if (params.has("company_certificate")) 
			{
				params.remove("company_certificate");
			}
			try {
				params.put("company_certificate", photoFile);
				become.xukezheng = photoFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if (uploadType.equals("lianxirenzhaopian")) 
		{
			if (!(photoFile == null || TextUtils.isEmpty(photoFile.getPath()))) 
			{
				Picasso.with(this).load(photoFile).error(R.drawable.default_error).resize(CUtil.dip2px(this, 42.0f), CUtil.dip2px(this, 42.0f)).config(Bitmap.Config.RGB_565).centerCrop().into(contactPhotoView);
			}
			if (params.has("company_userphoto")) 
			{
				params.remove("company_userphoto");
			}
			try {
				params.put("company_userphoto", photoFile);
				become.contactPhoto = photoFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if (uploadType.equals("changdizhaopian")) 
		{
			List<File> tempFiles = new ArrayList<File>();
			int index = -1;
			
			// When no place slot holds a local file yet, the server-loaded tiles are cleared
			// first, so local picks replace them in the preview.
			if (!params.has("company_placeshowone") && !params.has("company_placeshowtwo") && !params.has("company_placeshowthree")) 
			{
				placePhotosLayout.removeAllViews();
			}
			// Slots fill in order; for example, if slot one is free after a deletion while two is
			// taken, the next pick goes to slot one with index 0.
			if (!params.has("company_placeshowone")) 
			{
				index = 0;
				try {
					params.put("company_placeshowone", photoFile);
					tempFiles.add(photoFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			}else if(!params.has("company_placeshowtwo"))
			{
				index = 1;
				try {
					params.put("company_placeshowtwo", photoFile);
					tempFiles.add(photoFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else if(!params.has("company_placeshowthree"))
			{
				index = 2;
				try {
					params.put("company_placeshowthree", photoFile);
					tempFiles.add(photoFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// The draft keeps only the file picked here (or an empty list if every slot was full),
			// not all pending place photos.
			become.changdi = tempFiles;
			// An empty path forces the local-file branch; no delete button is shown, but
			// long-press deletion still works.
			addPhotoView("", photoFile, false, index);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.deliveryLayout://是否上门服务
			ArrayList<DrabenoEntity_I> options = new ArrayList<DrabenoEntity_I>();
			// Yes and no are built locally as Companytype items with ids 1 and 0, which become
			// deliveryValue.
			Companytype yes = new Companytype();
			yes.id = 1;
			yes.typename = "是";
			options.add(yes);
			Companytype no = new Companytype();
			no.id = 0;
			no.typename = "否";
			options.add(no);
			showDeliveryOptions(options);
			break;
		case R.id.backButton:
			finish();
			break;
		case R.id.buynow_btn://提交客服审核				
			validateAndSubmit();
			break;
		case R.id.companyTypeLayout://商家类型选择
			DrabenoAlertDialog.loadDialog(BecomeShangjiaActivity.this);
			// Company types are fetched on each click, and the dialog is shown only if the
			// activity is still alive.
			SystemManager.getInstance().companytypelist(new OnAsynGetListListener() 
			{
				@Override
				public void OnAsynRequestFail(String errCode, String errInfo) 
				{
					DrabenoAlertDialog.closeDialog();
					Toast(errInfo);
				}
				@Override
				public void OnGetListDone(ArrayList<DrabenoEntity_I> list) 
				{
					DrabenoAlertDialog.closeDialog();
					if (BecomeShangjiaActivity.this != null && !BecomeShangjiaActivity.this.isFinishing()) {
						if(list != null && list.size() > 0 )
						{
							showCompanyTypeOptions(list);
						}
						else
						{
							Toast("没有数据");
						}
					}
				}
			});
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog caches the dialog per id, so the current text is read only on the
		// first open of each picker.
		switch (id) {
		case 0:
			String time = startTimeView.getText().toString().trim();
			if(time.equals("") || time.equals("开始")){
				// Placeholder text starts the picker at 09:00 (21:00 for the end); the stored text
				// must be "HH:mm" or parsing throws.
				time = "09:00";
			}
			String [] times = time.split(":");
			
			return new TimePickerDialog(BecomeShangjiaActivity.this, new TimePickerDialog.OnTimeSetListener() {
				
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					StringBuffer sb = new StringBuffer();
					// Values below 10 get a leading zero, so hour 9 and minute 5 give "09:05"
					// while 14 and 30 give "14:30".
					sb.append((hourOfDay/10 <=0 ? "0"+hourOfDay: hourOfDay ));
					sb.append(":");
					sb.append((minute/10 <= 0 ? "0"+minute : minute));
					
					startTimeView.setText(sb.toString());
					
					
				}
			},  Integer.parseInt(times[0]), Integer.parseInt(times[1]),true);
		case 1:
			String endTime = endTimeView.getText().toString().trim();
			if(endTime.equals("") || endTime.equals("结束")){
				endTime = "21:00";
			}
			String [] ends = endTime.split(":");
			
			return new TimePickerDialog(BecomeShangjiaActivity.this, new TimePickerDialog.OnTimeSetListener() {
				
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					StringBuffer sb = new StringBuffer();
					sb.append((hourOfDay/10 <=0 ? "0"+hourOfDay: hourOfDay ));
					sb.append(":");
					sb.append((minute/10 <= 0 ? "0"+minute : minute));
					
					endTimeView.setText(sb.toString());
					
					
				}
			},  Integer.parseInt(ends[0]), Integer.parseInt(ends[1]), true);

		default:
			break;
		}
		return null;
	}
	
}
