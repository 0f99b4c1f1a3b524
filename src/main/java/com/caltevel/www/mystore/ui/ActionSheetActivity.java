/*
 * Shows a sheet of option buttons built from the ActionItem list in the starting intent, and
 * reports which option was picked. Tapping an option or the cancel button starts an
 * ExpandAnimation on the sheet, with a SlideOutListener that carries a code. When that animation
 * ends, the listener posts the code through ResultHandler, which finishes the activity. For code
 * 201 it first sets an OK result that holds the picked id. The entry animation starts on the first
 * window focus, when the sheet has been laid out and getHeight returns its real size.
 */
package com.caltevel.www.mystore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.ActionItem;
import com.caltevel.www.utils.MyUtil;
import com.caltevel.www.widget.ExpandAnimation;

import java.util.ArrayList;

public class ActionSheetActivity extends UIBaseActivity implements View.OnClickListener {
	ArrayList<ActionItem> actions;
	LinearLayout sheetLayout = null;
	/**
	 * Guards onWindowFocusChanged so the entry animation runs once, not again each time the window
	 * regains focus.
	 */
	boolean animated = false;
	/**
	 * Holds the id of the tapped action, taken from the button tag, not its list position. It is
	 * written before the exit animation and read by the handler afterwards as the "selected"
	 * extra.
	 */
	int selectedIndex = 0;

	/**
	 * Packs the code under the "type" key that ResultHandler reads. The work then runs later as a
	 * queued message on the handler's looper, not inside the animation callback.
	 */
	final void sendTypeMessage(int type){
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", type);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public void release() {
		
	}
	
	/**
	 * callback is 200 for cancel or 201 for a pick. It travels through SlideOutListener to
	 * sendTypeMessage, so the activity finishes only after the animation ends.
	 */
	protected void animateOut(int callback){
		ExpandAnimation anim = new ExpandAnimation(sheetLayout, 300);
		anim.setAnimationListener(new SlideOutListener(this, callback));
		sheetLayout.startAnimation(anim);
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Applied after the super call so the translucent, title-less style overrides the declared
		// theme and the screen behind shows through.
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancelButton:
			animateOut(200);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker);
		
		actions = this.getIntent().getParcelableArrayListExtra("actionList");
		
		Button cancelBtn = (Button) findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.optionsLayout);
		// Clears any views the layout file placed here, so only the intent's actions appear.
		ll.removeAllViews();
		for(int i=0; i<actions.size(); i++){
			final LinearLayout optionItem;
			if(actions.get(i).type==0)
				optionItem = (LinearLayout) inflater.inflate(R.layout.layout_optionitem, null);
			else if(actions.get(i).type==1)
				optionItem = (LinearLayout) inflater.inflate(R.layout.layout_optionitem, null);
			else
				optionItem = (LinearLayout) inflater.inflate(R.layout.layout_optionitem, null);
			
			Button optionTitle = (Button) optionItem.findViewById(R.id.optionTitle);
			optionTitle.setText(actions.get(i).title);
			// The id is stored as a string tag that OptionClickListener parses back. For example,
			// id 7 becomes tag "7" and then selectedIndex 7.
			optionTitle.setTag(Integer.toString(actions.get(i).id));
			optionTitle.setOnClickListener(new OptionClickListener(this));
			
			ll.addView(optionItem);
		}
		
		// Both the entry and the exit animation run on this view.
		sheetLayout = (LinearLayout) findViewById(R.id.sheetLayout);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new ResultHandler(this);

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(!animated){
			animated = true;
			
			// Move the sheet below the bottom edge, then slide it in once
			RelativeLayout.LayoutParams sheetParams = (RelativeLayout.LayoutParams) sheetLayout.getLayoutParams();
			// For example, a sheet 240 pixels tall gets a bottom margin of -240.
			sheetParams.bottomMargin = sheetLayout.getHeight() * -1;
			sheetLayout.setVisibility(View.GONE);
			
			ExpandAnimation anim = new ExpandAnimation(sheetLayout, 300);
			sheetLayout.startAnimation(anim);
		}
	}

	static class ResultHandler extends Handler {
		final ActionSheetActivity activity;
		
		ResultHandler(final ActionSheetActivity activity){
			super();
			this.activity=activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// 200: sheet dismissed, 201: an option was picked
			int type = msg.getData().getInt("type");
			// Any code other than 200 or 201 is ignored and the activity stays open.
			switch(type){
			case 200:
				activity.finish();
				break;
			case 201:
				Intent i = activity.getIntent();
				// The starting intent is reused as the result, so its extras, including
				// "actionList", come back alongside "selected".
				i.putExtra("selected", activity.selectedIndex);
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
				break;
			}
		}
	}

	static class OptionClickListener implements View.OnClickListener {
		final ActionSheetActivity activity;
		
		OptionClickListener(final ActionSheetActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int index = MyUtil.parseIntSafe((String)v.getTag());
			activity.selectedIndex = index;
			activity.animateOut(201);
		}
	}

	static class SlideOutListener implements Animation.AnimationListener {
		final ActionSheetActivity activity;
		private final int actionType;
		
		SlideOutListener(final ActionSheetActivity activity, final int actionType){
			this.activity=activity;
			this.actionType=actionType;
		}

		@Override
		public void onAnimationEnd(Animation anim) {
			activity.sendTypeMessage(actionType);
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
			
		}

		@Override
		public void onAnimationStart(Animation anim) {
			
		}
	}
}
