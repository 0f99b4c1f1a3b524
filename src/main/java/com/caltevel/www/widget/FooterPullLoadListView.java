/*
 * A ListView with a pull-down-to-refresh header and a load-more callback on every scroll. Touch
 * moves at the top of the list step state through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH,
 * shifting the header's top padding by a third of the drag. Releasing past the threshold enters
 * REFRESHING and calls the refresh listener. updateHeader aligns the arrow, spinner and texts with
 * state after each change, and pull handling runs only after setonRefreshListener.
 */
package com.caltevel.www.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltevel.www.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FooterPullLoadListView extends ListView implements AbsListView.OnScrollListener {
	private RotateAnimation rotateDown;
	private RotateAnimation rotateUp;// 动画效果

	/**
	 * Starts at 0, which is RELEASE_To_REFRESH, until a touch changes it.
	 */
	private int state;// 用来保存状态
	private final int RELEASE_To_REFRESH = 0;// 释放刷新
	private final int PULL_To_REFRESH = 1;// 下拉中
	private final int REFRESHING = 2;// 正在刷新
	private final int DONE = 3;// 刷新完成
	private final int LOADING = 4;// 加载中

	/**
	 * Compared against a third of the drag, so a 60 px header needs a 180 px pull.
	 */
	private int pullDistance;// 头部高度，下拉超过它即可释放刷新
	/**
	 * Set on entering RELEASE_To_REFRESH so that falling back to PULL_To_REFRESH plays the
	 * downward arrow animation once; cleared on release.
	 */
	private boolean flipped;

	private LinearLayout headerLayout;
	private ImageView arrowImage;
	private ProgressBar progressBar;

	private TextView pullText;
	private TextView timeText;

	private int startY;
	private int firstVisibleItem;
	/**
	 * True once a start point has been recorded while the first item is visible; reset on release.
	 */
	private boolean pulling;
	private boolean refreshEnabled;

	private OnRefreshListener refreshListener; // 下拉刷新
	private OnMoreListener moreListener; // 上拉加载

	/**
	 * Applies the view changes for the current state, so callers must assign state first.
	 */
	private void updateHeader() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUp);// 开始执行箭头向上的动画
			pullText.setText(getResources().getString(R.string.pulldown));// 释放刷新。。。
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			if (flipped) {// 从上至下
				flipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDown);// 开始执行箭头向下移动的动画
				pullText.setText(getResources().getString(R.string.pull2_refresh));
			} else {// 从下往上
				pullText.setText(getResources().getString(R.string.pull2_refresh));
			}
			break;
		case REFRESHING:
			headerLayout.setPadding(0, 0, 0, 0);// 刷新时完整显示头部
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);

			pullText.setText(getResources().getString(R.string.pullLoading));
			timeText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headerLayout.setPadding(0, -1 * pullDistance, 0, 0);// 隐藏头部
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.arrow);
			pullText.setText(getResources().getString(R.string.pull2_refresh));
			timeText.setVisibility(View.VISIBLE);
			break;
		}

	}

	private void triggerRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();// 开始执行回调函数
	}

	/**
	 * Called on every scroll with the first visible position, visible count, total count and last
	 * visible position; the listener decides when to load more.
	 */
	public void dispatchLoadMore(int current, int visible, int total, int last) {
		if (moreListener != null)
			moreListener.onLoadMore(current, visible, total, last);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cached so the touch handler can tell whether the list is at its top.
		this.firstVisibleItem = firstVisibleItem;
		dispatchLoadMore(firstVisibleItem, visibleItemCount, totalItemCount, getLastVisiblePosition());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				if (firstVisibleItem == 0 && !pulling) { // 判断为第一页且没开始滑动
					pulling = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP: // 弹起
				// Release collapses PULL_To_REFRESH to DONE or turns RELEASE_To_REFRESH into a
				// refresh; only one of the two fires, since the first leaves state at DONE.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeader();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeader();
						triggerRefresh();
					}
				}
				pulling = false;
				flipped = false;
				break;
			case MotionEvent.ACTION_MOVE: // 滑动
				int tempY = (int) event.getY();
				// If the press started below the top, the start point is taken on the first move
				// after the list reaches its top.
				if (!pulling && firstVisibleItem == 0) { // 第一页
					Log.v("listview", "在move时候记录下位置");// v代表Verbose
					pulling = true; // pulling值置成true，以便表示你已经开始滑动了。
					startY = tempY;
				}

				if (state != REFRESHING && pulling && state != LOADING) { // 按下拉距离切换状态

					if (state == RELEASE_To_REFRESH) {
						setSelection(0);// 保持第一项可见
						// With pullDistance 60, a 150 px drag gives 50, below 60, so state drops
						// back to PULL_To_REFRESH; dragging back above the start point ends at
						// DONE.
						if (((tempY - startY) / 3 < pullDistance) && (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							updateHeader();
						} else if (tempY - startY <= 0) {
							state = DONE;
							updateHeader();
						}
					}

					if (state == PULL_To_REFRESH) {
						setSelection(0);// 保持第一项可见
						// A 180 px drag gives 60, reaching pullDistance 60, so a release now
						// refreshes.
						if ((tempY - startY) / 3 >= pullDistance) {
							state = RELEASE_To_REFRESH;
							flipped = true;
							updateHeader();
						} else if (tempY - startY <= 0) {
							state = DONE;
							updateHeader();
						}
					}
					if (state == DONE && tempY - startY > 0) {
						state = PULL_To_REFRESH;
						updateHeader();
					}
					if (state == PULL_To_REFRESH) {
						// With pullDistance 60 and a 90 px drag, the top padding is -60 + 30 =
						// -30.
						headerLayout.setPadding(0, -1 * pullDistance + (tempY - startY) / 3, 0, 0);// 头部随下拉距离露出
					}

					if (state == RELEASE_To_REFRESH) {
						headerLayout.setPadding(0, (tempY - startY) / 3 - pullDistance, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
		String date = format.format(new Date());
		// The time label shows when the adapter was set, so timeText must exist before this call.
		timeText.setText("" + date);
		super.setAdapter(adapter);
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// The only place refreshEnabled is set, so pull handling starts with this call.
		refreshEnabled = true;
	}

	protected FooterPullLoadListView() {
		super(null);
	}

	public interface OnMoreListener {
		void onLoadMore(int current, int visiable, int total, int last);
	}

	/**
	 * 下拉刷新监听器
	 * 
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
