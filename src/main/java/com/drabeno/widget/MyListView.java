/*
 * A ListView with a pull-down refresh header and a tap-to-load footer. The header is measured once
 * and hidden by a negative top padding equal to its height. onTouchEvent moves it through DONE,
 * PULL, REFRESH and LOADING as the finger drags from the top of the list, and updateHeaderView
 * restyles the header for each state. Releasing in REFRESH calls the OnRefreshListener, and the
 * caller then calls onRefreshComplete to return to DONE and hide the header again. onScroll
 * records the first visible item, which decides when a drag may start, and forwards each scroll to
 * the OnMoreListener; a footer click calls its onLoadMore.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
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

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉箭头的转180°动画
	private RotateAnimation flipUpAnimation, flipDownAnimation;

	// 上拉加载更多视图
	private LinearLayout footerView, footerMoreView;
	private ProgressBar footerProgress;
	private TextView footerText;

	// 顶部刷新布局及其控件
	private LinearLayout headerView;

	private TextView headerText;

	private ImageView headerArrow;

	private TextView headerTime;

	private ProgressBar headerProgress;

	private final static int REFRESH = 0;// 释放刷新状态

	private final static int PULL = 1; // 下拉刷新状态

	/**
	 * While state is LOADING or LOADING_MORE, onTouchEvent neither changes the state nor moves the
	 * header.
	 */
	private final static int LOADING = 2;

	private final static int DONE = 3;// 刷新完毕状态

	private final static int LOADING_MORE = 4;

	private int state; // 当前的下拉刷新状态

	/**
	 * Y of the touch where the current drag began; every drag distance below is measured from it.
	 */
	private int touchStartY;

	/**
	 * Cached by onScroll. A drag may only begin while this is 0, that is, while the list is
	 * scrolled to its top.
	 */
	private int firstVisibleItem;

	/**
	 * True from the first DOWN or MOVE seen at the top of the list until the next UP. MOVE events
	 * change the header only while it is set.
	 */
	private boolean dragging;

	/**
	 * Set on the step from PULL to REFRESH, so that dragging back into PULL in the same gesture
	 * plays flipUpAnimation once; UP clears it.
	 */
	private boolean flipPending;

	/**
	 * False until setonRefreshListener runs; while false, onTouchEvent skips all pull handling.
	 */
	private boolean refreshEnabled;

	/**
	 * Natural height of the header. It is used as the hidden offset (a top padding of
	 * -headerHeight) and as the drag threshold after dividing the drag by 3.
	 */
	private int headerHeight;

	private OnRefreshListener refreshListener;

	private OnMoreListener moreListener;

	private LayoutInflater inflater;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		Log.v("csi", "测试测试测试");
		inflater = LayoutInflater.from(context);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		headerView = (LinearLayout) inflater.inflate(R.layout.listview_header,
				null);

		headerArrow = (ImageView) headerView
				.findViewById(R.id.listview_headericon);
		headerArrow.setMinimumWidth(70);
		headerProgress = (ProgressBar) headerView
				.findViewById(R.id.listview_headerprogress);
		headerText = (TextView) headerView.findViewById(R.id.listview_headertip);
		headerTime = (TextView) headerView.findViewById(R.id.listview_headertime);

		// Measuring before the header is attached gives its natural height, which is needed to
		// hide it now and to judge drag thresholds later.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus its own height pushes all the header content above the list's top
		// edge.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added with no data and not selectable, so item clicks and selection pass over it; only
		// the padding decides whether it is seen.
		addHeaderView(headerView, null, false);

		footerView = (LinearLayout) inflater
				.inflate(R.layout.listview_footer, null);
		footerMoreView = (LinearLayout) footerView
				.findViewById(R.id.listview_footer_more);
		footerText = (TextView) footerView.findViewById(R.id.listview_footer_text);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_footer_progress);
		measureView(footerView);
		addFooterView(footerView, null, false);
		// The list listens to its own scrolling to keep firstVisibleItem current.
		setOnScrollListener(this);

		flipDownAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		flipUpAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		// Start hidden and idle, with pulling disabled until a refresh listener is set.
		state = DONE;
		refreshEnabled = false;
		// 加载更多事件
		footerMoreView.setOnClickListener(new FooterClickListener(this));
	}

	/**
	 * 通知父布局，占用的宽，高；
	 * 
	 * @param view
	 */
	private void measureView(View view) {
		// View.LayoutParams的对象p，包含了子视图View问父视图ViewGroup要求设置的高度和宽度等信息
		// p 包含了该view的反馈给父视图的宽高等信息
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view inflated with a null parent has no layout params, so a default of full width and
		// wrapped height is used.
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// With a parent spec of 0 (unspecified mode, size 0), the child's width is left
		// unconstrained.
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height;
		int tempHeight = params.height;
		// A fixed height in the params is measured exactly; otherwise the view may take whatever
		// height its content needs.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		// View根据view里面子元素大小和子元素在xml里面的Margin,padding与积累的View的大小得出自己应该占用的宽，
		// 通知父布局，父布局设定后，View onDraw()的时候，再根据Gravity属性进行Position,如果ViewGroup的width定义为
		// Match_parent,则在父布局Draw的View中，占据宽为父布局的当前宽；
		view.measure(width, height);
	}

	/**
	 * 根据各种状态更新headerView
	 */
	private void updateHeaderView() {
		// This method only changes visuals, plus the header padding in LOADING and DONE. In PULL
		// and REFRESH, onTouchEvent sets the padding as the finger moves.
		switch (state) {
		case REFRESH:
			headerArrow.setVisibility(ImageView.VISIBLE);
			headerProgress.setVisibility(ProgressBar.GONE);
			headerText.setVisibility(TextView.VISIBLE);
			headerTime.setVisibility(TextView.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipDownAnimation);
			headerText.setText(getResources().getString(R.string.talent_pull_main));
			break;
		case PULL:
			headerProgress.setVisibility(ProgressBar.GONE);
			headerText.setVisibility(TextView.VISIBLE);
			headerTime.setVisibility(TextView.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(ImageView.VISIBLE);

			// flipPending is true only when coming back from REFRESH, so the arrow turns up again;
			// entering PULL from DONE leaves the arrow unrotated.
			if (flipPending) {
				flipPending = false;
				headerArrow.clearAnimation();
				headerArrow.startAnimation(flipUpAnimation);
				headerText.setText(getResources()
						.getString(R.string.talent_pull_sub));
			} else
				headerText.setText(getResources()
						.getString(R.string.talent_pull_sub));
			break;
		case LOADING:
			// Zero padding shows the whole header while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(ProgressBar.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.setVisibility(ImageView.GONE);
			headerText.setText(getResources().getString(R.string.talent_loading));
			headerTime.setVisibility(TextView.VISIBLE);
			break;

		case DONE:
			// Hides the header again and restores the arrow image.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgress.setVisibility(ProgressBar.GONE);
			headerArrow.clearAnimation();
			headerArrow.setImageResource(R.mipmap.listview_pulldown);
			headerText.setText(getResources().getString(R.string.talent_pull_sub));
			headerTime.setVisibility(TextView.VISIBLE);
			break;

		}
	}

	/**
	 * 调用刷新监听方法
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 当刷新数据完毕回调此方法
	 */
	public void onRefreshComplete() {
		// Stamps the header time with the current month, day, hour and minute, then hides the
		// header through the DONE case.
		state = DONE;
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
		String dateString = format.format(new Date());
		headerTime.setText("" + dateString);
		updateHeaderView();
	}

	public void setFooterStatus(int status) {
		String text = "";
		// Only -1, 1 and 99 get a text. Any other status passes an empty string, which
		// updateFooter does not display for 0 or 2.
		if (status == -1) {
			text = getResources().getString(R.string.footer_error);
		} else if (status == 1) {
			text = getResources().getString(R.string.footer_complete);
		} else if (status == 99) {
			text = getResources().getString(R.string.footer_normal);
		}
		// 更新加载更多按钮状态
		updateFooter(status, text);
	}

	public void dispatchScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int lastVisiblePosition) {
		if (moreListener != null) {
			moreListener.onListScroll(firstVisibleItem, visibleItemCount,
					totalItemCount, lastVisiblePosition);
		}
	}

	public void updateFooter(int status, String text) {
		// 0 shows the spinner without text; -1, 1 and 99 show the given text without a spinner; 2
		// hides the footer; any other value leaves the footer as it is.
		if (status == 0) {
			footerMoreView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(ProgressBar.VISIBLE);
			footerText.setVisibility(TextView.GONE);

		} else if (status == -1) {
			footerMoreView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(ProgressBar.GONE);
			footerText.setText(text);
			footerText.setVisibility(TextView.VISIBLE);

		} else if (status == 1) {
			footerMoreView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(ProgressBar.GONE);
			footerText.setText(text);
			footerText.setVisibility(TextView.VISIBLE);

		} else if (status == 2) {
			// 状态为2的时候footview隐藏
			footerMoreView.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);

		} else if (99 == status) {
			footerMoreView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(ProgressBar.GONE);
			footerText.setText(text);
			footerText.setVisibility(TextView.VISIBLE);
		}

	}

	/**
	 * Shows the header in its loading look without a drag. It does not call the refresh listener.
	 */
	public void showHeaderLoading() {
		// 状态为刷新状态
		state = LOADING;
		// 更新刷新状态
		updateHeaderView();
		this.invalidate();
	}

	// footview 被点击的时候调用
	public void notifyLoadMore() {
		if (moreListener != null) {
			moreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onTouchEvent, which lets a pull start only at position 0.
		this.firstVisibleItem = firstVisibleItem;
		dispatchScroll(firstVisibleItem, visibleItemCount, totalItemCount,
				getLastVisiblePosition());

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.refreshEnabled) {
			switch (event.getAction()) {
			// A DOWN at the top starts a drag. If the list is not at the top, a later MOVE can
			// still start one once the list reaches the top.
			case MotionEvent.ACTION_DOWN:
				// 现在处在第一个位置，记录下位置
				if (firstVisibleItem == 0 && !dragging) {
					dragging = true;
					touchStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// 下拉服务中的操作忽略
				if (state != LOADING && state != LOADING_MORE) {
					// Releasing short of the threshold cancels, and releasing past it starts
					// loading and notifies the listener. The PULL check runs first and ends in
					// DONE, so the two branches never both run on one release.
					if (state == PULL) {
						// 如果处在PULL下，直接设置为DONE
						state = DONE;
						updateHeaderView();
					}
					if (state == REFRESH) {
						// 如果处在REFRESH下；直接设置为LOADING；
						state = LOADING;
						updateHeaderView();
						notifyRefresh();
					}
				}
				// case 完毕，设置false；
				dragging = false;
				flipPending = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 移动的Y轴的位置；
				int touchY = (int) event.getY();
				// A drag that began lower down starts here once the list reaches its top, taking
				// the current Y as its origin.
				if (!dragging && firstVisibleItem == 0) {

					Log.v("listview", "在move时候记录下位置");
					dragging = true;
					touchStartY = touchY;
				}
				// The drag distance is divided by 3 before it is compared with headerHeight. With
				// headerHeight 60, a 90 px drag gives 30, so the state is PULL with a top padding
				// of -30. A 240 px drag gives 80, so the state is REFRESH with a padding of 20.
				// Integer division truncates, so a 5 px drag gives 1.
				if (state != LOADING && dragging && state != LOADING_MORE) {
					// The three checks run in order on one event, so a later block sees a state
					// that an earlier block just changed. setSelection(0) keeps the list pinned to
					// its top while the header is pulled.
					if (state == REFRESH) {
						setSelection(0);
						if ((touchY - touchStartY) / 3 < headerHeight
								&& (touchY - touchStartY) > 0) {
							state = PULL;
							updateHeaderView();
						} else if (touchY - touchStartY <= 0) {
							state = DONE;
							updateHeaderView();
						}
					}
					if (state == PULL) {
						// 从 pull 到 refresh
						setSelection(0);
						if ((touchY - touchStartY) / 3 >= headerHeight) {
							state = REFRESH;
							flipPending = true;
							updateHeaderView();
						} else if (touchY - touchStartY <= 0) {
							state = DONE;
							updateHeaderView();
						}
					}
					if (state == DONE) {
						// From DONE, any downward movement enters PULL, and the padding below is
						// applied in the same event.
						if (touchY - touchStartY > 0) {
							state = PULL;
							updateHeaderView();
						}
					}
					// 如果状态是PULL，不改变状态，不断的更新header的这个padding，回弹
					if (state == PULL) {
						headerView.setPadding(0, -1 * headerHeight
								+ (touchY - touchStartY) / 3, 0, 0);
					}
					// 如果状态是refresh的状态，不断的更新header，弹出
					if (state == REFRESH) {
						headerView.setPadding(0, (touchY - touchStartY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		// Always passes the event on to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	/**
	 * 在设置适配器之前，进行记录刷新时间；
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Sets the header time before the adapter is installed, so the first pull shows when the
		// list was loaded.
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
		String dateString = format.format(new Date());
		headerTime.setText("" + dateString);
		super.setAdapter(adapter);
	}

	/**
	 * 设置更多监听事件
	 * 
	 * @param moreListener
	 */
	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	/**
	 * 对外公布
	 * 
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Even a null listener enables pulling, since notifyRefresh then does nothing.
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * Footer clicks call notifyLoadMore on the list.
	 */
	static class FooterClickListener implements View.OnClickListener {
		final MyListView outer;

		FooterClickListener(MyListView listView) {
			this.outer = listView;
		}

		@Override
		public void onClick(View view) {
			this.outer.notifyLoadMore();
		}
	}

	/**
	 * onListScroll receives each scroll from onScroll along with the last visible position;
	 * onLoadMore is called when the footer is tapped.
	 */
	public interface OnMoreListener {
		public abstract void onListScroll(int firstVisibleItem, int visibleItemCount,
				int totalItemCount, int lastVisiblePosition);

		public abstract void onLoadMore();
	}

	public abstract interface OnRefreshListener {
		/**下拉刷新回调接口*/
		public abstract void onRefresh();
	}

}
