/*
 * Collects a real name, an ID number and three photos (ID front, ID back, a handheld ID picture),
 * then posts them to the real-name submit endpoint. Each photo slot opens a picker with request
 * code 17, 18 or 19. The picker's returned action then launches the camera or the photo album with
 * a derived code. onActivityResult compresses the result in a background task before setPhoto
 * shows it and stores the file. params and uploadPaths are the shared state: setPhoto and the
 * delete buttons add and remove the same three keys in both. submitAuth sends only once all three
 * keys are present, and a successful submit opens the result screen, whose return closes this
 * activity with RESULT_OK.
 */
package com.caltevel.www.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.photo.PhotoAlbumActivity;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.image.crop.InternalStorageContentProvider;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.IDCard;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class RealNameAuthApplyActivity extends DrabenoActivity{

	private Button headerButton, backButton;
	private EditText realNameInput, idNumberInput;
	RemoteImageView idFrontImage, idBackImage, handImage;
	ImageView idFrontDelete, idBackDelete, handDelete;
	/**
	 * Full-size camera output path, set once by initTempFile and read again when the camera result
	 * arrives.
	 */
	private String tempPhotoPath;
	/**
	 * Request body built up over the screen's life: file entries under id_number_pic1,
	 * id_number_pic2 and hand_id_pic come and go with the photo slots, while name and ID number
	 * are added only at submit time.
	 */
	RequestParams params = new RequestParams();
	/**
	 * Absolute paths of the compressed copies, keyed like the file entries in params and updated
	 * alongside them.
	 */
	HashMap<String, String> uploadPaths = new HashMap<String, String>();
	/**
	 * Directory for the compressed copies; created in onCreate and deleted in onDestroy.
	 */
	String cacheDir = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth_apply);
        // cacheDir must exist before any result handler asks IOUtil for a temp file path inside
        // it.
        cacheDir = IOUtil.createTempDir();
        uploadPaths.clear();
        initViews();
        initTempFile();
	}

	@Override
	protected void onDestroy() {
		try{
			// Wrapped so a failed delete still lets the bitmap cleanup and super.onDestroy run.
			IOUtil.deleteDir(cacheDir);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Enabling the drawing cache yields a bitmap of the view's current content, which is
		// recycled before the view goes away; the same three steps repeat for each slot here, in
		// the delete handlers and in setPhoto.
		idFrontImage.setDrawingCacheEnabled(true);
		Bitmap tmpBitmap1 = idFrontImage.getDrawingCache();
		if ((tmpBitmap1 != null) && (!tmpBitmap1.isRecycled())) {
			tmpBitmap1.recycle();
		}
		idFrontImage.setDrawingCacheEnabled(false);

		if(params.has("id_number_pic1")){
			params.remove("id_number_pic1");
		}
		
		idBackImage.setDrawingCacheEnabled(true);
		Bitmap tmpBitmap2 = idBackImage.getDrawingCache();
		if ((tmpBitmap2 != null) && (!tmpBitmap2.isRecycled())) {
			tmpBitmap2.recycle();
		}
		idBackImage.setDrawingCacheEnabled(false);

		if(params.has("id_number_pic2")){
			params.remove("id_number_pic2");
		}
	
		handImage.setDrawingCacheEnabled(true);
		Bitmap tmpBitmap3 = handImage.getDrawingCache();
		if ((tmpBitmap3 != null) && (!tmpBitmap3.isRecycled())) {
			tmpBitmap3.recycle();
		}
		handImage.setDrawingCacheEnabled(false);

		if(params.has("hand_id_pic")){
			params.remove("hand_id_pic");
		}
		uploadPaths.clear();
		super.onDestroy();
	}


	private void initViews() {
		headerButton = (Button) findViewById(R.id.header_btn);
		headerButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView headerTitleTxt = (TextView) findViewById(R.id.header_title_txt);
		headerTitleTxt.setText(getResources().getString(R.string.real_name_auth_str));

		realNameInput = (EditText) findViewById(R.id.real_name_input);
		idNumberInput = (EditText) findViewById(R.id.id_number_input);
		idFrontImage = (RemoteImageView) findViewById(R.id.id_number_front_pic);
		// Only an empty slot (delete icon hidden) starts the picker, with request code 17 for the
		// front image; onActivityResult turns that into 1021 for the camera or 1030 for the album.
		idFrontImage.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				if(idFrontDelete.getVisibility() == View.VISIBLE){
					if(params.has("id_number_pic1")&&uploadPaths.containsKey("id_number_pic1")){
								
					}else{
						
					}
				}else{
					//add
					startActivityForResult(new Intent(RealNameAuthApplyActivity.this, 
							com.drabeno.widget.SelectPicPopupWindow.class), 17);
					overridePendingTransition(R.anim.slide_bottom, R.anim.slide_top);
				}
			}
		});
		
		idFrontDelete = (ImageView) findViewById(R.id.id_number_front_pic_delete);
		// Empties the front slot: the file leaves params and uploadPaths so submitAuth treats the
		// slot as missing, the cached bitmap is freed and the add placeholder returns.
		idFrontDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(params.has("id_number_pic1")){
					params.remove("id_number_pic1");
				}
				uploadPaths.remove("id_number_pic1");
				idFrontImage.setDrawingCacheEnabled(true);
				Bitmap tmpBitmap = idFrontImage.getDrawingCache();
				if ((tmpBitmap != null) && (!tmpBitmap.isRecycled())) {
					tmpBitmap.recycle();
				}
				idFrontImage.setDrawingCacheEnabled(false);
				idFrontImage.setImageResource(R.drawable.add_new_photo);
				idFrontDelete.setVisibility(View.GONE);
			}
		});
		
		idBackImage = (RemoteImageView) findViewById(R.id.id_number_back_pic);
		// Same flow as the front slot, using request code 18, which later becomes 1022 or 1031.
		idBackImage.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				if(idBackDelete.getVisibility() == View.VISIBLE){
					if(params.has("id_number_pic2")&&uploadPaths.containsKey("id_number_pic2")){
								
					}else{
						
					}
				}else{
					//add
					startActivityForResult(new Intent(RealNameAuthApplyActivity.this, 
							com.drabeno.widget.SelectPicPopupWindow.class), 18);
					overridePendingTransition(R.anim.slide_bottom, R.anim.slide_top);
				}
			}
		});
		idBackDelete = (ImageView) findViewById(R.id.id_number_back_pic_delete);
		// Same clearing steps as the front slot, for the id_number_pic2 key.
		idBackDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(params.has("id_number_pic2")){
					params.remove("id_number_pic2");
				}
				uploadPaths.remove("id_number_pic2");
				idBackImage.setDrawingCacheEnabled(true);
				Bitmap tmpBitmap = idBackImage.getDrawingCache();
				if ((tmpBitmap != null) && (!tmpBitmap.isRecycled())) {
					tmpBitmap.recycle();
				}
				idBackImage.setDrawingCacheEnabled(false);
				idBackImage.setImageResource(R.drawable.add_new_photo);
				idBackDelete.setVisibility(View.GONE);
			}
		});
		
		handImage = (RemoteImageView) findViewById(R.id.hand_id_number_pic);
		// Same flow as the front slot, using request code 19, which later becomes 1023 or 1032.
		handImage.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				if(handDelete.getVisibility() == View.VISIBLE){
					if(params.has("hand_id_pic")&&uploadPaths.containsKey("hand_id_pic")){
								
					}else{
						
					}
				}else{
					//add
					startActivityForResult(new Intent(RealNameAuthApplyActivity.this, 
							com.drabeno.widget.SelectPicPopupWindow.class), 19);
					overridePendingTransition(R.anim.slide_bottom, R.anim.slide_top);
				}
			}
		});
		handDelete = (ImageView) findViewById(R.id.hand_id_number_pic_delete);
		// Same clearing steps as the front slot, for the hand_id_pic key.
		handDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(params.has("hand_id_pic")){
					params.remove("hand_id_pic");
				}
				uploadPaths.remove("hand_id_pic");
				handImage.setDrawingCacheEnabled(true);
				Bitmap tmpBitmap = handImage.getDrawingCache();
				if ((tmpBitmap != null) && (!tmpBitmap.isRecycled())) {
					tmpBitmap.recycle();
				}
				handImage.setDrawingCacheEnabled(false);
				handImage.setImageResource(R.drawable.add_new_photo);
				handDelete.setVisibility(View.GONE);
			}
		});	
		
		findViewById(R.id.submit_auth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAuth();
			}
		});
	}
	
	/**
	 * Checks run in order: name non-empty, ID number non-empty, then IDCard.validate; any failure
	 * shows a toast and stops, and an exception from validate counts as an invalid number. The
	 * request goes out only when all three photo keys are in params; with any photo missing the
	 * method ends without a message.
	 */
	final void submitAuth(){
		if (realNameInput.getText() == null
				|| TextUtils.isEmpty(realNameInput.getText().toString())) 
		{
			Toast(getResources().getString(R.string.real_anme_null));
		}else{
			if (idNumberInput.getText() == null
					|| TextUtils.isEmpty(idNumberInput.getText().toString())) 
			{
				Toast(getResources().getString(R.string.err_id_number));
			}else{
				try{
					String msg = new IDCard().validate(idNumberInput.getText().toString());
					// a non-empty result means the ID number is invalid
					if(!TextUtils.isEmpty(msg)){
						Toast(getResources().getString(R.string.err_id_number));
						return;
					}
				}catch(Exception e){
					Toast(getResources().getString(R.string.err_id_number));
					return;
				}
				
				if(!params.has("id_number_pic1")||!params.has("id_number_pic2")||!params.has("hand_id_pic")){
				}else{
					// The loading dialog opens before the network check, so the offline branch
					// below has to close it itself.
					DrabenoAlertDialog.loadDialog(RealNameAuthApplyActivity.this);
					params.put("real_name", realNameInput.getText().toString());
					params.put("id_number", idNumberInput.getText().toString());
					if(NetUtil.isNetworkAvailable()){
						HttpUtil.postWithAuth("api/realname/submit", true, params, new AsyncHttpResponseHandler() {
							public void onFailure(int statusCode, Header[] headers,
									byte[] errorResponce, Throwable e) {
								// Dialog and toast work is posted through runOnUiThread so it
								// happens on the main thread.
								runOnUiThread(new Runnable() {
									public void run() {
										DrabenoAlertDialog.closeDialog();
										Toast(DrabenoApplication.getContext().getString(R.string.error_request_retry));
									}
								});
							}
							
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responce) {
								runOnUiThread(new Runnable() {
									public void run() {
										DrabenoAlertDialog.closeDialog();
									}
								});
								try {
									// A state of 1 opens the result screen with request code 102;
									// any other state shows the server's msg. A body that fails to
									// parse, or lacks state or msg, throws a JSONException into
									// the catch, which shows the retry message.
									Response httpResponse = new Response(new String(responce));
									JSONObject json = httpResponse.getJSONObject();
									int state = json.getInt("state");
									String msg = json.getString("msg");
									if (state != 1) {
										runOnUiThread(new Runnable() {
											private String message = msg;
											public void run() {
												Toast(message);
											}
										});
									} else {
										startActivityForResult(new Intent(RealNameAuthApplyActivity.this, 
												RealNameAuthResultActivity.class), 102);
									}
								} catch (Exception e) {
									Toast(DrabenoApplication.getContext().getString(R.string.error_request_retry));
								}
							}

							public void onFinish() {// 完成后调用，失败，成功，都要调用
							}

						});
					}else{
						DrabenoAlertDialog.closeDialog();
						Toast(DrabenoApplication.getContext().getString(R.string.network_error));
					}
				}
			}
		}
	}
	
	
	/**
	 * Picks where the camera writes: a fixed file name on external storage when it is mounted,
	 * otherwise in the app's private files directory. onActivityResult repeats the same mount
	 * check to choose the camera's output target, so the two checks must agree.
	 */
	public void initTempFile() {
		String storageSatte = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageSatte)) {// 存在SD卡优先采用SD卡
			File f = new File(Environment.getExternalStorageDirectory(),
					"picker_hyh_temp.jpg");
			tempPhotoPath = f.getPath();
		} else {
			File f = new File(this.getFilesDir(),
					"picker_hyh_temp.jpg");
			tempPhotoPath = f.getPath();
		}
	}

	/**
	 * flag is the request code of the finished camera (1021 to 1023) or album (1030 to 1032) step,
	 * e.g. 1022 and 1031 both fill the ID-back slot. For that slot it recycles the old cached
	 * bitmap, loads the file into the view as a 60dp centre-cropped square, shows the delete icon
	 * and replaces the slot's entries in params and uploadPaths. Any other flag is ignored.
	 */
	final void setPhoto(int flag, File photoFile) {
		switch (flag) {
		case 1021:
		case 1030:
			idFrontImage.setDrawingCacheEnabled(true);
			Bitmap tmpBitmap1 = idFrontImage.getDrawingCache();
			if ((tmpBitmap1 != null) && (!tmpBitmap1.isRecycled())) {
				tmpBitmap1.recycle();
			}
			idFrontImage.setDrawingCacheEnabled(false);

			if (photoFile == null || TextUtils.isEmpty(photoFile.getPath())) {
			} else {
				Picasso.with(this).load(photoFile)
						.error(R.drawable.defalt_bg)
						.resize(CUtil.dip2px(this, 60F),
								CUtil.dip2px(this, 60F))
						.config(Bitmap.Config.RGB_565).centerCrop()
						.into(idFrontImage);
			}
			idFrontDelete.setVisibility(View.VISIBLE);
			if(params.has("id_number_pic1")){
				params.remove("id_number_pic1");
			}
			// If params.put throws FileNotFoundException, the slot has no entry in params or
			// uploadPaths, because both were cleared above, so submitAuth still treats it as
			// empty.
			try {
				params.put("id_number_pic1", photoFile);
				uploadPaths.put("id_number_pic1", photoFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1022:
		case 1031:
			idBackImage.setDrawingCacheEnabled(true);
			Bitmap tmpBitmap2 = idBackImage.getDrawingCache();
			if ((tmpBitmap2 != null) && (!tmpBitmap2.isRecycled())) {
				tmpBitmap2.recycle();
			}
			idBackImage.setDrawingCacheEnabled(false);

			if (photoFile == null || TextUtils.isEmpty(photoFile.getPath())) {
			} else {
				Picasso.with(this).load(photoFile)
						.error(R.drawable.defalt_bg)
						.resize(CUtil.dip2px(this, 60F),
								CUtil.dip2px(this, 60F))
						.config(Bitmap.Config.RGB_565).centerCrop()
						.into(idBackImage);
			}
			idBackDelete.setVisibility(View.VISIBLE);
			if(params.has("id_number_pic2")){
				params.remove("id_number_pic2");
			}
			try {
				params.put("id_number_pic2", photoFile);
				uploadPaths.put("id_number_pic2", photoFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1023:
		case 1032:
			handImage.setDrawingCacheEnabled(true);
			Bitmap tmpBitmap3 = handImage.getDrawingCache();
			if ((tmpBitmap3 != null) && (!tmpBitmap3.isRecycled())) {
				tmpBitmap3.recycle();
			}
			handImage.setDrawingCacheEnabled(false);

			if (photoFile == null || TextUtils.isEmpty(photoFile.getPath())) {
			} else {
				Picasso.with(this).load(photoFile)
						.error(R.drawable.defalt_bg)
						.resize(CUtil.dip2px(this, 60F),
								CUtil.dip2px(this, 60F))
						.config(Bitmap.Config.RGB_565).centerCrop()
						.into(handImage);
			}
			handDelete.setVisibility(View.VISIBLE);
			if(params.has("hand_id_pic")){
				params.remove("hand_id_pic");
			}
			try {
				params.put("hand_id_pic", photoFile);
				uploadPaths.put("hand_id_pic", photoFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 17:
		case 18:
		case 19:
			// The picker reports its choice as the intent action. The camera branch adds 1004 to
			// the slot code and the album branch adds 1013, e.g. 17 becomes 1021 or 1030, and
			// setPhoto maps both back to the front slot.
			if (data != null) {
				String res = data.getAction();
				if (res.equals("10001")) {// 拍照
					Intent it = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The output target is a file URI for tempPhotoPath when external storage
						// is mounted, else the internal content provider's URI, matching the
						// location chosen in initTempFile.
						it.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Environment.MEDIA_MOUNTED.equals(Environment
										.getExternalStorageState()) ? Uri
										.fromFile(new File(tempPhotoPath))
										: InternalStorageContentProvider.CONTENT_URI);
						it.putExtra(
								"return-data",
								true);
						startActivityForResult(
								it,
								requestCode + 1004);// 1021 ,1022 ,1023
					} catch (Exception e) {// 防止open相机时出错
						e.printStackTrace();
					}
				} else if (res.equals("10002")) {// 手机照片库
			        Intent	i = new Intent(RealNameAuthApplyActivity.this, 
							PhotoAlbumActivity.class);
					i.putExtra("chooseNum", 0);
					i.putExtra("returnData", false);
					i.putExtra("singleSelection", true);
					startActivityForResult(i, requestCode + 1013);// 1030 ,1031 ,1032
				} 
			}
			break;
		case 1021:// 拍照Imageview1
		case 1022:// 拍照Imageview2
		case 1023:// 拍照Imageview3
			if (tempPhotoPath == null || tempPhotoPath.equals("")) {
				Toast("拍照出错，请重试！");
				return;
			}
			// Compression into a new file in cacheDir runs off the main thread while a loading
			// dialog shows; a null result, from a failed compression, leaves the slot as it was.
			if (Activity.RESULT_OK == resultCode) {
				new AsyncTask() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						DrabenoAlertDialog.loadDialog(RealNameAuthApplyActivity.this);
					}

					@Override
					protected Object doInBackground(Object... params) {
						try {
							String outPath = IOUtil.createTempFilePath(cacheDir);
							ImageUtil.compressImage((String) params[0], outPath,
									800F, 800F);
							return outPath;
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						} finally {
							// The raw capture is removed in finally, so it goes whether
							// compression succeeded or failed.
							new File((String) params[0]).delete();
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						DrabenoAlertDialog.closeDialog();
						String path = (String) result;
						if (!TextUtils.isEmpty(path)) {
							setPhoto(requestCode, new File(path));
						}
					}
				}.execute(tempPhotoPath);
			} else {
				Toast("拍照出错，请重新再试！");
			}
			break;
		case 1030:
		case 1031:
		case 1032:
			// The album's content URI is turned into a file path by IOUtil.getPathFromUri, and a
			// compressed copy is written to cacheDir; the chosen source file is not deleted.
			if (data != null && data.getData() != null) {
				new AsyncTask<Uri, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						DrabenoAlertDialog.loadDialog(RealNameAuthApplyActivity.this);
					}

					@Override
					protected String doInBackground(Uri... uri) {
						if (uri != null && uri[0] != null) {
							try {
								String outPath = IOUtil.createTempFilePath(cacheDir);
								ImageUtil.compressImage(IOUtil
										.getPathFromUri(RealNameAuthApplyActivity.this,
												uri[0]), outPath, 800F, 800F);
								return outPath;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(String path) {
						DrabenoAlertDialog.closeDialog();
						if (!TextUtils.isEmpty(path)) {
							setPhoto(requestCode,new File(path));
						}
					}
				}.execute(data.getData());
			}
			break;
		// The result screen has returned, so this screen reports RESULT_OK to its caller and
		// closes, whatever result code came back.
		case 102:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
