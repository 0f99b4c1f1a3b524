/*
 * Screen for adding a new goods listing or editing an existing one: name, price, description,
 * shelf status, shipping manner, a grid of images and a list of price/stock/name variant rows. In
 * EDIT mode the activity first loads the goods from the server, and uploadHandler then fills the
 * form through fillGoodsFields. On save, validateInput runs first. uploadNextImage then uploads
 * the local images one at a time, with each upload reply in uploadHandler triggering the next.
 * After the last image, submitGoodsData posts the whole listing. fileInfos, pendingAction and the
 * itemViews list are shared between the click, result and network-message paths.
 */
package com.caltevel.www.mystore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.caltevel.www.mystore.adapter.AdpFilesGoodsAdapter;
import com.caltevel.www.mystore.item.ActionItem;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.mystore.item.ItemGoodsInfo;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.utils.FileContainer;
import com.caltevel.www.utils.MyHttpConnection;
import com.caltevel.www.utils.MyUtil;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.MyBaseDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Besides the form, the activity is the click listener for the variant rows, the dialogs and the
 * image grid, and it tells those sources apart by view id or by the string tag on the view.
 */
public class ActivityEditGoods extends MyBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Image grid; its height is recomputed by updateGridHeight whenever the image list changes.
	 */
	GridView imageGrid;
	AdpFilesGoodsAdapter imageAdapter;
	/**
	 * "ADD" or "EDIT", taken from the launching intent; any other value leaves both the load and
	 * submit branches unselected.
	 */
	String openType = "ADD";
	/**
	 * Both ids default to 1 when the intent carries no extra.
	 */
	int goodsId = 1;
	int storeId = 1;
	ItemGoodsInfo goodsInfo = new ItemGoodsInfo();
	/**
	 * Fixed-name file that the camera writes into; each capture reuses it, and a compressed copy
	 * is made in tempDir.
	 */
	private File tempPhotoFile = null; // 相机暂存文件
	/**
	 * Images shown in the grid. An entry with index 0 came from the server; an entry with index 1
	 * is a local compressed file that still has to be uploaded.
	 */
	ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
	private MyBaseDialog dialog = null; // 对话框容器
	/**
	 * Values for pendingAction, which tells the shared dialog callbacks in onClick which action
	 * the open dialog belongs to.
	 */
	public final int stateSelectCategory = 10;
	public final int stateSelectShipping = 20;
	public final int stateDeleteImage = 30;
	/**
	 * Position in fileInfos of the image awaiting delete confirmation; it is read again when the
	 * server confirms the deletion.
	 */
	int selectedImageIndex = -1;
	public final int stateSaveGoods = 40;
	public final int stateSubmitAll = 50;
	int pendingAction = stateSelectShipping;
	/**
	 * Position 0 is the off-shelf status and position 1 the on-shelf status; the chosen position
	 * is sent as the status value.
	 */
	ArrayList<String> categoryNames = MyUtil.splitToList("下架,上架 ");
	/**
	 * Shipping manner values are 1-based positions in this list: 1 is nationwide free shipping and
	 * 4 is no courier, and both of these hide the shipping-fee field.
	 */
	ArrayList<String> shippingNames = MyUtil.splitToList("全国包邮,普通快递,EMS特快,无需快递");
	/**
	 * Status and shipping manner used in ADD mode; in EDIT mode the same choices are written into
	 * goodsInfo instead.
	 */
	int goodsStatus = 1;
	int shippingManner = 1;
	/**
	 * Variant row views, kept in the same order as the children of format_layout, so a position in
	 * this list is also a child position in the layout.
	 */
	ArrayList<View> itemViews = new ArrayList<View>();
	/**
	 * Only ever incremented, so each row gets a unique numeric tag even after rows are removed.
	 */
	int nextItemIndex = 0;
	YMDialog2 alertDialog = null;
	String tempDir = null;

	/**
	 * Maps a row's stable numeric tag to its current position in itemViews. For example, if rows
	 * tagged 0, 1 and 2 exist and 1 is removed, tag 2 is found at position 1. Returns -1 when no
	 * row has the tag.
	 */
	private int findItemIndex(int i) {
		String s = String.valueOf(i);
		for (int ix = 0; ix < itemViews.size(); ix++) {
			if (itemViews.get(ix).getTag().toString().equals(s)) {
				return ix;
			}
		}
		return -1;
	}

	/**
	 * Sizes the grid to its full content height so it does not scroll on its own. Each row's
	 * height is the measured height of one adapter view. For 7 items, rows 0 to (7-1)/3 = 2 are
	 * measured, and the height is 10 + the sum of the three heights + 2 * 10 for the gaps. An
	 * empty adapter gets height 0. Returns the height that was set, or 0 without an adapter.
	 */
	public static int updateGridHeight(GridView gv) {
		int rtn = 0;
		BaseAdapter adapter = ((BaseAdapter) gv.getAdapter());
		if (adapter != null) {
			int rows;
			int allRowsHeight = 0;
			for (rows = 0; rows <= (adapter.getCount() - 1) / 3; rows++) {
				// 计算每一行（3个item）高度之和
				View listItem = adapter.getView(rows, null, gv);
				if (listItem != null) {
					listItem.measure(0, 0);
					allRowsHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = gv.getLayoutParams();
			if (adapter.getCount() == 0)
				params.height = 0;
			else
				params.height = 10 + allRowsHeight + ((adapter.getCount() - 1) / 3) * 10;
			gv.setLayoutParams(params);
			gv.requestLayout();
			rtn = params.height;
		}
		return rtn;
	}

	/**
	 * Tags the row with its number and its four buttons with "plus", "minus", "add" and "remove"
	 * followed by the same number. onClick parses these prefixes and looks the row up through
	 * findItemIndex.
	 */
	private void bindItemView(View view, int tag) {
		view.setTag(String.valueOf(tag));
		view.findViewById(R.id.image_plus).setTag("plus" + Integer.toString(tag));
		view.findViewById(R.id.image_plus).setOnClickListener(this);
		view.findViewById(R.id.image_minus).setTag("minus" + Integer.toString(tag));
		view.findViewById(R.id.image_minus).setOnClickListener(this);
		view.findViewById(R.id.image_add).setTag("add" + Integer.toString(tag));
		view.findViewById(R.id.image_add).setOnClickListener(this);
		view.findViewById(R.id.image_remove).setTag("remove" + Integer.toString(tag));
		view.findViewById(R.id.image_remove).setOnClickListener(this);
	}

	/**
	 * Appends without refreshing the adapter; callers follow with imageAdapter.setItems and
	 * updateGridHeight. It is also called from AsyncTask background threads.
	 */
	final void addFileInfo(String path, String type, int index, String name, Uri uri) {
		FileInfo fi = new FileInfo();
		fi.path = path;
		fi.uri = uri;
		fi.type = type;
		fi.index = index;
		fi.name = name;
		fileInfos.add(fi);
	}

	/**
	 * EDIT shows the edit title and a "save this goods" button; ADD shows the add title and a
	 * "continue adding" button. The top-right "save" action is shown in both modes.
	 */
	private void refreshTitles() {
		if (openType.equals("EDIT")) {
			((TextView) findViewById(R.id.title_text)).setText("商品编辑");
			((TextView) findViewById(R.id.upload_btn)).setText("保存该商品");
		} else if (openType.equals("ADD")) {
			((TextView) findViewById(R.id.title_text)).setText("添加商品");
			((TextView) findViewById(R.id.upload_btn)).setText("继续添加商品");
		}
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_textview)).setText("保存");
		findViewById(R.id.title_textview).setVisibility(View.VISIBLE);
	}

	private void bindClickListeners() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.title_right_layout).setOnClickListener(this);
		findViewById(R.id.upload_btn).setOnClickListener(this);
		findViewById(R.id.category_text).setOnClickListener(this);
		findViewById(R.id.shipping_text).setOnClickListener(this);
	}

	/**
	 * Default labels match the defaults of goodsStatus (1, on shelf) and shippingManner (1, free
	 * shipping). The fee field starts hidden because free shipping needs no fee. The adapter is
	 * built over fileInfos, so onCreate must restore that list before this runs.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.category_text)).setText(categoryNames.get(1));
		((TextView) findViewById(R.id.shipping_text)).setText(shippingNames.get(0));
		findViewById(R.id.shipping_fee_layout).setVisibility(View.GONE);
		imageGrid = (GridView) findViewById(R.id.images_gridview);
		imageAdapter = new AdpFilesGoodsAdapter(this, fileInfos);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);
	}

	/**
	 * Resets the variant area to a single blank row tagged 0 and restarts tag numbering.
	 */
	@SuppressLint("InflateParams")
	private void addEmptyItemView() {
		LinearLayout format_layout = (LinearLayout) findViewById(R.id.format_layout);
		format_layout.removeAllViews();
		itemViews.clear();
		nextItemIndex = 0;
		View emptyFormat = getLayoutInflater().inflate(R.layout.layout_uploadgoods_item, null);
		bindItemView(emptyFormat, nextItemIndex++);
		format_layout.addView(emptyFormat);
		itemViews.add(emptyFormat);
	}

	/**
	 * Request type 3 fetches the goods by id. The reply arrives in uploadHandler, which calls
	 * fillGoodsFields on success.
	 */
	private void loadGoodsDetail() {
		MyHttpConnection conn = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("goods_id", String.valueOf(goodsId));
		DrabenoAlertDialog.loadDialog(this);
		conn.get(this, 3, params, uploadHandler);
	}

	/**
	 * Copies goodsInfo into the form, merges its server images into fileInfos on a worker thread,
	 * and builds one variant row per variant (or a blank row if there are none).
	 */
	@SuppressLint({ "HandlerLeak", "InflateParams" })
	final void fillGoodsFields() {
		((EditText) findViewById(R.id.goods_name_edit)).setText(goodsInfo.getName());

		// Pads the price to two decimals, e.g. "12.5" has ".5" after the dot (length 2), so the
		// second check appends "0" and gives "12.50"; "12.0" becomes "12.00".
		String listprice = String.valueOf(goodsInfo.getPrice());
		if (listprice.contains(".") && listprice.substring(listprice.indexOf(".")).length() < 2) {
			listprice += "00";
		}
		if (listprice.contains(".") && listprice.substring(listprice.indexOf(".")).length() < 3) {
			listprice += "0";
		}
		((EditText) findViewById(R.id.goods_price_edit)).setText(listprice);
		((EditText) findViewById(R.id.goods_des_edit)).setText(goodsInfo.getContent());
		((TextView) findViewById(R.id.category_text)).setText(categoryNames.get(Integer.valueOf((TextUtils.isEmpty(goodsInfo.getStatus()) ? "0" : goodsInfo.getStatus()))));
		// The stored manner is 1-based, so "3" selects position 2. An empty manner becomes "0" and
		// then index -1, which throws, and the catch falls back to the first option.
		try {
			((TextView) findViewById(R.id.shipping_text)).setText(shippingNames.get(Integer.valueOf((TextUtils.isEmpty(goodsInfo.getShippingManner()) ? "0" : goodsInfo.getShippingManner())) - 1));
		} catch (Exception e) {
			((TextView) findViewById(R.id.shipping_text)).setText(shippingNames.get(0));
		}
		((EditText) findViewById(R.id.goods_shipping_fee_edit)).setText(goodsInfo.getShippingFee());
		// Manners 1 and 4 carry no fee, matching the rule used when a shipping option is picked in
		// onClick.
		if (goodsInfo.getShippingManner().equals("1") || goodsInfo.getShippingManner().equals("4")) {
			findViewById(R.id.shipping_fee_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.shipping_fee_layout).setVisibility(View.VISIBLE);
		}
		if (this != null && !isFinishing()) {
			new AsyncTask<Void, String, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					DrabenoAlertDialog.loadDialog(ActivityEditGoods.this);
				}

				// Adds each server image as an index-0 entry unless one with the same path is
				// already present, so images restored from saved state are not listed twice.
				@Override
				protected Void doInBackground(Void... params) {
					for (int j = 0; j < goodsInfo.images.size(); j++) {
						boolean present = false;
						for (int k = 0; k < fileInfos.size(); k++) {
							if (fileInfos.get(k).getIndex() == 0 && TextUtils.equals(fileInfos.get(k).getPath(), goodsInfo.images.get(j).getFirst())) {
								present = true;
								break;
							}
						}
						if (!present) {
							addFileInfo(goodsInfo.images.get(j).getFirst(), "image", 0, goodsInfo.images.get(j).getSecond(), null);
						}
					}
					return null;
				}

				// The grid is refreshed only here on the UI thread, after the whole list has been
				// merged.
				@Override
				protected void onPostExecute(Void res) {
					super.onPostExecute(res);
					imageAdapter.setItems(fileInfos);
					updateGridHeight(imageGrid);
					DrabenoAlertDialog.closeDialog();
				}
			}.execute();
		}
		// With no variants a single blank row is shown, because submitGoodsData refuses to submit
		// without at least one named row.
		if (goodsInfo.variants.size() == 0) {
			addEmptyItemView();
		} else {
			LinearLayout layout_formats = (LinearLayout) findViewById(R.id.format_layout);
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < goodsInfo.variants.size(); i++) {
				View formatInfo = inflater.inflate(R.layout.layout_uploadgoods_item, null);
				bindItemView(formatInfo, nextItemIndex++);
				// Same two-decimal padding as the list price above.
				String price = String.valueOf(goodsInfo.variants.get(i).getPrice());
				if (price.contains(".") && price.substring(price.indexOf(".")).length() < 2) {
					price += "00";
				}
				if (price.contains(".") && price.substring(price.indexOf(".")).length() < 3) {
					price += "0";
				}
				((EditText) formatInfo.findViewById(R.id.edit_price)).setText(price);
				((EditText) formatInfo.findViewById(R.id.edit_number)).setText(String.valueOf(goodsInfo.variants.get(i).getStock()));
				((EditText) formatInfo.findViewById(R.id.edit_format)).setText(String.valueOf(goodsInfo.variants.get(i).getName()));
				layout_formats.addView(formatInfo);
				itemViews.add(formatInfo);
			}
		}
	}

	/**
	 * Requests a full-size photo written to tempPhotoFile through a FileProvider URI with write
	 * permission granted. Without mounted external storage, the URI of
	 * InternalStorageContentProvider is passed instead. The result comes back with request code 2.
	 * If no camera app exists, the exception is caught and nothing happens.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempPhotoFile);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Receives the replies to every request started here. The message bundle carries the request
	 * type and a state: 1 is a network error, 2 a request error, and 0 a received response whose
	 * outcome is read from myGlobal.result and myGlobal.message.
	 */
	@SuppressLint({ "HandlerLeak", "InflateParams" })
	public Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int type = data.getInt("type");
			int state = data.getInt("state");
			// Each message restarts a 20-second timer that closes the loading dialog. During a
			// chain of uploads the dialog stays up while replies keep arriving and closes at most
			// 20 s after the last one.
			uploadHandler.removeCallbacks(closeDialogTask);
			uploadHandler.postDelayed(closeDialogTask, 20000);
			setLoading(false);
			switch (type) {
			// On success the loaded goods replace goodsInfo and fill the form. On any other
			// outcome the save controls are hidden so the failed load cannot be submitted.
			case 3: // load
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					Toast.makeText(context, "商品编辑出错。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						goodsInfo = myGlobal.goodsInfo;
						fillGoodsFields();
					} else {
						Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
						findViewById(R.id.title_right_layout).setVisibility(View.INVISIBLE);
						findViewById(R.id.upload_btn).setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
					findViewById(R.id.title_right_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.upload_btn).setVisibility(View.GONE);
				}
				break;
			// Reply to the request sent from the stateSaveGoods confirmation. On success the
			// pending messages are dropped, so the dialog timer cannot fire after finish, and the
			// caller receives RESULT_OK.
			case 4: // delete
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					Toast.makeText(context, "删除图片出错，请检查图片路径是否正确。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
					if (myGlobal.result == 1) {
						uploadHandler.removeCallbacksAndMessages(null);
						setResult(RESULT_OK);
						finish();
					}
				}
				break;
			// Only a network error is reported for this type; other states are ignored.
			case 8:
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to deleting a server image. The local entry is removed only after the server
			// confirms, using the position remembered in selectedImageIndex.
			case 9: // delete
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					Toast.makeText(context, "删除图片出错。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						fileInfos.remove(selectedImageIndex);
						imageAdapter.setItems(fileInfos);
						updateGridHeight(imageGrid);
					} else {
						Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to one image upload. Each success records the returned path and moves on to
			// the next local image.
			case 10: // upload
				if (state == 1) {
					// Stepping uploadIndex back makes the next save retry this same image, because
					// uploadNextImage scans from uploadIndex + 1.
					uploadIndex--;
					DrabenoAlertDialog.closeDialog();
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					uploadIndex--;
					DrabenoAlertDialog.closeDialog();
					Toast.makeText(context, "上传图片出错，请检查图片路径是否正确。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					if (myGlobal.result == 1) {
						// The path is wrapped in quotes so uploadedImageUrls.toString() yields a
						// quoted list, e.g. ["goods/a.jpg", "goods/b.jpg"].
						if (!myGlobal.imagePath.startsWith("\"")) {
							myGlobal.imagePath = "\"" + myGlobal.imagePath;
						}
						if (!myGlobal.imagePath.endsWith("\"")) {
							myGlobal.imagePath += "\"";
						}
						uploadedImageUrls.add(myGlobal.imagePath);
						if (TextUtils.isEmpty(uploadedImages)) {
							uploadedImages = myGlobal.imagePath;
						} else {
							uploadedImages += "," + myGlobal.imagePath;
						}
						myGlobal.imagePath = "";
						uploadNextImage();
					} else {
						// The server rejected this image. uploadedImages is cleared so
						// submitGoodsData leaves out the images param, and the goods are submitted
						// without them.
						Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
						uploadedImages = "";
						myGlobal.imagePath = "";
						submitGoodsData();
					}
				}
				break;
			// Reply to submitting an edited goods; success returns RESULT_OK to the caller.
			case 11: // edit
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					Toast.makeText(context, "上传图片出错，请检查图片路径是否正确。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
					if (myGlobal.result == 1) {
						uploadHandler.removeCallbacksAndMessages(null);
						setResult(RESULT_OK);
						finish();
					}
				}
				break;
			// Reply to submitting a new goods. If the submit came through the "continue adding"
			// confirmation, a fresh ADD screen for the same store is opened before this one
			// finishes.
			case 12: // add
				DrabenoAlertDialog.closeDialog();
				if (state == 1) {
					Toast.makeText(context, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					Toast.makeText(context, "上传图片出错，请检查图片路径是否正确。", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					Toast.makeText(context, myGlobal.message, Toast.LENGTH_SHORT).show();
					if (myGlobal.result == 1) {
						if (pendingAction == stateSubmitAll) {
							Intent intent = new Intent(ActivityEditGoods.this, ActivityEditGoods.class);
							intent.putExtra("openType", "ADD");
							intent.putExtra("store_id", storeId);
							startActivity(intent);
						}
						uploadHandler.removeCallbacksAndMessages(null);
						setResult(RESULT_OK);
						finish();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Comma-joined record of the uploaded paths; submitGoodsData uses it only to decide whether to
	 * send the images param.
	 */
	String uploadedImages = "";
	/**
	 * Position in fileInfos of the last image sent for upload; -1 means the scan starts at the
	 * beginning.
	 */
	int uploadIndex = -1;
	ArrayList<String> uploadedImageUrls = new ArrayList<String>();

	/**
	 * Uploads the next index-1 image after uploadIndex as request type 10, then returns. The
	 * handler calls this again after each success. When no local image remains, the goods data
	 * itself is submitted. For example, with entries [server, local, local], the calls upload
	 * positions 1 and 2 and then submit.
	 */
	final void uploadNextImage() {
		DrabenoAlertDialog.loadDialog(this);
		// Server images (index 0) are skipped because they already exist remotely.
		for (int i = uploadIndex + 1; i < fileInfos.size(); i++) {
			if (fileInfos.get(i).getIndex() == 1) {
				uploadIndex = i;
				String path = fileInfos.get(i).getPath();
				if (!TextUtils.isEmpty(path)) {
					MyHttpConnection conn = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("uid", TextUtils.isEmpty(myGlobal.user.getUserId()) ? "" : myGlobal.user.getUserId());
					params.put("custompath", "goods");
					try {
						params.put("image", new File(path));
					} catch (Exception e) {
					}
					conn.post(ActivityEditGoods.this, 10, params, uploadHandler);
				}
				return;
			}
		}
		submitGoodsData();
	}

	/**
	 * Builds and posts the goods form as request type 11 (EDIT) or 12 (ADD). If no current user
	 * exists, it instead prepares a dialog whose confirm button logs out.
	 */
	final void submitGoodsData() {
		Log.w("<HTTP>", "上传终结");
		MyHttpConnection conn = new MyHttpConnection();
		RequestParams params = new RequestParams();
		if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) != null) {
			String shipping = "";
			// 这些都没有错误的判断
			if (openType.equals("EDIT")) {
				params.put("id", String.valueOf(goodsId));
				params.put("status", goodsInfo.getStatus());
				shipping = goodsInfo.getShippingManner();
			} else if (openType.equals("ADD")) {
				params.put("store_id", String.valueOf(storeId));
				// When the uid in myGlobal is empty, the id of the current user from
				// DrabenoService is used instead.
				params.put("uid", myGlobal.user.getUserId().equals("") ? String.valueOf(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id).toString() : myGlobal.user.getUserId());
				params.put("status", String.valueOf(goodsStatus));
				shipping = String.valueOf(shippingManner);
			}
			params.put("name", ((EditText) findViewById(R.id.goods_name_edit)).getText().toString());
			// The price text was already checked to parse by validateInput before any upload
			// started.
			params.put("list_price", Double.parseDouble(((EditText) findViewById(R.id.goods_price_edit)).getText().toString()));
			params.put("content", ((EditText) findViewById(R.id.goods_des_edit)).getText().toString());
			params.put("shipping_manner", shipping);
			// Fee is sent only for manners that charge one, formatted to two decimals; an empty
			// fee field counts as 0.
			if (!shipping.equals("1") && !shipping.equals("4")) {
				String fee = ((EditText) findViewById(R.id.goods_shipping_fee_edit)).getText().toString();
				params.put("shipping_fee", String.format("%.2f", Double.valueOf(fee.equals("") ? "0" : fee)));
			}
			if (!TextUtils.isEmpty(uploadedImages)) {
				params.put("images", uploadedImageUrls.toString());
			}

			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Double> values = new ArrayList<Double>();
			ArrayList<Integer> stocks = new ArrayList<Integer>();
			boolean isEmpty = true;
			// Scanning stops at the first row with a blank name, so rows after it are not sent.
			// Within a row, an empty price or stock defaults to 1, and the price is rounded to two
			// decimals.
			for (int i = 0; i < itemViews.size(); i++) {
				if (TextUtils.isEmpty(((EditText) itemViews.get(i).findViewById(R.id.edit_format)).getText().toString().trim())) {
					break;
				}
				try {
					String price = ((EditText) itemViews.get(i).findViewById(R.id.edit_price)).getText().toString().trim();
					if (price.equals("")) {
						price = "1";
					}
					Double value = Double.valueOf(String.format("%.2f", Double.valueOf(price)));
					Integer stock = Integer.valueOf(((EditText) itemViews.get(i).findViewById(R.id.edit_number)).getText().toString().trim().equals("") ? "1" : ((EditText) itemViews.get(i).findViewById(R.id.edit_number)).getText().toString().trim());
					names.add(((EditText) itemViews.get(i).findViewById(R.id.edit_format)).getText().toString());
					values.add(value);
					stocks.add(stock);
				} catch (Exception e) {
				}
				// Any row that reached this point counts as present, even if its numbers failed to
				// parse and nothing was added for it.
				isEmpty = false;
			}
			if (isEmpty) {
				Toast.makeText(this, "规格名称不能为空！", Toast.LENGTH_SHORT).show();
				DrabenoAlertDialog.closeDialog();
				return;
			}
			ArrayList<String> names2 = new ArrayList<String>();
			ArrayList<Double> values2 = new ArrayList<Double>();
			ArrayList<Integer> stocks2 = new ArrayList<Integer>();
			// Quotes each name so the three lists serialize in parallel, e.g. price_name ["Red",
			// "Blue"], price_value [12.5, 3.0] and price_stock [5, 1].
			for (int i = 0; i < names.size(); i++) {
				if (!TextUtils.isEmpty(names.get(i))) {
					String name = names.get(i);
					if (!name.startsWith("\"")) {
						name = "\"" + name;
					}
					if (!name.endsWith("\"")) {
						name += "\"";
					}
					names2.add(name);
					values2.add(values.get(i));
					stocks2.add(stocks.get(i));
				}
			}
			params.put("price_name", names2.toString());
			params.put("price_value", values2.toString());
			params.put("price_stock", stocks2.toString());

			if (openType.equals("EDIT")) {
				conn.post(this, 11, params, uploadHandler);
			} else if (openType.equals("ADD")) {
				conn.post(this, 12, params, uploadHandler);
			}
		} else {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = new YMDialog2(ActivityEditGoods.this).setTitle(getResources().getString(R.string.logout)).setMessage(getResources().getString(R.string.logout_msg)).setConfirmText(getResources().getString(R.string.logout_ok)).setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					logout();
				}
			});
		}
	}

	/**
	 * Checks in order: a non-blank name, a price that parses as a double, at least one image, and
	 * a non-blank description. Only the first failure is shown, and a bad price returns at once.
	 */
	private boolean validateInput() {
		boolean result = true;
		if (((EditText) findViewById(R.id.goods_name_edit)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			try {
				Double.parseDouble(((EditText) findViewById(R.id.goods_price_edit)).getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请输入商品原价", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (fileInfos.size() <= 0) {
				Toast.makeText(this, "请添加至少一张商品信息", Toast.LENGTH_SHORT).show();
				result = false;
			} else if (((EditText) findViewById(R.id.goods_des_edit)).getText().toString().trim().equals("")) {
				Toast.makeText(this, "商品描述不能为空", Toast.LENGTH_SHORT).show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Closes the shared loading dialog; uploadHandler schedules it 20 seconds after each message.
	 */
	Runnable closeDialogTask = new Runnable() {

		@Override
		public void run() {
			DrabenoAlertDialog.closeDialog();
		}
	};

	/**
	 * The switch handles fixed view ids; afterwards any view with a tag is also checked for the
	 * tag prefixes set by bindItemView and by the grid and choice dialogs.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.category_text:
			pendingAction = stateSelectCategory;
			dialog = new MyBaseDialog(ActivityEditGoods.this, R.style.MyDialog, "dlgFoodItem", ActivityEditGoods.this, categoryNames);
			dialog.show();
			break;
		case R.id.shipping_text:
			pendingAction = stateSelectShipping;
			dialog = new MyBaseDialog(ActivityEditGoods.this, R.style.MyDialog, "dlgFoodItem", ActivityEditGoods.this, shippingNames);
			dialog.show();
			break;
		// Confirm button of the shared dialog; pendingAction decides what is confirmed.
		case R.id.ai_dialog_btnleft:
			if (pendingAction == stateSaveGoods) {
				// Without a current user no request is sent; the login-expired dialog is prepared
				// instead.
				if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null) {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					alertDialog = new YMDialog2(ActivityEditGoods.this).setTitle(getResources().getString(R.string.logout)).setMessage(getResources().getString(R.string.logout_msg)).setConfirmText(getResources().getString(R.string.logout_ok)).setOnConfirmListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							logout();
						}
					});
					return;
				}
				DrabenoAlertDialog.loadDialog(this);
				MyHttpConnection conn = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("id", String.valueOf(goodsId));
				params.put("uid", myGlobal.user.getUserId().equals("") ? String.valueOf(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id).toString() : myGlobal.user.getUserId());
				conn.post(this, 4, params, uploadHandler);
			} else if (pendingAction == stateDeleteImage) {
				// A server image must be deleted remotely first, and the local entry is removed in
				// the type-9 reply; a local image is simply dropped from the list.
				if (fileInfos.get(selectedImageIndex).getIndex() == 0) {
					MyHttpConnection conn = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("id", String.valueOf(goodsId));
					params.put("image", fileInfos.get(selectedImageIndex).getName());
					DrabenoAlertDialog.loadDialog(this);
					conn.post(this, 9, params, uploadHandler);
				} else {
					fileInfos.remove(selectedImageIndex);
					imageAdapter.setItems(fileInfos);
					updateGridHeight(imageGrid);
				}
			} else if (pendingAction == stateSubmitAll) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The confirmation dialog is dismissed before validation so a failed check leaves
				// the form visible.
				if (!validateInput()) {
					return;
				}
				uploadNextImage();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.ai_dialog_btnright:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.upload_btn:
			// EDIT saves directly after validation; ADD asks for confirmation first, and the
			// stateSubmitAll flag later triggers opening a new ADD screen after success.
			if (openType.equals("EDIT")) {
				if (validateInput()) {
					uploadNextImage();
					break;
				}
				return;
			} else if (openType.equals("ADD")) {
				pendingAction = stateSubmitAll;
				dialog = new MyBaseDialog(ActivityEditGoods.this, R.style.MyDialog, "dlgAlert", "您把本页面的数据要上传吗?", "确定", "取消", ActivityEditGoods.this, this);
				dialog.show();
			}
			break;
		case R.id.title_right_layout:
			if (validateInput()) {
				uploadNextImage();
				break;
			}
			return;
		case R.id.back_layout:
			// Discards temp files and pending handler messages so no queued reply or dialog timer
			// runs after the screen closes.
			Util.deleteRecursively(new File(MyGlobal.rootDir + "temp"));
			uploadHandler.removeCallbacksAndMessages(null);
			finish();
			break;
		}
		if (view.getTag() != null) {
			String tag = view.getTag().toString().trim();
			LinearLayout layout = (LinearLayout) findViewById(R.id.format_layout);
			// The text after the six-letter "delete" prefix is an image position; it is
			// range-checked before the confirmation dialog opens.
			if (tag.startsWith("delete")) {
				final int temp = Integer.parseInt(tag.substring(6));
				if (temp >= 0 && temp < fileInfos.size()) {
					selectedImageIndex = temp;
					pendingAction = stateDeleteImage;
					dialog = new MyBaseDialog(ActivityEditGoods.this, R.style.MyDialog, "dlgAlert", "您确定要删除该图片吗?", "确定", "取消", ActivityEditGoods.this, this);
					dialog.show();
				}
			} else if (tag.startsWith("food_")) {
				// Choice from the category or shipping dialog; the number after "food_" is the
				// 0-based list position.
				final int temp = Integer.parseInt(tag.substring(5));
				if (dialog != null) {
					dialog.dismiss();
				}
				if (pendingAction == stateSelectCategory) {
					if (openType.equals("EDIT")) {
						goodsInfo.setStatus(String.valueOf(temp));
					} else if (openType.equals("ADD")) {
						goodsStatus = temp;
					}
					((TextView) findViewById(R.id.category_text)).setText(categoryNames.get(temp));
				} else if (pendingAction == stateSelectShipping) {
					if (openType.equals("EDIT")) {
						// Stored 1-based, so position 0 becomes manner 1.
						goodsInfo.setShippingManner(String.valueOf(temp + 1));
					} else if (openType.equals("ADD")) {
						shippingManner = temp + 1;
					}
					((TextView) findViewById(R.id.shipping_text)).setText(shippingNames.get(temp));
					// The first and last options (free shipping, no courier) hide the fee field.
					if (temp == 0 || temp == shippingNames.size() - 1) {
						findViewById(R.id.shipping_fee_layout).setVisibility(View.GONE);
					} else {
						findViewById(R.id.shipping_fee_layout).setVisibility(View.VISIBLE);
					}
				}
			} else if (tag.startsWith("remove")) {
				// At least one variant row is always kept.
				if (itemViews.size() == 1) {
					return;
				}
				int index = Integer.parseInt(tag.substring(6));
				// Uses the same position for itemViews and the layout's children, which relies on
				// both being kept in the same order.
				for (int i = 0; i < itemViews.size(); i++) {
					if (itemViews.get(i).getTag().toString().equals(String.valueOf(index))) {
						itemViews.remove(i);
						layout.removeViewAt(i);
						break;
					}
				}
			} else if (tag.startsWith("add")) {
				View formatInfo = getLayoutInflater().inflate(R.layout.layout_uploadgoods_item, null);
				bindItemView(formatInfo, nextItemIndex++);
				layout.addView(formatInfo);
				itemViews.add(formatInfo);
				// Moves the cursor into the new row's price field.
				formatInfo.findViewById(R.id.edit_price).requestFocus();
			} else if (tag.startsWith("plus")) {
				// Increments the row's stock; an empty field counts as 0, so the first tap shows
				// 1.
				int index = findItemIndex(Integer.parseInt(tag.substring(4)));
				if (index != -1) {
					String count = ((EditText) itemViews.get(index).findViewById(R.id.edit_number)).getText().toString();
					count = TextUtils.isEmpty(count) ? "0" : count;
					int no = Integer.valueOf(count);
					no++;
					((EditText) itemViews.get(index).findViewById(R.id.edit_number)).setText(no + "");
				}
			} else if (tag.startsWith("minus")) {
				int index = findItemIndex(Integer.parseInt(tag.substring(5)));
				if (index != -1) {
					String count = ((EditText) itemViews.get(index).findViewById(R.id.edit_number)).getText().toString();
					count = TextUtils.isEmpty(count) ? "0" : count;
					int no = Integer.valueOf(count);
					// Decrement never goes below 1; an empty or 0 stock is set to 1.
					if (no <= 1) {
						((EditText) itemViews.get(index).findViewById(R.id.edit_number)).setText("1");
					} else {
						((EditText) itemViews.get(index).findViewById(R.id.edit_number)).setText((no - 1) + "");
					}
				}
			}
		}
	}

	/**
	 * Saved images are restored before initViews because the adapter is built over the fileInfos
	 * list. The mode and ids come from the intent. EDIT then loads the goods from the server,
	 * while ADD starts with one blank variant row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editgoods);
		tempDir = IOUtil.createTempDir();
		if (savedInstanceState != null) {
			fileInfos = savedInstanceState.getParcelableArrayList("files");
		}
		if (getIntent() != null) {
			openType = getIntent().getStringExtra("openType") == null ? "ADD" : getIntent().getStringExtra("openType");
			goodsId = getIntent().getIntExtra("goods_id", 1);
			storeId = getIntent().getIntExtra("store_id", 1);
		}
		refreshTitles();
		bindClickListeners();
		initViews();
		ensureTempFile();
		if (openType.equals("EDIT")) {
			loadGoodsDetail();
		} else if (openType.equals("ADD")) {
			addEmptyItemView();
		}
	}

	/**
	 * Clears the image list and deletes tempDir, which holds the compressed copies of local
	 * images.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageAdapter.clear();
		fileInfos.clear();
		releaseResources();
		try {
			IOUtil.deleteDir(tempDir);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DrabenoAlertDialog.closeDialog();
	}

	/**
	 * The position just past the last image opens the photo source sheet; an image position opens
	 * the gallery at that image.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == fileInfos.size()) {
			showPickSheet();
		} else if (fileInfos.get(position).type.equals("image")) {
			Intent intent = new Intent(ActivityEditGoods.this, ActivityGallery.class);
			intent.putParcelableArrayListExtra("files", fileInfos);
			intent.putExtra("select", String.valueOf(position));
			startActivity(intent);
		}
	}

	/**
	 * Chooses the camera output file once, on external storage when mounted and in the app's files
	 * directory otherwise.
	 */
	public void ensureTempFile() {
		if (tempPhotoFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "picker_hyh_temp.jpg");
			} else {
				tempPhotoFile = new File(getFilesDir(), "picker_hyh_temp.jpg");
			}
		}
	}

	/**
	 * Offers camera (1000) or gallery (1001); the chosen id comes back under request code 421.
	 */
	public void showPickSheet() {
		Intent intent = new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> list = new ArrayList<ActionItem>();
		list.add(new ActionItem(1000, "拍 照", 0));
		list.add(new ActionItem(1001, "从手机相册读取", 1));
		intent.putParcelableArrayListExtra("actionList", list);
		intent.putExtra("actionList", list);
		startActivityForResult(intent, 421);
	}

	public void releaseResources() {

	}

	/**
	 * Each teardown step that may throw is wrapped so the rest still runs. The stored uid and the
	 * global user ids are reset, and the guidance screen is started with CLEAR_TOP before the
	 * service exits.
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
		if (DrabenoApplication.instance != null) {
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		DrabenoApplication.logoutIM();
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<>();
		Intent intent = new Intent(this, GuidenceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DrabenoService.getInstance().exit((Context) this);
	}

	/**
	 * Handles three results: 1983 returns files picked from storage, 421 returns the chosen photo
	 * source, and 2 means the camera has written tempPhotoFile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (requestCode == 1983) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> files = imageReturnedIntent.getStringArrayListExtra("sel_images");
				String[] filesArr = new String[files.size()];
				files.toArray(filesArr);
				// A single pick is compressed on its own task. Several picks are compressed in one
				// task, each to fit within 800 x 800 into its own temp file, and added as local
				// (index 1) images.
				if (files.size() == 1 && !TextUtils.isEmpty(files.get(0))) {
					try {
						new AsyncTask<String, String, Void>() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								DrabenoAlertDialog.loadDialog(ActivityEditGoods.this);
							}

							@Override
							protected Void doInBackground(String... params) {
								try {
									String path = IOUtil.createTempFilePath(tempDir);
									ImageUtil.compressImage(params[0], path, 800.0f, 800.0f);
									addFileInfo(path, "image", 1, "", Uri.fromFile(new File(path)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void res) {
								DrabenoAlertDialog.closeDialog();
								imageAdapter.setItems(fileInfos);
								updateGridHeight(imageGrid);
							}
						}.execute(files.get(0));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Refreshes right away; the task refreshes again in onPostExecute once the
					// compressed copy is added.
					imageAdapter.setItems(fileInfos);
					return;
				} else {
					if (ActivityEditGoods.this != null && !ActivityEditGoods.this.isFinishing()) {
						try {
							new AsyncTask<String[], String, Void>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									DrabenoAlertDialog.loadDialog(ActivityEditGoods.this);
								}

								@Override
								protected Void doInBackground(String[]... params) {
									try {
										if (params != null && params[0] != null) {
											for (int i = 0; i < params[0].length; i++) {
												String path = IOUtil.createTempFilePath(tempDir);
												ImageUtil.compressImage(params[0][i], path, 800.0f, 800.0f);
												addFileInfo(path, "image", 1, "", Uri.fromFile(new File(path)));
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void res) {
									super.onPostExecute(res);
									imageAdapter.setItems(fileInfos);
									updateGridHeight(imageGrid);
									DrabenoAlertDialog.closeDialog();
								}

							}.execute(filesArr);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			imageAdapter.setItems(fileInfos);
		} else if (requestCode == 421) {
			if (resultCode == Activity.RESULT_OK) {
				// A result without the "selected" extra reads 0 and matches neither option.
				int selected = imageReturnedIntent.getIntExtra("selected", 0);
				if (selected == 1000) {
					openCamera();
				} else if (selected == 1001) {
					getThePicFromLocal();
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote into tempPhotoFile, which is compressed into tempDir so the
				// next capture can reuse the same file.
				if (tempPhotoFile == null || TextUtils.isEmpty(tempPhotoFile.getPath())) {
					return;
				}
				new AsyncTask<String, String, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						DrabenoAlertDialog.loadDialog(ActivityEditGoods.this);
					}

					@Override
					protected Void doInBackground(String... params) {
						try {
							String path = IOUtil.createTempFilePath(ActivityEditGoods.this.tempDir);
							ImageUtil.compressImage(params[0], path, 800.0f, 800.0f);
							addFileInfo(path, "image", 1, "", Uri.fromFile(new File(path)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void res) {
						DrabenoAlertDialog.closeDialog();
						imageAdapter.setItems(fileInfos);
						updateGridHeight(imageGrid);
					}
				}.execute(tempPhotoFile.getPath());
			}
		}
		imageAdapter.setItems(fileInfos);
	}

	/**
	 * Caps the selection so the total stays at 10 images, e.g. with 3 already present at most 7
	 * more can be picked.
	 */
	private void getThePicFromLocal() {
		FileContainer.setMaxCount(10 - fileInfos.size());
		MyUtil.putPreference(context, "mxh_file_chooser_type", "0");
		startActivityForResult(new Intent(this, FileSelectorActivity.class), 1983);
	}

	/**
	 * Keeps the image list across recreation; onCreate reads it back under the same "files" key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelableArrayList("files", fileInfos);
	}
}
