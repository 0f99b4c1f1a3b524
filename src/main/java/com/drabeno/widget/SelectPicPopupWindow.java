/*
 * A full-window activity offering camera, album and cancel buttons that closes on any button, on
 * back, or on a touch that no child view consumes. The camera and album buttons first set a result
 * with code 10002 and an intent whose action is "10001" or "10002" respectively. The cancel button
 * closes without setting a result. Every close path pairs finish with the same picker transition.
 */
package com.drabeno.widget;

import com.caltevel.www.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	private Button pickCameraButton, pickAlbumButton, cancelButton;

	/**
	 * 返回Action
	 * 
	 * @param action
	 */
	public void returnResult(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// setResult only records the result; the caller receives it once finish runs in onClick.
		this.setResult(10002, intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pick_camera_btn:
			this.returnResult("10001");
			break;
		case R.id.pick_album_btn:
			this.returnResult("10002");
			break;
		case R.id.cancel_btn:
		default:
			break;

		}
		// Runs for every button, so the activity closes whether or not a result was set.
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_photo);

		pickCameraButton = (Button) this.findViewById(R.id.pick_camera_btn);
		pickAlbumButton = (Button) this.findViewById(R.id.pick_album_btn);
		cancelButton = (Button) this.findViewById(R.id.cancel_btn);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// 设置Layout布局的大小，这里为全屏
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
		// 注册事件监听
		cancelButton.setOnClickListener(this);
		pickAlbumButton.setOnClickListener(this);
		pickCameraButton.setOnClickListener(this);
	}

	/**
	 * 触摸屏幕事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a button, such as those on the area around them, dismiss the
		// popup.
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
		return true;
	}
}
