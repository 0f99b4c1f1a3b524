/*
 * Shows one album as a grid and edits the shared static map DrabenoApplication.selectPic, so ticks
 * made here remain when the user moves to another album and back. onCreate reads the extras and
 * initViews builds the grid. Each press goes through onPhotoPressed, which edits the map and then
 * redraws both the cells and the done button's count. Every way out (back key, back button, done
 * button, single press) goes through finishChoice, so the caller always gets RESULT_OK and must
 * read iscomplete to tell a finished choice from leaving the album.
 */
package com.drabeno.photo;

import com.caltevel.www.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.PhotoAlbumModel;
import com.drabeno.entity.PhotoItemModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos of the album PhotoAlbumActivity hands over (extra "album"). The chosen photos are kept in
 * DrabenoApplication.selectPic (path to id) across albums; "chooseNum" is the number chosen so far
 * and at most DrabenoApplication.selectPhontCount may be chosen (no limit when it is 0). With
 * "singleSelection" a press on a photo chooses it and finishes the choice; otherwise photos are
 * ticked and the done button finishes it. The result (RESULT_OK) carries chooseNum, returnData and
 * "iscomplete" (1 finished, 0 left to pick in another album); when returnData is false its data is
 * the file Uri of the (first) chosen photo.
 */
public class PhotoActivity extends DrabenoActivity implements OnClickListener {

	private Button backButton;
	private Button doneButton;
	private GridView gridView;
	PhotoAdapter adapter;
	PhotoAlbumModel album;
	/**
	 * Read from the extra but overwritten in finishChoice with the map's size, so the value passed
	 * in is never sent back as is.
	 */
	int chooseNum;
	boolean returnData = true;
	boolean singleSelection = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		album = (PhotoAlbumModel) intent.getSerializableExtra("album");
		chooseNum = intent.getIntExtra("chooseNum", 0);
		returnData = intent.getBooleanExtra("returnData", true);
		singleSelection = intent.getBooleanExtra("singleSelection", false);
		setContentView(R.layout.activity_photo);
		initViews();
	}

	private void initViews() {
		backButton = (Button) this.findViewById(R.id.left_btn);
		backButton.setBackgroundResource(R.drawable.bigger_back);
		backButton.setOnClickListener(this);
		doneButton = (Button) this.findViewById(R.id.right_tv);
		doneButton.setOnClickListener(this);
		// In single selection a press finishes the choice at once, so the button is hidden;
		// updateDoneButton still sets its text.
		doneButton.setVisibility(singleSelection ? View.GONE : View.VISIBLE);
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		// A missing album gives the fallback title and an empty grid instead of failing.
		titleView.setText(album == null ? "选择图片" : album.name);
		gridView = (GridView) this.findViewById(R.id.gridview);
		// The adapter keeps this very list, so the grid shows whatever the album's list holds.
		adapter = new PhotoAdapter(this, album == null ? new ArrayList<PhotoItemModel>() : album.bitList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPhotoPressed((PhotoItemModel) adapter.getItem(position));
			}
		});
		// Sets the count on entry, since selectPic may already hold photos chosen in other albums.
		updateDoneButton();
	}

	void onPhotoPressed(PhotoItemModel photo) {
		// A photo without a path cannot be a key in selectPic, so pressing it does nothing.
		if (photo == null || photo.path == null) {
			return;
		}
		if (singleSelection) {
			// Clearing first leaves exactly one entry, so chooseNum comes back as 1 even when
			// other albums had chosen photos.
			DrabenoApplication.selectPic.clear();
			DrabenoApplication.selectPic.put(photo.path, String.valueOf(photo.photoID));
			finishChoice(1);
			return;
		}
		// A second press on a ticked photo unticks it. The limit is checked only when adding, so
		// unticking works even when the limit is reached.
		if (DrabenoApplication.selectPic.containsKey(photo.path)) {
			DrabenoApplication.selectPic.remove(photo.path);
		} else {
			int max = DrabenoApplication.selectPhontCount;
			// Example: with selectPhontCount 9 and 9 chosen, a tenth press shows a toast and
			// changes nothing. With 0 there is no cap.
			if (max > 0 && DrabenoApplication.selectPic.size() >= max) {
				Toast("最多只能选择" + max + "张图片");
				return;
			}
			DrabenoApplication.selectPic.put(photo.path, String.valueOf(photo.photoID));
		}
		// Redraws every cell because each cell reads its tick from the map.
		adapter.notifyDataSetChanged();
		updateDoneButton();
	}

	private void updateDoneButton() {
		int max = DrabenoApplication.selectPhontCount;
		int n = DrabenoApplication.selectPic.size();
		// With max 9 and 3 chosen the label ends in "(3/9)"; with max 0 it ends in "(3)".
		doneButton.setText(max > 0 ? "完成(" + n + "/" + max + ")" : "完成(" + n + ")");
	}

	/** Reports the choice to PhotoAlbumActivity: complete 1 ends picking, 0 returns to the albums. */
	void finishChoice(int complete) {
		// Counts the photos chosen in all albums, not only in this one.
		chooseNum = DrabenoApplication.selectPic.size();
		Intent intent = new Intent();
		intent.putExtra("chooseNum", chooseNum);
		intent.putExtra("iscomplete", complete);
		intent.putExtra("returnData", returnData);
		// A file Uri is attached only when finishing with at least one photo and returnData false.
		// Leaving with 0 never attaches data.
		if (!returnData && complete == 1 && chooseNum > 0) {
			String path = firstChosenPath();
			if (path != null) {
				intent.setData(Uri.fromFile(new File(path)));
			}
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/** The chosen photo first in this album's order, else any chosen one. */
	private String firstChosenPath() {
		if (album != null) {
			// Walking the album's list makes the result follow grid order, instead of the key
			// set's order.
			for (PhotoItemModel photo : album.bitList) {
				if (photo.path != null && DrabenoApplication.selectPic.containsKey(photo.path)) {
					return photo.path;
				}
			}
		}
		// Used when every chosen photo lies in another album: the first key the map yields.
		for (String path : DrabenoApplication.selectPic.keySet()) {
			return path;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			// Reports 0, so the caller goes back to the album list and the choice stays in
			// selectPic.
			finishChoice(0);
			break;
		case R.id.right_tv:
			// Done with nothing chosen only shows a toast and keeps the screen open.
			if (DrabenoApplication.selectPic.isEmpty()) {
				Toast("请选择图片");
			} else {
				finishChoice(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key also reports a result, so the caller gets RESULT_OK with the current
		// count and never a cancel.
		finishChoice(0);
	}

	/** Grid cells: the photo, ticked when chosen. */
	static class PhotoAdapter extends BaseAdapter {

		private final Context context;
		private final List<PhotoItemModel> photos;

		PhotoAdapter(Context context, List<PhotoItemModel> photos) {
			this.context = context;
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are rebound, and the tick is set again on every bind, so a reused
			// cell follows the map.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
			}
			PhotoItemModel photo = photos.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.photo_img);
			ImageView check = (ImageView) convertView.findViewById(R.id.photo_check_img);
			if (photo.path != null) {
				// Loads the file decoded at 150 by 150 pixels and cropped to the center.
				Picasso.with(context).load(new File(photo.path)).resize(150, 150).centerCrop().into(image);
			}
			// The tick is read from the shared map at draw time, which is why notifyDataSetChanged
			// is enough after a change.
			check.setVisibility(photo.path != null && DrabenoApplication.selectPic.containsKey(photo.path)
					? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
