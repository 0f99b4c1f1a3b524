/*
 * Lets the user choose an image folder and then pick photos in it. A background task queries every
 * external image in MediaStore, newest-modified first, and groups the rows by bucket id into
 * PhotoAlbumModel entries for the list adapter. Tapping an album opens PhotoActivity with the
 * album and the current chooseNum, returnData and singleSelection values. When that activity
 * reports completion, this one passes the result back to its own caller and closes. The three
 * fields are first read from the launching intent and later overwritten by what PhotoActivity
 * returns.
 */
package com.drabeno.photo;

import com.caltevel.www.R;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.adapter.PhotoAlbumAdapter;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PhotoAlbumModel;
import com.drabeno.entity.PhotoItemModel;
import com.drabeno.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoAlbumActivity extends DrabenoActivity implements
		OnClickListener {

	private Button backButton;
	private Button doneButton;
	private MyListView listView;
	PhotoAlbumAdapter adapter;
	/**
	 * Sent to PhotoActivity and replaced by the value it returns, so the count carries over when
	 * the user backs out and opens another album.
	 */
	int chooseNum;
	/**
	 * When PhotoActivity sets this false, the result intent forwards the child's data URI.
	 */
	boolean returnData = true;
	boolean singleSelection = false;
	// 系统相册
	static final String[] PROJECTION = new String[] {
			MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.LONGITUDE,
			MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, };

	/*
	 * 初始化listview
	 */
	private void initViews() {
		doneButton = (Button) this.findViewById(R.id.right_tv);
		doneButton.setVisibility(View.GONE);
		backButton = (Button) this.findViewById(R.id.left_btn);

		backButton.setBackgroundResource(R.drawable.bigger_back);
		backButton.setOnClickListener(this);

		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText("选择图片");
		listView = (MyListView) this.findViewById(R.id.listview);
		adapter = new PhotoAlbumAdapter(this);
		listView.setAdapter(adapter);
		listView.setFooterStatus(2);
		// The adapter is built before loadAlbums runs because the task's onPostExecute writes its
		// results straight into this field.
		adapter.init();
		loadAlbums();
		adapter.setOnAlbumListener(new PhotoAlbumAdapter.OnAlbumListener() {
			@Override
			public void onAlbumSelected(PhotoAlbumModel album) {
				if (album != null) {
					Intent intent = new Intent(PhotoAlbumActivity.this,
							PhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("album", album);
					intent.putExtras(bundle);
					intent.putExtra("chooseNum", chooseNum);
					intent.putExtra("returnData", returnData);
					intent.putExtra("singleSelection", singleSelection);
					// This request code must match the case handled in onActivityResult.
					startActivityForResult(intent, 10004);
				}
			}
		});
	}

	/**
	 * load all albums by async
	 */
	private void loadAlbums() {
		try {
			AsyncTask<Long, Integer, ArrayList<DrabenoEntity_I>> task = new AsyncTask<Long, Integer, ArrayList<DrabenoEntity_I>>() {

				@Override
				protected void onPreExecute() {
					// The loading dialog stays up until updateAlbums closes it on the UI thread.
					DrabenoAlertDialog.loadDialog(PhotoAlbumActivity.this);
				}

				@Override
				protected ArrayList<DrabenoEntity_I> doInBackground(
						Long... params) {
					return queryAlbums(params);
				}

				@Override
				protected void onPostExecute(ArrayList<DrabenoEntity_I> albums) {
					updateAlbums(albums);
				}

				// Runs on the worker thread. Any exception is logged, and the albums list built so
				// far is returned, which is empty if the failure happens inside the query loop.
				protected ArrayList<DrabenoEntity_I> queryAlbums(
						Long... params) {
					ArrayList<DrabenoEntity_I> albums = new ArrayList<DrabenoEntity_I>();
					Cursor cursor = null;
					try {
						// A null selection returns all images. Sorting by DATE_MODIFIED DESC makes
						// each bucket's first row its newest image, so that image becomes the
						// album cover id and path.
						cursor = MediaStore.Images.Media
								.query(getContentResolver(),
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										PROJECTION, null,
										MediaStore.Images.ImageColumns.DATE_MODIFIED
												+ " DESC");
						// group images by bucket (folder)
						Map<String, PhotoAlbumModel> map = new HashMap<String, PhotoAlbumModel>();
						PhotoAlbumModel mAlbum = null;
						while (cursor != null && cursor.moveToNext()) {
							// The indexes follow PROJECTION order: 1 is DATA, 3 is _ID, 4 is
							// BUCKET_ID and 5 is BUCKET_DISPLAY_NAME. Columns 0 and 2 are fetched
							// but never read.
							String path = cursor.getString(1);
							String imageId = cursor.getString(3);
							String folderId = cursor.getString(4);
							String folderName = cursor.getString(5);
							if (!map.containsKey(folderId)) {
								mAlbum = new PhotoAlbumModel();
								mAlbum.name = folderName;
								mAlbum.bitmap = Integer.parseInt(imageId);
								mAlbum.count = "1";
								mAlbum.path = path;
								PhotoItemModel photo = new PhotoItemModel();
								photo.photoID = Integer.valueOf(imageId);
								photo.path = path;
								mAlbum.bitList.add(photo);
								map.put(folderId, mAlbum);
							} else {
								mAlbum = map.get(folderId);
								// The count is stored as a string, so it is parsed, incremented
								// and written back; for example, "3" becomes "4".
								mAlbum.count = String.valueOf(Integer
										.parseInt(mAlbum.count) + 1);
								PhotoItemModel photo = new PhotoItemModel();
								photo.photoID = Integer.valueOf(imageId);
								photo.path = path;
								mAlbum.bitList.add(photo);
							}

						}
						// The order comes from HashMap iteration, so albums are not listed by
						// date.
						for (String folderId : map.keySet()) {
							albums.add((DrabenoEntity_I) map.get(folderId));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return albums;
				}

				protected void updateAlbums(ArrayList<DrabenoEntity_I> albums) {
					adapter.setList(albums, false);
					adapter.notifyDataSetChanged();
					DrabenoAlertDialog.closeDialog();
				}
			};
			// The argument is passed through to queryAlbums, which does not use it.
			task.execute(0l);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10004:
			if (data != null && resultCode == RESULT_OK) {
				chooseNum = data.getIntExtra("chooseNum", 0);
				int iscomplete = data.getIntExtra("iscomplete", 0);
				returnData = data.getBooleanExtra("returnData", true);
				// Any other value keeps this screen open so the user can choose another album,
				// using the chooseNum and returnData just stored.
				if (iscomplete == 1) {
					Intent intent = new Intent();
					if (!returnData) {
						intent.setData(data.getData());
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to no count, multi-selection and returnData true.
		chooseNum = intent.hasExtra("chooseNum") ? intent.getIntExtra(
				"chooseNum", 0) : 0;
		singleSelection = intent.hasExtra("singleSelection") ? intent
				.getBooleanExtra("singleSelection", false) : false;
		returnData = intent.hasExtra("returnData") ? intent.getBooleanExtra(
				"returnData", true) : true;
		// The shared static selection is reset each time this screen is created, before any album
		// can add to it.
		DrabenoApplication.selectPic.clear();
		setContentView(R.layout.activity_photoalbum);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
