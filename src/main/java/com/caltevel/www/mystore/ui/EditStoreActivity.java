/*
 * Edits a store's profile. It loads the current name, intro, location and photo from the server,
 * lets the user change each one through child activities, and posts the edited values back. Name,
 * intro and location return through onActivityResult by request code and are held in fields that
 * saveStore reads, not in the views. A photo change goes from the picker popup to the camera or
 * gallery, then to background compression, a preview and an immediate upload; the upload's "field"
 * value is what saveStore later sends as "photo". loadStore and saveStore each open the shared
 * loading dialog, and each of their outcome paths closes it.
 */
package com.caltevel.www.mystore.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.managers.StoreGoodsManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.RemoteImageView;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Shop;
import com.caltevel.www.image.crop.InternalStorageContentProvider;
import com.caltevel.www.nearby.AddressChooseActivity;
import com.caltevel.www.utils.CUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;

public class EditStoreActivity extends DrabenoActivity  implements View.OnClickListener {
	private Button backButton;
	private TextView titleView;
	RemoteImageView storeImage;
	TextView storeNameView;
	TextView storeIntroView;
	TextView locationNameView;
	private LinearLayout locationRow;
	long uid;
	private Button saveButton;
	private String tempPhotoPath;
	/**
	 * `field` is the server-side photo reference sent as "photo" on save. It starts from the
	 * loaded store and is replaced after each successful upload.
	 */
	String image,field,name,intro,locations;
	private String location;
	double longs,lat;
	/**
	 * The initial 1 is overwritten in onCreate whenever an intent exists. A missing "id" extra
	 * gives -1, which loadStore treats as nothing to load.
	 */
	int storeId=1;
	/**
	 * One temp name serves every compression in this screen, so each new photo overwrites the
	 * previous compressed file.
	 */
	String tempFileName=IOUtil.createTempFileName();
	/**
	 * These codes differ from the photo-flow codes 102, 103 and 10002, so each result lands in its
	 * own case in onActivityResult.
	 */
	private final int nameRequestCode=136;
	private final int introRequestCode=137;
	private final int locationRequestCode=135;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_store);
		if(getIntent()!=null)
		storeId=getIntent().getIntExtra("id", -1);
		initViews();
		loadStore();
		initTempPath();
		
		
	}
	/**
	 * With a valid id and a network, this fetches the store with auth. On state 1 it copies the
	 * data into the fields that later calls read: uid for uploads, lat/longs for the address
	 * chooser, and the texts for saveStore. With id -1 or no network it only closes the dialog,
	 * without any message.
	 */
	private void loadStore() {
		DrabenoAlertDialog.loadDialog(EditStoreActivity.this);		
		if (storeId != -1) {
			if (NetUtil.isNetworkAvailable()) {
				RequestParams params = new RequestParams();
				params.put("id", storeId);
				HttpUtil.getWithAuth("api/shop/store_edit", false, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								DrabenoAlertDialog.closeDialog();
								if (statusCode == 200) {
									Response response = new Response(new String(
											responseBody));
									try {
										JSONObject responseJson = response.getJSONObject();
										// A response with no "state", or with a state other than
										// 1, closes the dialog silently. Only parse exceptions and
										// non-200 codes show the failure toast.
										if (responseJson.has("state"))
											if (responseJson.getInt("state") == 1) {
												JSONObject json = responseJson
														.getJSONObject("data");
												Shop store = new Shop(json);
												if (store != null) {

													uid=store.uid;
													name = store.name;
													intro = store.intro;
													locations = store.locations;
													field = store.field;
													storeNameView.setText(FieldVal.value(name));
													storeIntroView.setText(FieldVal.value(intro));
													locationNameView.setText(FieldVal.value(locations));
													Picasso.with(EditStoreActivity.this).load(store.photo)
															.error(R.drawable.no_pic)
															.config(Bitmap.Config.RGB_565)
															.into(storeImage);
													// The coordinates are kept so the address chooser
													// opens at the saved place. Save sends them
													// unchanged if no new place is picked.
													longs=store.longs;
													lat=store.lat;													
												}
											}
									} catch (Exception e) {
										EditStoreActivity.this.Toast("获取数据失败");
									}
								} else {
									EditStoreActivity.this.Toast("获取数据失败");
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								DrabenoAlertDialog.closeDialog();
							
								EditStoreActivity.this.Toast("获取数据失败");

							}
						});

			} else {
				DrabenoAlertDialog.closeDialog();
			}
		} else {
			DrabenoAlertDialog.closeDialog();
		}
	}

	private void initViews() {
		findViewById(R.id.banner_tab).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("店铺设置");
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		storeImage= (RemoteImageView) findViewById(R.id.id_store_header);
		storeImage.setOnClickListener(this);
		storeNameView = (TextView) findViewById(R.id.id_store_name);
		storeNameView.setOnClickListener(this);
		 storeIntroView= (TextView) findViewById(R.id.id_store_intro);
		 storeIntroView.setOnClickListener(this);
		 locationNameView= (TextView) findViewById(R.id.id_location_name);
         locationRow= (LinearLayout) findViewById(R.id.id_layout_location);
         locationRow.setOnClickListener(this);
         saveButton= (Button) findViewById(R.id.id_btn_save);
         saveButton.setOnClickListener(this);
	}
	/**
	 * Validation checks name, then intro, then locations, so only the first missing value is
	 * reported. `location` is assigned only in the address-chooser result, so it stays null unless
	 * a place was picked in this session.
	 */
	private void saveStore() {
		// The dialog is shown before validation, so each early return below closes it again.
		DrabenoAlertDialog.loadDialog(EditStoreActivity.this);
		RequestParams params = new RequestParams();
		params.put("photo", field);
		if(TextUtils.isEmpty(name)){
			Toast("店铺名称不能为空");
			DrabenoAlertDialog.closeDialog();
			return;}
		params.put("name", name);
		if(TextUtils.isEmpty(intro)){
			Toast("店铺介绍不能为空");
			DrabenoAlertDialog.closeDialog();
			return;
		}			
		params.put("intro", intro);
		params.put("id", storeId);
		params.put("long", longs);
		params.put("lat", lat);
		params.put("location", location);
		if(TextUtils.isEmpty(locations)){
			Toast("喊店位置未设置！");
			DrabenoAlertDialog.closeDialog();
			return;
		}
		params.put("locations", locations);
		StoreGoodsManager.getInstance().editStore(params,
				new OnAsynInsertListener() {

					@Override
					public void onInsertDone(String message) {
						DrabenoAlertDialog.closeDialog();
						EditStoreActivity.this.Toast(message);
						// RESULT_OK tells the caller the store changed. On failure the screen
						// stays open so the user can retry.
						EditStoreActivity.this.setResult(RESULT_OK);
						EditStoreActivity.this.finish();
					}

					@Override
					public void OnAsynRequestFail(String status, String message) {
						EditStoreActivity.this.Toast(message);
						DrabenoAlertDialog.closeDialog();
					}
				});
	}

		

	/**
	 * Chooses the camera's output file: the external storage root when it is mounted, otherwise
	 * the app's files directory. The name is fixed, so each capture overwrites the last.
	 * onActivityResult repeats the mounted check when it builds the camera intent, so the camera's
	 * output target matches this path.
	 */
	private void initTempPath() {
		// 照片的临时存放目录
		String sdStatus = Environment.getExternalStorageState();
		File tempDir = null;
		if (!TextUtils.isEmpty(sdStatus)
				&& Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			tempDir = new File(Environment.getExternalStorageDirectory(),
					"picker_hyh_temp.jpg");
		} else {
			// 获取内部储存（相当于app的私有空间）的路径
			tempDir = new File(this.getFilesDir(), "picker_hyh_temp.jpg");

		}
		if (tempDir != null) {
			tempPhotoPath = tempDir.getPath();
		}
	}
	/**
	 * Compresses the photo to at most 800x800 into the shared temp file, then posts it with uid
	 * and the "store" custom path. On success it stores the returned image and field. On failure
	 * it only toasts, and field keeps its old value, so a later save keeps the previous photo.
	 */
	protected void uploadPhoto(String photoPath) {
		if (!NetUtil.isNetworkAvailable()) {
			Toast("上传失败，请检查网络！");
			return;
		}
		String zipPhotoPath=null;
		try {
			zipPhotoPath=IOUtil.getTempFilePath(tempFileName);
			ImageUtil.compressImage(photoPath, zipPhotoPath, 800f, 800f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File photoFile = new File(zipPhotoPath);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("custompath", "store");	
		try {
			params.put("image", photoFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog opens only after the file is prepared; the network check above returns
		// without ever showing it.
		DrabenoAlertDialog.loadDialog(this);		
		SystemManager.getInstance().uploadImage(params,
				new OnAsynGetJsonObjectListener() {

					@Override
					public void OnAsynRequestFail(String status, String message) {
						DrabenoAlertDialog.closeDialog();
						Toast(message);
					}

					@Override
					public void OnGetJsonObjectDone(JSONObject json) {
						DrabenoAlertDialog.closeDialog();
						try {
							image = json.getString("image");
							field = json.getString("field");

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Case 102 never reads data, because the camera writes to EXTRA_OUTPUT, so it is let
		// through even when data is null. Every other case reads data and runs only when data is
		// non-null.
		if (requestCode == 102 || data != null) {
			switch (requestCode) {
			case 10002:
				// The picker popup reports the choice in the result intent's action. "10001"
				// launches the camera, "10002" the gallery, and any other action does nothing.
				String s = data.getAction();
				if (s.equals("10001")) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					try {
						// The output target is a file URI at tempPhotoPath when external storage
						// is mounted, otherwise the internal storage provider's content URI. This
						// matches initTempPath's fallback.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								"mounted".equals(Environment.getExternalStorageState()) ? Uri
										.fromFile(new File(tempPhotoPath))
										: InternalStorageContentProvider.CONTENT_URI);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 102);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (s.equals("10002")) {
					Intent intent = new Intent("android.intent.action.PICK", null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 103);
				}
				break;
			case 102:
				if (Activity.RESULT_OK == resultCode) {
					if (tempPhotoPath != null && !tempPhotoPath.equals("")) {
						// Compression reads the camera file off the main thread. A null result,
						// from a missing path or an exception, leaves the preview and field
						// unchanged.
						new AsyncTask<String, Object, String>() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								DrabenoAlertDialog.loadDialog(EditStoreActivity.this);
							}

							@Override
							protected String doInBackground(String... params) {
								if (params == null || params[0] == null) {
									return null;
								}
								String photoFilePath = null;
								try {
									photoFilePath  =  IOUtil.getTempFilePath(tempFileName);
									ImageUtil.compressImage(
											params[0], photoFilePath, 800, 800);
								} catch (Exception e) {
									e.printStackTrace();
									return null;
								}
								return photoFilePath;
							}

							@Override
							protected void onPostExecute(String photoFilePath) {
								DrabenoAlertDialog.closeDialog();
								Log.e("EditDataActivity", "相机：" + "filePath:"
										+ photoFilePath);
								if (TextUtils.isEmpty(photoFilePath)) {

								} else {
									// The tag records the local file shown in the preview. The
									// preview is resized to a 60dp square and center-cropped.
									storeImage.setTag(photoFilePath);
									Picasso.with(EditStoreActivity.this)
											.load(new File(photoFilePath))
											.error(R.drawable.mine_bar_logo_img)
											.resize(
													CUtil.dip2px(
															EditStoreActivity.this, 60),
													CUtil.dip2px(
															EditStoreActivity.this, 60))
											.config(Bitmap.Config.RGB_565).centerCrop()
											.into(storeImage);

									// The upload starts only after compression has finished and
									// runs its own dialog.
									uploadPhoto(photoFilePath);

								}

							}
						}.execute(tempPhotoPath);

					} else {
						Toast("拍照出错，请重新再试！");
					}
				} else {
					Toast("拍照出错，请重新再试！");
				}
				break;
			case 103:
				if (data != null && data.getData() != null) {
					// For the gallery, the URI is resolved to a file path in the background
					// through IOUtil.getPathFromUri. It then follows the same compress, preview
					// and upload steps as the camera.
					new AsyncTask<Uri, Object, String>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							DrabenoAlertDialog.loadDialog(EditStoreActivity.this);
						}

						@Override
						protected String doInBackground(Uri... params) {
							if (params == null || params[0] == null) {
								return null;
							}

							String photoFilePath = null;
							try {
								photoFilePath =  IOUtil.getTempFilePath(tempFileName);
								String path = IOUtil.getPathFromUri(
										EditStoreActivity.this, params[0]);

								ImageUtil.compressImage(path,
										photoFilePath, 800, 800);
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							}
							return photoFilePath;

						}

						@Override
						protected void onPostExecute(String photoFilePath) {
							DrabenoAlertDialog.closeDialog();
							if (TextUtils.isEmpty(photoFilePath)) {

							} else {
								storeImage.setTag(photoFilePath);
								Picasso.with(EditStoreActivity.this)
										.load(new File(photoFilePath))
										.error(R.drawable.mine_bar_logo_img)
										.resize(
												CUtil.dip2px(EditStoreActivity.this, 60),
												CUtil.dip2px(EditStoreActivity.this, 60))
										.config(Bitmap.Config.RGB_565).centerCrop()
										.into(storeImage);
								uploadPhoto(photoFilePath);

							}

						}
					}.execute(data.getData());

				}
				break;
			// Missing coordinates default to -1. For example, if the chooser returns no "lat",
			// then lat = -1 is sent on save.
			case locationRequestCode:
				locations=data.getStringExtra("addressName");
				lat=data.getDoubleExtra("lat", -1);
				longs=data.getDoubleExtra("longs", -1);
				location=data.getStringExtra("location");
				locationNameView.setText(locations);
				break;
			// Name and intro use the same editor activity, and the "from" extra of 1 or 2 set in
			// onClick tells it which one to edit. resultCode is not checked here, so any returned
			// intent replaces the value with its "content" extra.
			case nameRequestCode:
				 name=data.getStringExtra("content");
				storeNameView.setText(name);			
				break;
			case introRequestCode:
				 intro=data.getStringExtra("content");				
				storeIntroView.setText(intro);
				break;
				
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_store_header:
			// The popup's result comes back under 10002, and onActivityResult branches on its
			// action.
			startActivityForResult(new Intent(EditStoreActivity.this,SelectPicPopupWindow.class),
				10002);				
				overridePendingTransition(R.anim.head_coming_enter,
						R.anim.head_coming_exit);
			break;
		case R.id.id_store_name:
			Intent nameIntent = new Intent(EditStoreActivity.this,
					StoreNameOrIntroActivity.class);
			nameIntent.putExtra("from", 1);
			nameIntent.putExtra("content", storeNameView.getText().toString());
			startActivityForResult(nameIntent, nameRequestCode);

			break;
		case R.id.id_store_intro:
			Intent introIntent = new Intent(EditStoreActivity.this,
					StoreNameOrIntroActivity.class);
			introIntent.putExtra("from", 2);
			introIntent.putExtra("content", storeIntroView.getText().toString());
			startActivityForResult(introIntent, introRequestCode);
			break;
		case R.id.id_layout_location:
			// The current coordinates are passed so the chooser can start from them.
			Intent intent2 = new Intent(this, AddressChooseActivity.class);
			intent2.putExtra("lat", lat);
			intent2.putExtra("longs", longs);
			intent2.putExtra("from", 2);
			startActivityForResult(intent2, locationRequestCode);
			break;
		case R.id.id_btn_save:
			// Save reads the held fields, not the view texts.
			saveStore();
			break;
		}
	}

	



}
