/*
 * Builds the add/edit goods form: it collects images, name, price or spec, stock, shipping, intro
 * and optional rebate data, then sends them to the goods manager. In EDIT mode it first loads the
 * goods and prefills the views and the string fields. Photos go from the picker through the camera
 * or gallery, then to crop, then to upload. Each finished upload adds a quoted field and a URL
 * beside the pager's image views. The spec, shipping, intro and rule screens return their values
 * through onActivityResult by request code. The draft and publish buttons set a status and call
 * submit, which reads the shared params and string fields and picks insert or update by openType.
 */
package com.caltevel.www.mystore.ui;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.StoreGoodsManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.util.IOUtil;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.entity.GoodsInfo;
import com.caltevel.www.user.post.IntroduceActivity;
import com.caltevel.www.utils.FileUtils;
import com.caltevel.www.widget.HelpPromptDialog;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.qcloud.timchat.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddGoodsActivity extends DrabenoActivity implements View.OnClickListener {

	/**
	 * Read from the "openType" extra in onCreate. "EDIT" loads the goods and submits an update,
	 * "ADD" submits an insert, and any other value submits nothing.
	 */
	public String openType = "ADD";
	/**
	 * Both ids default to 1 when the intent lacks the extra. goodsId is sent when loading and
	 * updating, and storeId on every submit.
	 */
	private int goodsId = 1;
	private int storeId = 1;
	/**
	 * Holds the camera temp-file URI, or the gallery pick, between request codes 100 or 300 and
	 * the crop result 400. The crop writes back to this same URI.
	 */
	private Uri cameraImageUri;
	VPAdapter pagerAdapter;
	/**
	 * Pager pages, one per shown image, read directly by VPAdapter. Its size caps picking at ten
	 * images.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	
	/**
	 * Parallel to imageUrls: the images loaded for editing first, then the uploads in the order
	 * they finish, not the order they were picked; the delete button indexes imageUrls by pager
	 * position.
	 */
	List<String> uploadedFields = new ArrayList<String>();
	List<String> imageUrls = new ArrayList<String>();
	
	private String storagePath;
	private FileUtils fileUtils;
	/**
	 * One RequestParams instance for the whole activity: onClick puts "status" into it and submit
	 * adds the rest. Keys set by an earlier, failed submit attempt remain in it.
	 */
	private RequestParams params;
	
	private LinearLayout specLayout, priceSpecLayout, priceRangeLayout, ruleLayout;
	GoodsInfo goodsInfo;
	
	/**
	 * Strings filled by the sub-screens or by loadGoods and sent as they are. When a price field
	 * is empty, submit falls back to the matching text field.
	 */
	private String content, shippingFee, shippingManner, rule, priceValue, priceOriginal, priceName, priceStock, proportion;
	/**
	 * Scratch list reused to build bracketed list strings. Each use clears it first, so only one
	 * value is in it at a time.
	 */
	private List<String> tempList = new ArrayList<String>();
	private TextView titleText, specText, shippingText;
	private Button backButton, draftButton, publishButton;
	private ImageView helpImage;
	private RadioGroup rebateGroup;
	private RadioButton rebateRadio, noRebateRadio;
	private EditText rebateEdit;
	EditText nameEdit, currentPriceEdit, originalPriceEdit;
	private TextView startDateText, endDateText;
	EditText stockEdit;
	ViewPager imagePager;
	LinearLayout specSelectLayout, rebatePriceLayout, shippingLayout, introLayout, activityLayout;
	ImageView firstAddImage, addImageButton, deleteImageButton;
	private RelativeLayout imageContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgoods);
		storagePath = IOUtil.getStoragePath();
		fileUtils = new FileUtils(this);
		params = new RequestParams();
		// The intent must be read before initViews, because initViews picks the title from
		// openType.
		if (getIntent() != null) {
			openType = getIntent().getStringExtra("openType") == null ? "ADD" : getIntent().getStringExtra("openType");
			goodsId = getIntent().getIntExtra("goods_id", 1);
			storeId = getIntent().getIntExtra("store_id", 1);
		}
		// Views must exist before listeners are bound and before loadGoods writes into them.
		initViews();
		bindListeners();
		if (openType.equals("EDIT")) {
			loadGoods();
		}
	}

	/**
	 * Fetches one goods record by goodsId behind a loading dialog, then copies it into the views
	 * and into the fields that submit sends. Both callbacks close the dialog.
	 */
	private void loadGoods() {
		DrabenoAlertDialog.loadDialog(this);
		RequestParams params = new RequestParams();
		params.put("goods_id", String.valueOf(goodsId));
		StoreGoodsManager.getInstance().editGoods(params, new DrabenoManager_I.OnAsynGetOneListener() {
			
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				goodsInfo = (GoodsInfo) entity;
				nameEdit.setText(goodsInfo.name);
				List<List<String>> images = goodsInfo.images;
				if(images != null){
					// Each loaded image gets its own page view, loaded from its URL. The pager is
					// refreshed once after the loop.
					for(int i=0;i<images.size();i++){
						String imageUrl = images.get(i).get(0);
						imagePager.setVisibility(View.VISIBLE);
						firstAddImage.setVisibility(View.GONE);
						addImageButton.setVisibility(View.VISIBLE);
						ImageView imageView = new ImageView(AddGoodsActivity.this);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						Picasso.with(AddGoodsActivity.this).load(imageUrl).into(imageView);
						imageViews.add(imageView);
						// Each loaded image is [url, field]; it keeps its place beside its page.
						imageUrls.add(imageUrl);
						uploadedFields.add("\"" + images.get(i).get(1) + "\"");
					}
					pagerAdapter.notifyDataSetChanged();
				}
				
				// More than one spec name means multi-spec goods: the single price rows are hidden
				// and the lists are kept as strings for submit. For example, names Red and Blue
				// become ["Red", "Blue"] with quotes.
				if(goodsInfo.price_name != null && goodsInfo.price_name.size() > 1){
					priceSpecLayout.setVisibility(View.GONE);
					priceRangeLayout.setVisibility(View.GONE);
					// The loaded specs are sent in the spec screen's form until it replaces them.
					tempList.clear();
					for (String name : goodsInfo.price_name)
						tempList.add("\"" + name + "\"");
					priceName = tempList.toString();
					priceValue = goodsInfo.price_value.toString();
					priceStock = goodsInfo.price_stock.toString();
					if (goodsInfo.price_original != null)
						priceOriginal = goodsInfo.price_original.toString();
					if (goodsInfo.proportion != null)
						proportion = goodsInfo.proportion.toString();
				}else if(goodsInfo.price_name != null && goodsInfo.price_name.size() == 1){
					specSelectLayout.setVisibility(View.GONE);
					originalPriceEdit.setText(goodsInfo.list_price);
					currentPriceEdit.setText(String.valueOf(goodsInfo.price_value.get(0).intValue()));
					stockEdit.setText(String.valueOf(goodsInfo.price_stock.get(0).intValue()));
				}
				// The loaded shipping and intro are sent unless their screens replace them.
				shippingManner = goodsInfo.shipping_manner;
				shippingFee = goodsInfo.shipping_fee;
				content = goodsInfo.content;
				// Maps the manner code to the label shown. Code 4 leaves the label blank here,
				// while the shipping screen's result labels it. Integer.valueOf needs a numeric
				// string.
				if(Integer.valueOf(goodsInfo.shipping_manner) == 1){
					shippingText.setText("全国包邮");
				}else if(Integer.valueOf(goodsInfo.shipping_manner) == 2){
					shippingText.setText("普通快递 ￥" + goodsInfo.shipping_fee);
				}else if(Integer.valueOf(goodsInfo.shipping_manner) == 3){
					shippingText.setText("EMS ￥" + goodsInfo.shipping_fee);
				}else if(Integer.valueOf(goodsInfo.shipping_manner) == 4){
					shippingText.setText("");
				}
				DrabenoAlertDialog.closeDialog();
			}
			
			@Override
			public void OnAsynRequestFail(String url, String msg) {
				Toast(msg);
				DrabenoAlertDialog.closeDialog();
			}
		});
	}
	
	/**
	 * Starts the system crop action on the picked or captured image. The result arrives as request
	 * code 400 and is read back from cameraImageUri.
	 */
	private void cropImage(Uri fromFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fromFile, "image/*");
		intent.putExtra("crop", "true");
		// 设置宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", 1000);
		intent.putExtra("outputY", 1000);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		// 设置输出路径为文件的Uri
		intent.putExtra("output", fromFile);
		// 设置输出格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 400);
	}
	
	/**
	 * Opens a date dialog starting at today and writes the pick into the given text view. submit
	 * later parses that text.
	 */
	private void showDatePicker(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so 1 is added. The text has no zero padding, in the
				// same 年/月/日 layout that submit parses.
				view.setText(new StringBuilder().append(year).append("年").append((monthOfYear + 1)).append("月").append(dayOfMonth).append("日"));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	
	/**
	 * Uploads one image file under the "goods" path for the logged-in user. On success it appends
	 * the server's field, wrapped in quotes, and the image URL to the parallel lists.
	 */
	private void uploadImage2(String path) {
		RequestParams params = new RequestParams();
		params.put("custompath", "goods");
		params.put("uid", DrabenoService.getInstance().getLoginUser(getApplicationContext()).id);
		try {
			// RequestParams.put with a File throws when the file is missing. The exception is
			// printed and the request is still sent.
			params.put("image", new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SystemManager.getInstance().uploadImage(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

			@Override
			public void OnGetJsonObjectDone(JSONObject result) {
				try {
					String field = result.getString("field");
					// Wraps the field in double quotes unless it already has them, so abc becomes
					// "abc" and "abc" stays as it is. The quotes make uploadedFields.toString()
					// read as a quoted list.
					if (!field.startsWith("\"")) {
						field = "\"" + field;
					}
					if (!field.endsWith("\"")) {
						field = field + "\"";
					}
					uploadedFields.add(field);

					String url = result.getString("image");
					imageUrls.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnAsynRequestFail(String url, String msg) {
				Toast(msg);
			}
		});
	}
	
	/**
	 * Looks up every view, sets the title by openType, and attaches the pager adapter. It runs
	 * once from onCreate, before bindListeners.
	 */
	private void initViews() {
		findViewById(R.id.id_iv_right).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.id_btn_back);
		titleText = (TextView) findViewById(R.id.id_txt_caption);
		if (openType.equals("ADD"))
			titleText.setText("添加商品");
		else
			titleText.setText("编辑商品");
		backButton.setBackgroundResource(R.drawable.topback);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageContainer = (RelativeLayout) findViewById(R.id.image_container);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
		layoutParams.width = screenWidth;
		// The image area is full screen width and half as tall; a 1080-pixel screen gives 1080 by
		// 540.
		layoutParams.height = screenWidth / 2;
		imageContainer.setLayoutParams(layoutParams);
		imagePager = (ViewPager) findViewById(R.id.image_pager);
		firstAddImage = (ImageView) findViewById(R.id.first_add_image);
		addImageButton = (ImageView) findViewById(R.id.add_image_button);
		nameEdit = (EditText) findViewById(R.id.goods_name_edit);
		rebateGroup = (RadioGroup) findViewById(R.id.rebate_radio_group);
		rebateRadio = (RadioButton) findViewById(R.id.rebate_btn);
		noRebateRadio = (RadioButton) findViewById(R.id.not_rebate_btn);
		helpImage = (ImageView) findViewById(R.id.rebate_help_image);
		specSelectLayout = (LinearLayout) findViewById(R.id.spec_select_layout);
		rebatePriceLayout = (LinearLayout) findViewById(R.id.rebate_price_layout);
		originalPriceEdit = (EditText) findViewById(R.id.original_price_edit);
		currentPriceEdit = (EditText) findViewById(R.id.current_price_edit);
		rebateEdit = (EditText) findViewById(R.id.rebate_price_edit);
		stockEdit = (EditText) findViewById(R.id.stock_edit);
		shippingLayout = (LinearLayout) findViewById(R.id.shipping_manner_layout);
		introLayout = (LinearLayout) findViewById(R.id.introduce_layout);
		activityLayout = (LinearLayout) findViewById(R.id.activity_layout);
		shippingText = (TextView) findViewById(R.id.shipping_manner_text);
		startDateText = (TextView) findViewById(R.id.activity_start_date);
		endDateText = (TextView) findViewById(R.id.activity_end_date);
		draftButton = (Button) findViewById(R.id.draft_btn);
		publishButton = (Button) findViewById(R.id.publish_btn);
		pagerAdapter = new VPAdapter(this);
		imagePager.setAdapter(pagerAdapter);
		specLayout = (LinearLayout) findViewById(R.id.layout_spec);
		priceSpecLayout = (LinearLayout) findViewById(R.id.spec_price_layout);
		priceRangeLayout = (LinearLayout) findViewById(R.id.price_range_layout);
		ruleLayout = (LinearLayout) findViewById(R.id.layout_rule);
		specText = (TextView) findViewById(R.id.spec_text);
		deleteImageButton = (ImageView) findViewById(R.id.image_delete_button);
	}
	
	/**
	 * Adds a page for a local file. It switches from the empty placeholder to the pager and the
	 * add button, then refreshes the adapter so the new page counts.
	 */
	private void showImage(String path) {
		imagePager.setVisibility(View.VISIBLE);
		firstAddImage.setVisibility(View.GONE);
		addImageButton.setVisibility(View.VISIBLE);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Picasso.with(this).load(new File(path)).into(imageView);
		imageViews.add(imageView);
		pagerAdapter.notifyDataSetChanged();
	}
	
	private void bindListeners() {
		// The rebate price, activity dates and rule rows are shown only while the rebate option is
		// checked. submit reads them only in that case.
		rebateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.not_rebate_btn){
					rebatePriceLayout.setVisibility(View.GONE);
					activityLayout.setVisibility(View.GONE);
					ruleLayout.setVisibility(View.GONE);
				}else{
					rebatePriceLayout.setVisibility(View.VISIBLE);
					activityLayout.setVisibility(View.VISIBLE);
					ruleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		firstAddImage.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		helpImage.setOnClickListener(this);
		specSelectLayout.setOnClickListener(this);
		shippingLayout.setOnClickListener(this);
		introLayout.setOnClickListener(this);
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		ruleLayout.setOnClickListener(this);
		draftButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		deleteImageButton.setOnClickListener(this);
	}
	
	/**
	 * Checks the form in order and puts each value into the shared params. It returns with a
	 * message at the first missing value, before any request is sent. It ends by inserting or
	 * updating according to openType.
	 */
	private void submit() {
		String goodsName = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(goodsName)) {
			Toast("请输入商品名称");
			return;
		}
		params.put("name", goodsName);
		// The key gets 2 when the rebate option is checked and 1 otherwise.
		params.put("showguangjie", rebateRadio.isChecked() ? 2 : 1);
		params.put("content", content);
		if (TextUtils.isEmpty(shippingFee)) {
			shippingFee = "0";
		}
		params.put("shipping_fee", shippingFee);
		params.put("shipping_manner", shippingManner);
		params.put("uid", DrabenoService.getInstance().getCurrentUser(getApplicationContext()).id);
		params.put("store_id", storeId);
		// Sends the quoted fields as one list string, for example ["abc", "def"] with quotes
		// around each item.
		params.put("images", uploadedFields.toString());
		// priceOriginal is set by the spec screen (500) or by loaded multi-spec goods; otherwise the
		// text field is read on each submit as a one-element list, e.g. 99 becomes "[99]".
		String originalPrice = priceOriginal;
		if (TextUtils.isEmpty(originalPrice)) {
			tempList.clear();
			if (TextUtils.isEmpty(originalPriceEdit.getText().toString().trim())) {
				Toast("请输入原价");
				return;
			}
			tempList.add(originalPriceEdit.getText().toString().trim());
			originalPrice = tempList.toString();
		}
		params.put("price_original", originalPrice);
		String currentPrice = priceValue;
		if (TextUtils.isEmpty(currentPrice)) {
			tempList.clear();
			if (TextUtils.isEmpty(currentPriceEdit.getText().toString().trim())) {
				Toast("请输入现价");
				return;
			}
			tempList.add(currentPriceEdit.getText().toString().trim());
			currentPrice = tempList.toString();
		}
		params.put("price_value", currentPrice);
		String stockCount = priceStock;
		if (TextUtils.isEmpty(stockCount)) {
			tempList.clear();
			if (TextUtils.isEmpty(stockEdit.getText().toString().trim())) {
				Toast("请输入库存");
				return;
			}
			tempList.add(stockEdit.getText().toString().trim());
			stockCount = tempList.toString();
		}
		params.put("price_stock", stockCount);
		// Without spec-screen or loaded names, the goods name alone is sent, quoted but not
		// bracketed: Tea becomes "Tea" in quotes.
		if(!TextUtils.isEmpty(priceName)){
			params.put("price_name", priceName);
		}else{
			params.put("price_name", "\"" + goodsName + "\"");
		}
		// Rebate data is added only when the rebate option is checked. The proportion uses the
		// spec screen's value, or else the text field as a one-item list.
		if (rebateRadio.isChecked()) {
			String rebateProportion = proportion;
			if (TextUtils.isEmpty(rebateProportion)) {
				tempList.clear();
				if (TextUtils.isEmpty(rebateEdit.getText().toString().trim())) {
					Toast("请输入返利金额");
					return;
				}
				tempList.add(rebateEdit.getText().toString().trim());
				rebateProportion = tempList.toString();
			}
			params.put("proportion", rebateProportion);
			String startString = startDateText.getText().toString();
			String endString = endDateText.getText().toString();
			if (TextUtils.isEmpty(startString) || TextUtils.isEmpty(endString)) {
				Toast("请选择活动时间");
				return;
			}
			// Matches the text that showDatePicker writes. When parsing, SimpleDateFormat accepts
			// the one-digit months and days that the picker produces.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			Date startDate = null, endDate = null;
			try {
				startDate = simpleDateFormat.parse(startString);
				endDate = simpleDateFormat.parse(endString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// getTime is in milliseconds, so dividing by 1000 sends whole seconds since the epoch.
			params.put("sdate", startDate.getTime()/1000);
			params.put("edate", endDate.getTime()/1000);
			params.put("rule", rule);
		}
		// With neither "ADD" nor "EDIT", the params are filled but no request is made.
		if (openType.equals("ADD")) {
			insertGoods();
		} else if (openType.equals("EDIT")) {
			updateGoods();
		}
	}

	/**
	 * Sends the shared params plus the goods id to the update call. On success it returns
	 * RESULT_OK and closes. On failure it stays open so the user can retry.
	 */
	private void updateGoods() {
		DrabenoAlertDialog.loadDialog(this);
		params.put("id", goodsId);
		StoreGoodsManager.getInstance().updateGoods(params, new DrabenoManager_I.OnAsynInsertListener() {
			
			@Override
			public void onInsertDone(String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void OnAsynRequestFail(String url, String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
			}
		});
	}

	/**
	 * Same as updateGoods but calls the add request without an id.
	 */
	private void insertGoods() {
		DrabenoAlertDialog.loadDialog(this);
		StoreGoodsManager.getInstance().addGoods(params, new DrabenoManager_I.OnAsynInsertListener() {
			
			@Override
			public void onInsertDone(String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void OnAsynRequestFail(String url, String msg) {
				DrabenoAlertDialog.closeDialog();
				Toast(msg);
			}
		});
	}

	/**
	 * Launches the camera only when some app can handle it. The photo is written to a temp file
	 * whose URI is kept for the crop step (request 100).
	 */
	private void takePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (intent.resolveActivity(getPackageManager()) != null) {
				// When no temp file is made, cameraImageUri keeps whatever value it had before.
				File file = FileUtil.getTempFile(FileUtil.FileType.IMG);
				if (file != null)
					cameraImageUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				startActivityForResult(intent, 100);
			}
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is let through even with null data, because the photo is in the temp
		// file. Every other code needs non-null data.
		if (requestCode == 100 || data != null) {
			switch (requestCode) {
			case 17: // 从相册或相机中获取图片
				String status = data.getAction();
				// The picker popup reports its choice as the intent action: "10001" takes a photo
				// and "10002" opens the gallery (request 300).
				if (status.equals("10001")) {
					takePhoto();
				} else if (status.equals("10002")) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 300);
				}
				break;
			case 100:
				if (resultCode == RESULT_OK) {
					if (cameraImageUri != null)
						cropImage(cameraImageUri);
				}
				break;
			case 300:
				// A gallery pick replaces the camera URI, so crop and the later upload read the
				// chosen image.
				cameraImageUri = data.getData();
				cropImage(cameraImageUri);
				break;
			case 400:
				// The upload starts and the preview is shown at once, so the new page appears
				// before its field and URL are in the lists.
				String path = fileUtils.getPathFromUri(cameraImageUri);
				uploadImage2(path);
				showImage(path);
				break;
			case 500:
				// The spec screen's values override the text fields in submit. Hiding the
				// single-price rows stops them from being edited.
				priceValue = data.getStringExtra("price_value");
				priceOriginal = data.getStringExtra("price_original");
				priceName = data.getStringExtra("price_name");
				priceStock = data.getStringExtra("price_stock");
				proportion = data.getStringExtra("proportion");
				specText.setText("商品规格（已选）");
				priceSpecLayout.setVisibility(View.GONE);
				rebatePriceLayout.setVisibility(View.GONE);
				priceRangeLayout.setVisibility(View.GONE);
				break;
			case 600:
				shippingFee = data.getStringExtra("shipping_fee");
				shippingManner = data.getStringExtra("shipping_manner");
				// Same code-to-label mapping as in loadGoods, except that code 4 gets a label
				// here.
				if(Integer.valueOf(shippingManner) == 1){
					shippingText.setText("全国包邮");
				}else if(Integer.valueOf(shippingManner) == 2){
					shippingText.setText("普通快递 ￥" + shippingFee);
				}else if(Integer.valueOf(shippingManner) == 3){
					shippingText.setText("EMS ￥" + shippingFee);
				}else if(Integer.valueOf(shippingManner) == 4){
					shippingText.setText("到店购买");
				}
				break;
			case 700:
				content = data.getStringExtra("content");
				break;
			case 800:
				// The rule screen returns its text under the same "content" key as the intro
				// screen. The request code tells the two apart.
				rule = data.getStringExtra("content");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.first_add_image:
		case R.id.add_image_button:
			// Only opens the picker while fewer than ten pages exist, so the count cannot pass ten
			// through this path.
			if(imageViews.size() < 10){
				intent = new Intent(this, SelectPicPopupWindow.class);
				startActivityForResult(intent, 17);
			}else{
				Toast("最多只能上传十张图片");
			}
			break;
		case R.id.image_delete_button: {
			// The position is captured before the request, and the three lists are changed only
			// after the server confirms the deletion.
			int position = imagePager.getCurrentItem();
			String url = imageUrls.get(position);
			RequestParams params = new RequestParams();
			params.put("url", url);
			SystemManager.getInstance().delFile(params, new DrabenoManager_I.OnAsynDeleteListener() {
				
				@Override
				public void OnAsynRequestFail(String url, String msg) {
					Toast(msg);
				}
				
				@Override
				public void onDeleteDone(String description) {
					Toast(description);
					// Removes by int index from each list. The adapter is then told so the page
					// count drops.
					imageViews.remove(position);
					imageUrls.remove(position);
					uploadedFields.remove(position);
					pagerAdapter.notifyDataSetChanged();
				}
			});
			break;
		}
		case R.id.rebate_help_image:
			final HelpPromptDialog dialog = new HelpPromptDialog(this);
			dialog.setMessage(getResources().getString(R.string.rebate_help)).setListener(new HelpPromptDialog.HelpPromptDialogListener() {
				
				@Override
				public void onConfirm() {
					dialog.closeDialog();
				}
			});
			break;
		case R.id.spec_select_layout:
			intent = new Intent(this, AddGoodsRuleActivity.class);
			// The spec screen gets the rebate choice and, in edit mode, the loaded goods. Its
			// result arrives as request 500.
			intent.putExtra("isFandian", rebateRadio.isChecked());
			if(goodsInfo!=null)
				intent.putExtra("goodsInfo", goodsInfo);
			startActivityForResult(intent, 500);
			break;
		case R.id.shipping_manner_layout:
			intent = new Intent(this, PeiSongActivity.class);
			if(goodsInfo!=null)
				intent.putExtra("goodsInfo", goodsInfo);
			startActivityForResult(intent, 600);
			break;
		case R.id.introduce_layout:
			intent = new Intent(this, IntroduceActivity.class);
			intent.putExtra("from", 2);
			startActivityForResult(intent, 700);
			break;
		case R.id.layout_rule:
			intent = new Intent(this, IntroduceActivity.class);
			intent.putExtra("from", 3);
			startActivityForResult(intent, 800);
			break;
		case R.id.activity_start_date:
			showDatePicker(startDateText);
			break;
		case R.id.activity_end_date:
			showDatePicker(endDateText);
			break;
		// Draft sends status 0 and publish sends status 1. The status is put into the shared
		// params before submit adds the rest.
		case R.id.draft_btn:
			params.put("status", 0);
			submit();
			break;
		case R.id.publish_btn:
			params.put("status", 1);
			submit();
			break;
		}
	}

	/**
	 * Pages come straight from the activity's imageViews, so the list must be changed before
	 * notifyDataSetChanged. instantiateItem returns the view itself, which is why isViewFromObject
	 * compares by identity.
	 */
	class VPAdapter extends PagerAdapter {
		final AddGoodsActivity activity;

		VPAdapter(AddGoodsActivity addGoodsActivity) {
			activity = addGoodsActivity;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return activity.imageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(activity.imageViews.get(position));
			return activity.imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
