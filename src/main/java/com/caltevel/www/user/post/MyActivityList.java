/*
 * Shows the user's activities in two swipeable lists, in progress and ended, with radio tabs kept
 * in step with the ViewPager. Each list loads ten items per page through getActivityList with "in"
 * or "end" and the status passed in the intent. Each list keeps its own page counter: refresh and
 * page selection reset it to 1, and load more requests the current value. The counter moves
 * forward only after a full page arrives, and results for page 1 replace the list's contents while
 * later pages append.
 */
package com.caltevel.www.user.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.managers.NearManager;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.ListActiAdapter;
import com.caltevel.www.adapter.MyPagerAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class MyActivityList extends DrabenoActivity {
    /** 上边栏点击切换tab **/
    RadioGroup tabGroup;
    private RadioButton firstTab;
    private RadioButton secondTab;
    ListActiAdapter secondAdapter;
    ListActiAdapter firstAdapter;
    private String title;
    /* ViewPager */
    private MyPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    /* PageView */
    private ViewGroup firstPage, secondPage;
    /* 左右滑动 */
    ViewPager viewPager;
    /* 列表 */
    MyListView firstList;
    MyListView secondList;
    /* 活动状态 */
    String status;
    int firstPageNo = 1;
    int secondPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_myactivitylist);
	Intent it = getIntent();
	// Without a "title" extra the screen finishes at once and builds no views.
	if (it.getStringExtra("title") != null) {
	    title = it.getStringExtra("title");
	    status = it.getStringExtra("status");
	    initViews();
	} else {
	    finish();
	}
    }

    /** 初始化视图 **/
    private void initViews() {
	((TextView) findViewById(R.id.tv_title_text)).setText(title);
	findViewById(R.id.btn_title_right).setVisibility(View.GONE);
	Button left = (Button) findViewById(R.id.btn_title_left);
	left.setBackgroundResource(R.drawable.back_arrow);

	tabGroup = (RadioGroup) this.findViewById(R.id.tab_group_radio);
	firstTab = (RadioButton) this.findViewById(R.id.rb_all);
	secondTab = (RadioButton) this.findViewById(R.id.rb_me);

	left.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	viewPager = (ViewPager) findViewById(R.id.vPager);
	/* 初始化数组对象 */
	pageViews = new ArrayList<View>();
	/* 引入第一页面 */
	firstPage = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_listpage, null);
	/* 引入第二页面 */
	secondPage = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_listpage, null);
	/* 每个页面都设置了具体的Layout */
	pageViews.add(firstPage);
	// Both pages inflate the same layout, so each list is looked up inside its own page rather
	// than through the activity.
	pageViews.add(secondPage);

	firstList = (MyListView) firstPage.findViewById(R.id.mlv_content);
	secondList = (MyListView) secondPage.findViewById(R.id.mlv_content);

	/* 每个页面的view数据 */
	pagerAdapter = new MyPagerAdapter(pageViews);
	viewPager.setAdapter(pagerAdapter);
	// Swiping checks the matching tab and reloads that page's list from page 1, so its counter and
	// contents start over on every selection.
	viewPager.setOnPageChangeListener(new OnPageChangeListener() {

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageSelected(int position) {
		if (position == 0) {// 第一页
		    ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
		    loadInProgress(status, firstPageNo = 1);
		}
		if (position == 1) {// 第二页
		    ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
		    loadEnded(status, secondPageNo = 1);
		}
	    }
	});
	// Only the first list is loaded at start; the ended list is first requested when its page is
	// selected or refreshed.
	loadInProgress(status, 1);
	/** 初始化第一页数据 **/
	firstAdapter = new ListActiAdapter(this);
	firstList.setAdapter(firstAdapter);
	firstList.setonRefreshListener(new MyListView.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
		firstPageNo = 1;
		loadInProgress(status, firstPageNo);
	    }
	});
	firstList.setOnMoreListener(new MyListView.OnMoreListener() {

	    @Override
	    public void onLoadMore() {
		// Footer status 0 is set before the request; the callbacks later set it to 1 or -1.
		firstList.setFooterStatus(0);
		loadInProgress(status, firstPageNo);
	    }

	    @Override
	    public void onListScroll(int firstVisiblePosition,
		    int lastVisiblePosition, int visibleCount,
		    int totalCount) {

	    }
	});
	/** 初始化第二页数据 **/
	secondAdapter = new ListActiAdapter(this);
	secondList.setAdapter(secondAdapter);
	secondList.setonRefreshListener(new MyListView.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
		secondPageNo = 1;
		loadEnded(status, secondPageNo);
	    }
	});
	secondList.setOnMoreListener(new MyListView.OnMoreListener() {

	    @Override
	    public void onLoadMore() {
		secondList.setFooterStatus(0);
		loadEnded(status, secondPageNo);
	    }

	    @Override
	    public void onListScroll(int firstVisiblePosition,
		    int lastVisiblePosition, int visibleCount,
		    int totalCount) {

	    }
	});
	/* 给上边滑动的tab添加监听 */
	tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	    // Tab checks move the pager, and the pager's selection listener then does the loading.
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_all) {
		    viewPager.setCurrentItem(0);
		} else if (checkedId == R.id.rb_me) {
		    viewPager.setCurrentItem(1);
		}

	    }
	});
    }

    /** 加载进行中 **/
    final void loadInProgress(String status, final int page) {
	DrabenoAlertDialog.loadDialog(this);
	RequestParams params = new RequestParams();
	params.put("page", page);
	params.put("pageSize", 10);
	params.put("status", status);
	NearManager.getInstance().getActivityList(params, "in", new OnAsynGetListListener() {

	    @Override
	    public void OnAsynRequestFail(String errcode, String errmsg) {
		DrabenoAlertDialog.closeDialog();
		// On failure the refresh indicator is closed and the footer set to 1, so load more can
		// retry with the same firstPageNo. An errcode of "-1" also shows a second toast.
		if (this != null) {
		    new ToastMakeText(MyActivityList.this).showToast(errmsg);
		    firstList.onRefreshComplete();
		    firstList.setFooterStatus(1);
		    if (errcode.equals("-1")) {
			Toast(errmsg);
		    }
		}
	    }

	    @Override
	    public void OnGetListDone(ArrayList<DrabenoEntity_I> datas) {
		DrabenoAlertDialog.closeDialog();
		int ds = datas.size();
		// Example: ten items on page 1 raise firstPageNo to 2 with footer 1. Seven items leave the
		// counter unchanged with footer -1, marking the end of the list.
		if (ds >= 10) {
		    firstPageNo++;
		    firstList.setFooterStatus(1);
		} else if (ds < 10) {
		    firstList.setFooterStatus(-1);
		}
		// Clearing only for page 1 makes refresh and page selection replace the list, while load
		// more appends.
		if (page == 1) {
		    firstList.onRefreshComplete();
		    firstAdapter.clear();
		}
		firstAdapter.addList(datas, false);
	    }
	});
    }

    /** 加载已结束 **/
    final void loadEnded(String status, final int page) {
	DrabenoAlertDialog.loadDialog(this);
	RequestParams params = new RequestParams();
	params.put("page", page);
	params.put("pageSize", 10);
	params.put("status", status);
	NearManager.getInstance().getActivityList(params, "end", new OnAsynGetListListener() {

	    @Override
	    public void OnAsynRequestFail(String errcode, String errmsg) {
		DrabenoAlertDialog.closeDialog();
		if (this != null) {
		    new ToastMakeText(MyActivityList.this).showToast(errmsg);
		    secondList.onRefreshComplete();
		    secondList.setFooterStatus(1);
		    if (errcode.equals("-1")) {
			Toast(errmsg);
		    }
		}
	    }

	    @Override
	    public void OnGetListDone(ArrayList<DrabenoEntity_I> datas) {
		DrabenoAlertDialog.closeDialog();
		int ds = datas.size();
		if (ds >= 10) {
		    // A full page of ten advances secondPageNo so the next load more asks for the
		    // following page; fewer than ten sets footer -1.
		    secondPageNo++;
		    secondList.setFooterStatus(1);
		} else if (ds < 10) {
		    secondList.setFooterStatus(-1);
		}
		if (page == 1) {
		    secondList.onRefreshComplete();
		    secondAdapter.clear();
		}
		secondAdapter.addList(datas, false);
	    }
	});
    }
}
