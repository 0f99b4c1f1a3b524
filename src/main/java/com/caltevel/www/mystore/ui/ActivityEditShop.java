/*
 * Edits one shop's logo, name, intro and banner images, loading the current values by shop id and
 * saving them back through a chain of HTTP requests. Every request reports to the shared handler,
 * which reads the reply from fields on myGlobal and then starts the next step. A save runs in
 * order: the optional logo upload (type 5), then each locally added banner one at a time (type 6),
 * then the final submission (type 7). Images come from the camera or the album through an action
 * sheet, and pickType decides whether a picked image becomes the logo or a new banner. Banners
 * from the server carry index 0 and are deleted with a server request (type 8), while local ones
 * carry index 1 and are dropped from the list.
 */
package com.caltevel.www.mystore.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.image.crop.InternalStorageContentProvider;
import com.caltevel.www.mystore.adapter.AdpFilesShopBanner;
import com.caltevel.www.mystore.item.ActionItem;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.mystore.item.ItemShopInfo;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.MyHttpConnection;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.MyBaseDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑喊店界面
 * 提供修改上传LOGO、名称、简介的功能。
 */
public class ActivityEditShop extends MyBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Replaced in onCreate by the "id" intent extra, which is -1 when that extra is missing.
	 */
	int shopId = 1;

	Bitmap logoBitmap = null;

	private File tempFile = null;

	EditText nameEdit;
	TextWatcher nameWatcher;

	EditText introEdit;
	TextWatcher introWatcher;

	GridView gridBanner;
	AdpFilesShopBanner bannerAdapter;
	ArrayList<FileInfo> bannerFiles = new ArrayList<FileInfo>();
	/**
	 * Values for pickType: ACTION_PICK_CODE sends a picked image to the logo, and ACTION_ADD_CODE
	 * adds it as a new banner.
	 */
	final int ACTION_PICK_CODE = 11;
	final int ACTION_ADD_CODE = 22;
	int pickType = ACTION_PICK_CODE;

	/**
	 * Local path of the compressed new logo. Empty means the logo is unchanged, and "error" marks
	 * a failed compression. uploadLogo skips the logo upload in both cases.
	 */
	String logoPath = "";
	/**
	 * Server path returned by the logo upload. submitShop sends it as "photo" only when it is not
	 * empty.
	 */
	String photoPath = "";

	ItemShopInfo shopInfo = new ItemShopInfo();

	private MyBaseDialog pickerDialog = null;
	/**
	 * Position of the banner waiting for delete confirmation. It is set by a delete tag click and
	 * read by the confirm button and by the type 8 reply.
	 */
	int selectedIndex = -1;

	YMDialog2 loginPromptDialog = null;

	/**
	 * Directory made in onCreate for compressed images and deleted in onDestroy.
	 */
	String tempDirName = null;

	@SuppressLint("HandlerLeak")
	Runnable dismissLoadingTask = new Runnable() {

		@Override
		public void run() {
			DrabenoAlertDialog.closeDialog();
		}
	};

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// "type" is the request code given to MyHttpConnection. Going by the toasts, state 1
			// is a network error and state 2 is a content error. State 0 means a reply arrived,
			// and myGlobal.result == 1 marks success.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			handler.removeCallbacks(dismissLoadingTask);
			handler.postDelayed(dismissLoadingTask, 20000);
			setLoading(false);
			switch (type) {
			// Shop info reply. On success the global copy is cleared once copied so it is not
			// reused. On failure the save button is hidden, so nothing can be submitted.
			case 2:
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", 0).show();
				} else if (state == 2) {
					Toast.makeText(context, "内容出错。", 0).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						shopInfo = ItemShopInfo.copy(myGlobal.shopInfo);
						myGlobal.shopInfo.clear();
						bindShopInfo();
					} else {
						Toast.makeText(context, myGlobal.message, 0).show();
						findViewById(R.id.btnSave).setVisibility(View.GONE);
					}
				}
				break;
				
			// Server-side banner delete. The row at selectedIndex is removed only after the server
			// confirms it.
			case 8:
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", 0).show();
				} else if (state == 2) {
					Toast.makeText(context, "内容出错。", 0).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						bannerFiles.remove(selectedIndex);
						bannerAdapter.setItems(bannerFiles);
						resizeGridToContent(gridBanner);
					} else {
						Toast.makeText(context, myGlobal.message, 0).show();
					}
				} else {
					Toast.makeText(context, myGlobal.message, 0).show();
				}
				break;

			// Final submit. On success, pending messages are dropped so the dismiss task cannot
			// run after finish, and RESULT_OK tells the caller the shop changed.
			case 7:
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", 0).show();
				} else if (state == 2) {
					Toast.makeText(context, "上传内容出错。", 0).show();
				} else if (state == 0) {
					Toast.makeText(context, myGlobal.message, 0).show();
					if (myGlobal.result == 1) {
						handler.removeCallbacksAndMessages(null);
						setResult(RESULT_OK);
						finish();
					}

				}
				break;

			// Reply for one banner upload. A success records the returned path in both
			// uploadedSliderUrls and the comma-joined sliderIds, then continues with the next
			// banner. A rejection empties sliderIds, so submitShop sends no sliders_add at all.
			// For example, if "a" uploads and the second banner is rejected, no banners are added.
			// States 1 and 2 only close the dialog and stop the chain.
			case 6:
				if (state == 1) {
					DrabenoAlertDialog.closeDialog();
					Toast.makeText(context, "网络错误请检查网络设置。", 0).show();

				} else if (state == 2) {
					DrabenoAlertDialog.closeDialog();
					Toast.makeText(context, "上传内容出错。", 0).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						Log.w("<HTTP>", String.format("海报上传成功(No)----->%d\n",
								pendingUploadIndex));
						uploadedSliderUrls.add(myGlobal.imagePath);
						if (TextUtils.isEmpty(sliderIds))
							sliderIds = myGlobal.imagePath;
						else
							sliderIds = sliderIds + "," + myGlobal.imagePath;
						myGlobal.imagePath = "";
						uploadNextSlider();
					} else {
						Toast.makeText(context, myGlobal.message, 0).show();
						sliderIds = "";
						submitShop();
					}
				}

				break;

			// Logo reply. It resets the banner cursor so the banner uploads start from position 0.
			// A rejected logo clears photoPath, so the submit omits "photo" but the save still
			// goes on.
			case 5:
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", 0).show();
					DrabenoAlertDialog.closeDialog();
				} else if (state == 2) {
					Toast.makeText(context, "上传内容出错。", 0).show();
					DrabenoAlertDialog.closeDialog();
				} else if (state == 0) {
					sliderIds = "";
					pendingUploadIndex = -1;
					if (myGlobal.result == 1) {
						photoPath = myGlobal.imagePath;
						myGlobal.imagePath = "";
						uploadNextSlider();
					} else {
						Toast.makeText(context, myGlobal.message, 0).show();
						photoPath = "";
						myGlobal.imagePath = "";
						uploadNextSlider();
					}
				}

				break;

			}
		}

	};

	/**
	 * Sums the natural height of each item as if the items were stacked, then adds 10px plus 10px
	 * between items. For example, 3 items of 100px give 10 + 300 + 20 = 330. It returns 0 for an
	 * empty adapter or no adapter. The grid is made this tall so it shows all its rows inside a
	 * scrolling parent.
	 */
	public static int resizeGridToContent(GridView grid) {
		BaseAdapter listAdapter = (BaseAdapter) grid.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i <= listAdapter.getCount() - 1; i++) {
				View listItem = listAdapter.getView(i, null, grid);
				if (listItem != null) {
					// measure unconstrained to get the item's natural height
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = grid.getLayoutParams();
			if (listAdapter.getCount() == 0)
				params.height = 0;
			else
				params.height = 10 + totalHeight
						+ 10 * (listAdapter.getCount() - 1);
			grid.setLayoutParams(params);
			grid.requestLayout();
			return params.height;
		} else {
			return 0;
		}
	}

	/**
	 * flag is stored as the index: 0 means the banner is already on the server and 1 means a local
	 * file waiting for upload. For server banners, name holds the banner id, which is later sent
	 * as sliders_id on delete.
	 */
	final void addFileInfo(String path, String type, int flag, String name,
			Uri uri) {
		FileInfo fInfo = new FileInfo();
		fInfo.path = path;
		fInfo.uri = uri;
		fInfo.type = type;
		fInfo.index = flag;
		fInfo.name = name;
		bannerFiles.add(fInfo);
	}

	/**
	 * The reply arrives at handler case 2, which fills shopInfo and calls bindShopInfo.
	 */
	private void loadShopInfo() {
		DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
		MyHttpConnection http = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(shopId));
		http.get(this, 2, params, handler);
	}

	/**
	 * Position of the last banner sent for upload, or -1 before the first. Scanning from this plus
	 * one sends each local banner once per save.
	 */
	int pendingUploadIndex = -1;
	/**
	 * Comma-joined uploaded paths. Here it serves as the flag for whether any banner uploaded
	 * successfully.
	 */
	String sliderIds = "";

	/**
	 * Sent through ArrayList.toString, so the server receives a form like "[a, b]".
	 */
	ArrayList<String> uploadedSliderUrls = new ArrayList<String>();

	/**
	 * If no user is logged in, it builds a prompt whose confirm button logs out, and the chain
	 * stops. Otherwise it uploads the next index-1 banner after pendingUploadIndex as type 6 and
	 * returns. The handler calls back here after each success, and once none remain it submits.
	 * For example, with indexes [0,1,0,1] it uploads position 1, then 3, then calls submitShop.
	 */
	final void uploadNextSlider() {

		if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null) {
			if (loginPromptDialog != null)
				loginPromptDialog.dismissDialog();
			loginPromptDialog = new YMDialog2(
					ActivityEditShop.this)
					.setTitle(this.getResources().getString(R.string.text_error_hint))
					.setMessage(this.getResources().getString(R.string.login_time_up))
					.setConfirmText(this.getResources().getString(R.string.text_name_ok))
					.setOnConfirmListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loginPromptDialog.dismissDialog();
							logout();
						}
					});
			return;
		}
		for (int i = pendingUploadIndex + 1; i < bannerFiles.size(); i++) {
			if (bannerFiles.get(i).getIndex() == 1) {
				pendingUploadIndex = i;
				MyHttpConnection http = new MyHttpConnection();
				RequestParams params = new RequestParams();
				// Uses the global user id, or the logged-in user's id when the global one is
				// empty.
				params.put(
						"uid",
						myGlobal.user.getUserId().equals("") ? String.valueOf(
								DrabenoService.getInstance().getCurrentUser(DrabenoApplication
										.getContext()).id).toString() : myGlobal.user
								.getUserId());
				params.put("custompath", "slider");
				try {
					params.put("image",
							new File(bannerFiles.get(i).getPath()) );
				} catch (FileNotFoundException e) {
				}
				DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
				http.post(this, 6, params,
						handler);

				return;
			}
		}
		// The chain ends with submitShop whether or not any banner was uploaded.
		if (pendingUploadIndex >= 0) {
			submitShop();
			return;
		}

		submitShop();
	}

	/**
	 * Entry point of a save. The list is cleared so paths from an earlier save are not sent again.
	 * Without a usable new logo it goes straight to the banners. Otherwise the logo goes up as
	 * type 5 under custompath "store", and the handler continues the chain.
	 */
	private void uploadLogo() {
		uploadedSliderUrls.clear();
		if (TextUtils.isEmpty(logoPath) || logoPath.equals("error")) {
			Log.w("<HTTP>", "没有LOGO变更");
			Log.w("<HTTP>", "海报上传开始");
			sliderIds = "";
			pendingUploadIndex = -1;
			uploadNextSlider();
			return;

		}
		Log.w("<HTTP>", "LOGO上传开始");
		MyHttpConnection http = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(
				"uid",
				TextUtils.isEmpty(myGlobal.user.getUserId()) ? String.valueOf(
						DrabenoService.getInstance()
								.getCurrentUser(DrabenoApplication.getContext())
								.id).toString() : myGlobal.user.getUserId());
		params.put("custompath", "store");
		try {

			params.put("image", new File(logoPath) );

		} catch (FileNotFoundException e) {
		}
		DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
		http.post(this, 5, params, handler);
	}

	/**
	 * Sends id, name and intro, plus "photo" when the logo uploaded and "sliders_add" when at
	 * least one banner succeeded. runOnUiThread keeps the dialog call on the main thread whichever
	 * thread reaches this point.
	 */
	final void submitShop() {

		Log.w("<HTTP>", "上传终结");
		MyHttpConnection http = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(shopId));
		params.put("name", ((EditText) findViewById(R.id.edit_name)).getText()
				.toString());
		params.put("intro",
				((EditText) findViewById(R.id.edit_intro)).getText().toString());
		if (!photoPath.equals(""))
			params.put("photo", photoPath);
		if (!sliderIds.equals("")) {
			params.put("sliders_add", uploadedSliderUrls.toString());
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
			}
		});

		http.post(this, 7, params,
				handler);
	}

	/**
	 * Loads the logo through Picasso and falls back to the default head image. The length watchers
	 * are attached before setText, so text from the server that is too long triggers them. The
	 * banner list is then rebuilt from shopInfo.
	 */
	final void bindShopInfo() {
		if (!TextUtils.isEmpty(shopInfo.getPhoto())) {

			Picasso.with(context).load(shopInfo.getPhoto())
					.error(R.drawable.userhead).config(Bitmap.Config.RGB_565)
					.into(((ImageView) findViewById(R.id.logo)));
		}

		nameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Above 20 characters it deletes from position 20 up to the cursor. For example,
				// 23 characters with the cursor at 23 become 20. The watcher is removed around the
				// delete so the edit does not re-enter afterTextChanged. With the cursor before 21
				// the text stays too long, and the save check rejects it.
				if (s != null && s.length() > 20) {
					Toast.makeText(
							ActivityEditShop.this,
							String.format(
									getResources().getString(
											R.string.text_character_reach_limit),
									20), Toast.LENGTH_SHORT).show();
					nameEdit.removeTextChangedListener(nameWatcher);
					if (nameEdit.getSelectionStart() >= 21)
						s.delete(20, nameEdit.getSelectionStart());

					nameEdit.addTextChangedListener(nameWatcher);
				}

			}
		};
		nameEdit.addTextChangedListener(nameWatcher);
		nameEdit.setText(shopInfo.getName());

		introEdit = (EditText) findViewById(R.id.edit_intro);
		introWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The warning already appears at exactly 150 characters, but text is deleted only
				// when the cursor is at 151 or beyond, trimming back to 150.
				if (s != null && s.length() >= 150) {
					Toast.makeText(
							ActivityEditShop.this,
							String.format(
									getResources().getString(
											R.string.text_character_reach_limit),
									150), Toast.LENGTH_SHORT).show();
					introEdit.removeTextChangedListener(introWatcher);
					if (introEdit.getSelectionStart() >= 151)
						s.delete(150, introEdit.getSelectionStart());

					introEdit.addTextChangedListener(introWatcher);
				}

			}
		};

		introEdit.addTextChangedListener(introWatcher);
		introEdit.setText(shopInfo.getIntro());

		// Cleared before refilling so that reloading does not duplicate banners.
		bannerFiles.clear();
		bannerAdapter.setItems(bannerFiles);

		if (this != null && !isFinishing())
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Server banners enter with index 0 and their id as name. The adapter is
					// updated only in onPostExecute, on the main thread.
					for (int i = 0; i < shopInfo.banners.size(); i++) {
						addFileInfo(shopInfo.banners.get(i).getImage(), "image",
								0, shopInfo.banners.get(i)
										.getId(), null);
					}

					return null;
				}

				protected void onPostExecute(Void v) {
					super.onPostExecute(v);
					bannerAdapter.setItems(bannerFiles);
					resizeGridToContent(gridBanner);
					DrabenoAlertDialog.closeDialog();
				}

			}.execute();

	}

	private void initTitle() {
		((TextView) this.findViewById(R.id.textViewTitle)).setText("编辑喊店");

	}

	private void initClickListeners() {
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		this.findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.logo).setOnClickListener(this);
	}

	/**
	 * The adapter shares bannerFiles. onItemClick treats the position just past the last banner as
	 * the add cell.
	 */
	private void initBannerGrid() {
		gridBanner = (GridView) findViewById(R.id.gridHaibao);
		bannerAdapter = new AdpFilesShopBanner(this, bannerFiles);
		gridBanner.setAdapter(bannerAdapter);
		gridBanner.setOnItemClickListener(this);
	}

	/**
	 * Needs tempFile from prepareTempFile. When external storage is mounted, the photo is written
	 * there through the FileProvider, and otherwise through the internal content provider. The
	 * write grant lets the camera app fill it. With no camera app the request is dropped silently.
	 */
	private void openCamera() {

		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			it.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState()) ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile)
							: InternalStorageContentProvider.CONTENT_URI);
			it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			it.putExtra("return-data", true);
			startActivityForResult(it, 2);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * The result comes back under request code 1.
	 */
	private void openGallery() {

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);

	}

	/**
	 * 注销登陆
	 */
	public void logout() {
		try {
			ChatManager.getInstance().disconnect();
		} catch (Exception e) {

		}
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e) {

		}
		if (DrabenoApplication.instance != null)
			DrabenoApplication.instance.isSettingPushInfo = false;

		DrabenoApplication.logoutIM();
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0L;
		DrabenoApplication.currUid = 0L;
		DrabenoApplication.selectPic = new HashMap<>();
		Intent i = new Intent(ActivityEditShop.this, GuidenceActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		DrabenoService.getInstance().exit((Context) ActivityEditShop.this);
		return;
	}

	/**
	 * The path is chosen once. Every capture reuses the same file name, so each new photo
	 * overwrites the last.
	 */
	public void prepareTempFile() {
		if (tempFile == null) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						"picker_hyh_temp.jpg");

			} else
				tempFile = new File(getFilesDir(), "picker_hyh_temp.jpg");
		}
	}

	/**
	 * Action ids 1000 (camera) and 1001 (album) come back as "selected" under request code 421.
	 */
	public void showImageSourceSheet() {
		Intent intent = new Intent(this, ActionSheetActivity.class);

		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "从手机相册读取", 1));

		intent.putParcelableArrayListExtra("actionList", actionList);
		intent.putExtra("actionList", actionList);
		startActivityForResult(intent, 421);
	}

	public void releaseResources() {

	}

	/**
	 * Routes results: 421 is the source sheet, 1 the album and 2 the camera. Both image paths are
	 * compressed to at most 800x800 in the temp directory before use.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent imageReturnIntent) {

		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		if (requestCode == 421) {
			if (resultCode == RESULT_OK) {
				int selected = imageReturnIntent
						.getIntExtra("selected", 0);
				if (selected == 1000) {
					openCamera();

				} else if (selected == 1001) {
					// The album serves both the logo and a new banner; pickType tells the result which.
					openGallery();

				}
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (imageReturnIntent != null
						&& imageReturnIntent.getData() != null) {

					new AsyncTask<Uri, Void, String>() {

						protected void onPreExecute() {
							super.onPreExecute();
							DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
						}

						@Override
						protected String doInBackground(Uri... params) {
							try {

								// An empty result path marks a logo pick as "error", so uploadLogo
								// skips it. For a banner pick, onPostExecute adds nothing.
								String temp = IOUtil
										.createTempFilePath(tempDirName);
								ImageUtil.compressImage(
										IOUtil.getPathFromUri(ActivityEditShop.this,
												params[0]), temp, 800.0f,
										800.0f);
								if (TextUtils.isEmpty(temp)) {
									if (pickType == ACTION_PICK_CODE)
										logoPath = "error";
								} else {
									if (pickType == ACTION_PICK_CODE)
										logoPath = temp;
								}
								return temp;
							} catch (Exception e) {

								e.printStackTrace();
								return null;
							}
						}

						protected void onPostExecute(String result) {
							DrabenoAlertDialog.closeDialog();
							if (!TextUtils.isEmpty(result))
								if (pickType == ACTION_PICK_CODE) {

									Picasso.with(ActivityEditShop.this)
											.load(new File(result))
											.error(R.drawable.userhead)
											.resize(CUtil
													.dip2px(ActivityEditShop.this,
															80),
													CUtil.dip2px(ActivityEditShop.this,
															80))
											.config(Bitmap.Config.RGB_565)
											.centerCrop()
											.into((ImageView) findViewById(R.id.logo));

								} else {
									// A new banner gets index 1 and an empty name. Deleting it
									// only drops it locally, and the next save uploads it.
									addFileInfo(result, "image", 1, "", Uri.fromFile(new File(result)));
									bannerAdapter.setItems(bannerFiles);
									resizeGridToContent(gridBanner);
								}

						}

					}.execute(imageReturnIntent.getData());

				}
			}
		} else if (requestCode == 2) {
			// The camera result is read from the fixed tempFile path rather than from the returned
			// intent.
			if (resultCode == RESULT_OK && tempFile != null
					&& !TextUtils.isEmpty(tempFile.getPath())) {

				new AsyncTask<String, Void, String>() {

					protected void onPreExecute() {
						super.onPreExecute();
						DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
					}

					@Override
					protected String doInBackground(String... params) {
						try {

							String temp = IOUtil
									.createTempFilePath(tempDirName);
							ImageUtil.compressImage(params[0], temp, 800.0f, 800.0f);
							if (TextUtils.isEmpty(temp)) {
								if (pickType == ACTION_PICK_CODE)
									logoPath = "error";
							} else {
								if (pickType == ACTION_PICK_CODE)
									logoPath = temp;
							}
							return temp;
						} catch (Exception e) {

							e.printStackTrace();
							return null;
						}
					}

					protected void onPostExecute(String result) {
						DrabenoAlertDialog.closeDialog();
						if (!TextUtils.isEmpty(result))
							if (pickType == ACTION_PICK_CODE) {

								Picasso.with(ActivityEditShop.this)
										.load(new File(result))
										.error(R.drawable.userhead)
										.resize(CUtil
												.dip2px(ActivityEditShop.this, 80),
												CUtil.dip2px(ActivityEditShop.this,
														80))
										.config(Bitmap.Config.RGB_565)
										.centerCrop()
										.into((ImageView) findViewById(R.id.logo));

							} else {
								addFileInfo(result, "image", 1, "", Uri.fromFile(new File(result)));
								bannerAdapter.setItems(bannerFiles);
								resizeGridToContent(gridBanner);
							}

					}

				}.execute(tempFile.getPath());

			}
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			handler.removeCallbacksAndMessages(null);
			// Removes the temp folder under MyGlobal.rootDir before leaving without saving.
			Util.deleteRecursively(new File(MyGlobal.rootDir + "temp"));
			finish();
			break;

		case R.id.logo:
			pickType = ACTION_PICK_CODE;
			showImageSourceSheet();
			break;
		case R.id.btnSave:
			Log.w("<HTTP>", "保存开始");
			// Rechecks the limits at save time, since the watchers leave text too long when the
			// cursor sits before the limit.
			if (nameEdit.getText() != null && nameEdit.getText().length() > 20) {
				Toast.makeText(
						ActivityEditShop.this,
						String.format(getResources().getString(
								R.string.text_character_reach_limit), 20),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (introEdit.getText() != null
					&& introEdit.getText().length() > 150) {
				Toast.makeText(
						ActivityEditShop.this,
						String.format(getResources().getString(
								R.string.text_character_reach_limit), 150),
						Toast.LENGTH_SHORT).show();
				return;
			}
			uploadLogo();

			break;
		}

		// Confirm button of the delete dialog. A server banner (index 0) is deleted by posting its
		// id as type 8, and the row is removed in the reply. A local banner is removed at once.
		if (v.getId() == R.id.ai_dialog_btnleft) {
			if (bannerFiles.get(selectedIndex).getIndex() == 0) {
				DrabenoAlertDialog.loadDialog(ActivityEditShop.this);
				MyHttpConnection http = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("sliders_id", bannerFiles.get(selectedIndex)
						.getName());
				http.post(this, 8,
						params, handler);
			} else {
				bannerFiles.remove(selectedIndex);
				bannerAdapter.setItems(bannerFiles);
				resizeGridToContent(gridBanner);
			}

			if (pickerDialog != null)
				pickerDialog.dismiss();
		}

		if (v.getId() == R.id.ai_dialog_btnright) {
			if (pickerDialog != null)
				pickerDialog.dismiss();
		}

		// Delete tags have the form "delete<position>". For example, "delete3" gives 3 after
		// substring(6). Positions outside the list are ignored.
		if (v.getTag() != null) {
			String flag = v.getTag().toString().trim();
			if (flag.startsWith("delete")) {
				int position = Integer.parseInt(flag.substring(6));
				if (position >= 0 && position < bannerFiles.size()) {
					selectedIndex = position;
					pickerDialog = new MyBaseDialog(ActivityEditShop.this,
							R.style.dlgAlert, "dlgAlert", "您确定要删除该海报吗?", "确定",
							"取消", this, this);
					pickerDialog.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.activity_shop_info);
		tempDirName = IOUtil.createTempDir();
		nameEdit = (EditText) findViewById(R.id.edit_name);

		// Restores the banner list saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			bannerFiles = savedInstanceState.getParcelableArrayList("files");
		}

		if (getIntent() != null)
			shopId = getIntent().getIntExtra("id", -1);

		initTitle();
		initClickListeners();
		initBannerGrid();
		// Must run before openCamera, which reads tempFile.
		prepareTempFile();
		loadShopInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bannerAdapter.clear();
		bannerFiles.clear();
		// Clears the lists and deletes the temp directory. A failed delete is only logged.
		nameEdit.addTextChangedListener(null);
		try {
			IOUtil.deleteDir(tempDirName);
		} catch (Exception e) {
			{
				e.printStackTrace();
			}
		}

		releaseResources();
		DrabenoAlertDialog.closeDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// bannerFiles.size() is the extra cell after the last banner. It opens the source sheet in
		// banner-add mode.
		if (position == bannerFiles.size()) {

			pickType = ACTION_ADD_CODE;
			showImageSourceSheet();

		} else {
			// Opens the viewer with the whole list, passing the tapped position as a string.
			if (bannerFiles.get(position).type.equals("image"))
				try {
					Intent intent = new Intent(ActivityEditShop.this,
							ActivityGallery.class);
					intent.putParcelableArrayListExtra("files", bannerFiles);
					intent.putExtra("select", String.valueOf(position));
					startActivity(intent);
				} catch (Exception e) {

				}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the banner list, including local unsent files, for restore in onCreate.
		outState.putParcelableArrayList("files", bannerFiles);
	}
}
