package com.caltevel.www.mystore.ui;

import android.view.animation.Animation;

class ActionSheetActivity$3 implements Animation.AnimationListener {
	final ActionSheetActivity activity;
	private final int actionType;
	
	ActionSheetActivity$3(final ActionSheetActivity activity, final int actionType){
		this.activity=activity;
		this.actionType=actionType;
	}

	/**
	 * Only after the slide-out finishes is the deferred type sent, so the sheet leaves the screen
	 * before finish.
	 */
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
