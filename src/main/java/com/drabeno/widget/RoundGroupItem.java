/*
 * A RelativeLayout row for a grouped, rounded list. Its background drawable depends on the row's
 * ItemType. Child views added to it are redirected into an inner content layout, except in edit
 * mode or when bypassContainer is set. When it is registered as a touch listener, onTouch turns a
 * down/up pair without much movement into a call to the stored click listener. setItemType and the
 * redirecting addView paths dereference backgroundLayout and contentLayout, so both must be
 * assigned before those calls.
 */
package com.drabeno.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caltevel.www.R;

public class RoundGroupItem extends RelativeLayout implements View.OnTouchListener {

	private RelativeLayout backgroundLayout;
	private TextView nameView;
	private LinearLayout contentLayout;
	private ImageView arrow;
	private ItemType itemType;
	/**
	 * When true, every addView overload adds children to this layout itself instead of
	 * contentLayout.
	 */
	private boolean bypassContainer;
	private float touchDownX;
	private float touchDownY;
	private boolean clickable;
	private OnClickListener clickListener;
	/**
	 * True from ACTION_DOWN until the gesture is released or cancelled by movement; it keeps a
	 * gesture from firing more than one click.
	 */
	private boolean pressed;
	/**
	 * The item whose onClick a ClickForwarder invokes.
	 */
	RoundGroupItem clickTarget;

	public RoundGroupItem setItemType(ItemType itemType) {
		return setItemType(itemType, false);
	}

	public RoundGroupItem setItemType(ItemType itemType, boolean clickState) {
		if (clickState && !this.clickable)
			;
		{
		}
		this.itemType = itemType;
		// StartEnd has no case of its own, so it falls to the default branch and uses the selector
		// drawable; the method returns this so calls can be chained.
		switch (itemType) {
		case Start:
			backgroundLayout
					.setBackgroundResource(R.drawable.round_group_start_item);
			break;
		case Middle:
			backgroundLayout
					.setBackgroundResource(R.drawable.round_group_middle_item);
			break;
		case End:
			backgroundLayout
					.setBackgroundResource(R.drawable.round_group_end_item);
			break;
		default:
			backgroundLayout
					.setBackgroundResource(R.drawable.round_group_selector);
			break;
		}
		return this;
	}

	@Override
	public void addView(View child) {
		// XML children therefore land inside contentLayout, while the layout preview and
		// bypassContainer use the plain RelativeLayout behaviour; the other four overloads apply
		// the same rule.
		if (isInEditMode() || bypassContainer) {
			super.addView(child);
		} else {
			this.contentLayout.addView(child);
		}
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams param) {
		if (isInEditMode() || bypassContainer) {
			super.addView(child, param);
		} else {
			this.contentLayout.addView(child, param);
		}
	}

	@Override
	public void addView(View child, int index) {
		if (isInEditMode() || bypassContainer) {
			super.addView(child, index);
		} else {
			this.contentLayout.addView(child, index);
		}
	}

	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams param) {
		if (isInEditMode() || bypassContainer) {
			super.addView(child, index, param);
		} else {
			this.contentLayout.addView(child, index, param);
		}
	}

	@Override
	public void addView(View child, int width, int height) {
		if (isInEditMode() || bypassContainer) {
			super.addView(child, width, height);
		} else {
			this.contentLayout.addView(child, width, height);
		}
	}

	public ImageView getArrow() {
		return this.arrow;
	}

	public ItemType getItemType() {
		return this.itemType;
	}

	public String getName() {
		return this.nameView.getText().toString();
	}

	/**
	 * Reached from ClickForwarder and from onTouch; does nothing when no listener has been set.
	 */
	protected void onClick() {
		if (clickListener != null)
			clickListener.onClick(this);
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float eventX;
		float eventY;
		// ACTION_DOWN records the start point. Release or an outside touch fires onClick once and
		// restores the background. A move of more than 10 px on either axis cancels the press
		// without a click. For example, down at (100,50) then move to (111,50) gives dx 11, which
		// exceeds 10. The pressed flag keeps one gesture from firing twice.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Passing true does not change the drawable chosen, which still depends only on
			// itemType.
			setItemType(itemType, true);
			touchDownX = event.getX();
			touchDownY = event.getY();
			pressed = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			if (pressed) {
				onClick();
				setItemType(itemType);
				pressed = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				eventX = event.getX();
				eventY = event.getY();
				if (Math.abs((eventX - touchDownX)) > 10
						|| Math.abs((eventY - touchDownY)) > 10) {
					setItemType(itemType);
					pressed = false;
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so other handlers for v still receive it.
		return false;
	}

	@Override
	public void setClickable(boolean clickable) {
		// Keeps the flag locally and mirrors it onto both this view and backgroundLayout.
		this.clickable = clickable;
		super.setClickable(clickable);
		this.backgroundLayout.setClickable(clickable);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Stored here rather than passed to super, so the base view's own click handling never
		// calls it; only onClick does.
		this.clickListener = listener;
	}

	protected RoundGroupItem() {
		super(null);
	}

	/**
	 * The row's position within its group, which setItemType maps to a background; StartEnd uses
	 * the selector drawable.
	 */
	public enum ItemType {
		Start, Middle, End, StartEnd
	}

}
