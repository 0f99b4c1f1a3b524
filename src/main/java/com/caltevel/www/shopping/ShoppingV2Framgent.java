/*
 * Shows a shopping home screen: a list whose header holds an auto-scrolling banner pager with dot
 * indicators, a notice strip and shortcut entries, followed by goods loaded page by page from the
 * server. onCreateView calls initViews, which wires the views, registers a broadcast receiver and
 * checks login. When a user is logged in it shows cached banners and calls loadAdvList(true). That
 * call refreshes the ad list at most every two minutes, unless needRefresh is set, and then runs
 * loadData(true). The response merges banners into advList, fills the notice and hands goods to
 * updateGoodsList. Reaching the list bottom makes onScroll request the next page. The static
 * instance, advList, bannerCount, indicators, pageNum, maxPage and hasMore are shared across these
 * paths.
 */
package com.caltevel.www.shopping;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PageList;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.GroupItemWidget;
import com.caltevel.www.BaseFragment;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.ImageDetailPagerFragment;
import com.caltevel.www.NewsHint;
import com.caltevel.www.R;
import com.caltevel.www.adapter.ShoppingTopGoodsAdapter;
import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.ShoppingNotices;
import com.caltevel.www.gov.ap.NoticeDetailActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roger.quickviewpage.viewpage.HackyViewPager;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShoppingV2Framgent extends BaseFragment implements OnScrollListener {

    /**
     * Holds the fragment that getInstance hands out. onDestroyView sets it back to null, and the
     * HTTP callbacks in loadData return early when it is null so that late responses are dropped.
     */
    public static ShoppingV2Framgent instance = null;

    /**
     * Each login prompt site dismisses the dialog held here before assigning a new one, so an
     * earlier prompt is not left open behind the new one.
     */
    YMDialog2 loginDialog = null;

    private View rootView;
    private View statusBar;
    private TextView cityText;
    Button newsButton;
    private Button extraButton;
    private ImageButton searchButton;
    private TextView titleText;
    EditText searchInput;

    HackyViewPager bannerPager;
    private LinearLayout indicatorLayout;
    ListView listView;
    private View headerView = null;
    LinearLayout noticeLayout;
    TextView noticeText;

    private ShoppingV2Framgent.ImagePagerAdapter bannerAdapter;
    /**
     * The pager adapter reports this value as its page count, and getItem indexes advList with it.
     * showBanners sets it from the list size just before notifying the adapter, so the two stay in
     * step.
     */
    int bannerCount = 0;
    /**
     * Stays null when there are zero or one banners. updateIndicator and the page-change listener
     * then do nothing.
     */
    private ImageView[] indicators = null;

    /**
     * Supplies the banner pages. It is filled from SystemManager's cached list, from the
     * loadAdvList result, or from banners merged out of the shopping_main response. onDestroyView
     * clears it.
     */
    PageList advList = null;

    /**
     * When true, loadAdvList fetches even if less than two minutes have passed since the last
     * fetch. loadAdvList resets it to false.
     */
    public boolean needRefresh = false;
    String cityName = "";

    ShoppingTopGoodsAdapter goodsAdapter;
    /**
     * pageNum is the page that loadData will request, where 1 means a fresh load that replaces the
     * list. maxPage comes from the response's "maxpage". hasMore is false while a request is in
     * flight and becomes true again on an OK status, which keeps onScroll from issuing overlapping
     * page requests.
     */
    long pageNum = 1;
    private int pageSize = 20;
    long maxPage = 1;
    boolean hasMore = true;
    private final int loginRequestCode = 2001;
    /**
     * Request code for the city chooser. onActivityResult identifies the chooser's answer by its
     * result code 222, not by this value.
     */
    private final int cityRequestCode = 2002;

    //通告
    ShoppingNotices notices = null;
    /**
     * metrics sizes the popup offsets. screenWidth keeps its default of 360 if reading the display
     * fails, and is sent to the ad list request as the banner width.
     */
    private DisplayMetrics metrics;
    private int screenWidth = 360;

    ShoppingV2Framgent.OnBackListener backListener;

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public ShoppingV2Framgent() {

    }

    /**
     * Keeps the host listener only when one is given. A null argument leaves backListener null,
     * which hides host-dependent behaviour such as the tab bar call.
     */
    public ShoppingV2Framgent(ShoppingV2Framgent.OnBackListener ol) {
        if (ol != null) {
            this.backListener = ol;
        }
    }

    /**
     * Reuses the current instance and swaps in the new listener. Because onDestroyView clears
     * instance, a call made after the view is destroyed builds a fresh fragment.
     */
    public static ShoppingV2Framgent getInstance(
            ShoppingV2Framgent.OnBackListener ol) {
        if (instance != null) {
            instance.backListener = ol;
            return instance;
        }
        instance = new ShoppingV2Framgent(ol);
        return instance;
    }

    /**
     * Wires every header and toolbar control before the login check at the end. Without a
     * logged-in user the method returns after showing the prompt, so banners, location, session
     * loading and the first data load are all skipped.
     */
    private void initViews() {
        statusBar = rootView.findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);

        cityText = (TextView) rootView.findViewById(R.id.cutoff_order_city);
        LinearLayout cityBtn = (LinearLayout)rootView.findViewById(R.id.rel_city);
        // The city row is disabled, so its click handler does not run while it stays that way.
        cityBtn.setEnabled(false);
        cityBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CityChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(CityChooseActivity.KEY_CITY, cityName);
                intent.putExtras(bundle);
                startActivityForResult(intent, cityRequestCode);
            }
        });

        newsButton = (Button) rootView.findViewById(R.id.default_btn_left);
        newsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Without a logged-in user the news screen is not opened. A login prompt replaces
                // any earlier one instead, and its confirm button logs out through
                // LogoutConfirmListener.
                User user = DrabenoService.getInstance().getLoginUser(getActivity());
                if (user == null) {
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    loginDialog = new YMDialog2(getActivity()).setCancelText(getActivity().getResources().getString(com.caltevel.www.R.string.prompt))
                            .setMessage(getActivity().getResources().getString(R.string.tips))
                            .setConfirmText(getActivity().getResources().getString(com.caltevel.www.R.string.confirm))
                            .setOnConfirmListener(new LogoutConfirmListener());
                    return;
                }
                Intent intent = new Intent(getActivity(), DrabenoNewsHintActivity.class);
                getActivity().startActivity(intent);
            }
        });

        extraButton = (Button) rootView.findViewById(R.id.default_btn_right);
        extraButton.setVisibility(View.GONE);

        extraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whether a host listener exists as the popup's isBack flag.
                showPopupMenu(v, backListener != null);
            }
        });

        rootView.findViewById(R.id.default_scan).setVisibility(View.GONE);
        rootView.findViewById(R.id.default_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.ExitBooToPcDialog(getActivity());
            }
        });

        searchButton = (ImageButton) rootView.findViewById(R.id.default_btn_search);
        searchButton.setEnabled(true);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchIndexActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing search screen in the back
                // stack to the front instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        titleText = (TextView)rootView.findViewById(R.id.titleText);
        searchInput = (EditText) rootView.findViewById(R.id.InputSearch);

        rootView.findViewById(R.id.image_search).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchIndexActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        ImageView clearSearchImg = (ImageView) rootView.findViewById(R.id.clear_search);
        clearSearchImg.setVisibility(View.GONE);
        clearSearchImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listview);

        //顶部view
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_layout, null);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        bannerPager = (HackyViewPager) headerView.findViewById(R.id.BrowseViewPG);
        bannerPager.removeAllViews();
        // Uses the child fragment manager because each banner page is a fragment nested inside
        // this one.
        bannerAdapter = new ShoppingV2Framgent.ImagePagerAdapter(getChildFragmentManager());
        bannerPager.setAdapter(bannerAdapter);

        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.indicator);

        noticeLayout = (LinearLayout)headerView.findViewById(R.id.notice_layout);
        noticeText = (TextView)headerView.findViewById(R.id.notice_text);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on notices being non-null. onCreateView creates an empty one before
                // initViews runs, and loadData replaces it. A tap does nothing while the notice
                // has no content.
                if(!TextUtils.isEmpty(notices.content)){

                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                    intent.putExtra("html", notices.content);
                    // Falls back to the generic notice string when the notice has no title. The
                    // brief extra receives the same value.
                    intent.putExtra("title", !TextUtils.isEmpty(notices.title)?
                            notices.title:getResources().getString(R.string.notice));
                    intent.putExtra("brief", !TextUtils.isEmpty(notices.title)?
                            notices.title:getResources().getString(R.string.notice));
                    intent.putExtra("isChat", false);
                    getActivity().startActivity(intent);
                }
            }
        });

        //返点
        headerView.findViewById(R.id.rebate_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Looks up the login user through the application context rather than the
                    // activity.
                    User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
                    if (user == null) {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        loginDialog = new YMDialog2(getActivity()).setCancelText(getActivity().getResources().getString(com.caltevel.www.R.string.prompt))
                                .setMessage(getActivity().getResources().getString(R.string.tips))
                                .setConfirmText(getActivity().getResources().getString(com.caltevel.www.R.string.confirm))
                                .setOnConfirmListener(new LogoutConfirmListener());
                    } else {
                        Intent intent = new Intent(getActivity(), WebPageV2Activity.class);
                        Bundle bundle = new Bundle();
                        // The rebate web page gets its service URL plus a map of uid, token and
                        // the stored longitude, latitude and city. Each stored value becomes an
                        // empty string when it has not been saved yet.
                        bundle.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("shops/rebate/index")));
                        MapEntity mapEntity = new MapEntity();
                        Map<String, Object> mp = new HashMap<>();
                        mp.put("uid", user.id);
                        mp.put("oauth_token", user.access_token);
                        mp.put("long", DrabenoApplication.systemSp.getString("long", ""));
                        mp.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
                        mp.put("location", DrabenoApplication.systemSp.getString("city", ""));
                        mapEntity.setMap(mp);
                        bundle.putSerializable("map", mapEntity);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        //收银
        headerView.findViewById(R.id.cashier_desk_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                User user = DrabenoService.getInstance().getLoginUser(getActivity());
                if(user != null){
                    // Opens the barcode scanner with request code 2003. A RESULT_OK reply is
                    // handled in onActivityResult, which opens the scanned "result" text as a web
                    // page URL.
                    startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class), 2003);
                }
                else{
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    loginDialog = new YMDialog2(getActivity()).setCancelText(getActivity().getResources().getString(com.caltevel.www.R.string.prompt))
                            .setMessage(getActivity().getResources().getString(R.string.tips))
                            .setConfirmText(getActivity().getResources().getString(com.caltevel.www.R.string.confirm))
                            .setOnConfirmListener(new LogoutConfirmListener());
                }
            }
        });

        //能量池
        headerView.findViewById(R.id.energy_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        headerView.findViewById(com.caltevel.www.R.id.icon_shopping_notice).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Paging stays detached until the first page arrives. updateGoodsList attaches this
        // fragment as the scroll listener, so onScroll cannot request pages before any data
        // exists.
        listView.setOnScrollListener(null);
        goodsAdapter = new ShoppingTopGoodsAdapter(getActivity(), true);
        listView.setAdapter(goodsAdapter);
        if (getActivity() != null) {
            // Registers before the login check below, so a fragment showing the login prompt still
            // receives these broadcasts. onDestroyView unregisters the receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("roster.system_request");
            filter.addAction("go.to.load.shopping.advlist");
            filter.addAction("gov.notice.msg.update");
            getActivity().registerReceiver(systemReceiver, filter);
        }

        if (backListener != null) {
            backListener.onTabBarVisible(true);
        }
        // Checks login a second time at the end of setup. The confirm button here calls logout
        // directly, and the return skips all banner and data loading.
        User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
        if (user == null) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            loginDialog = new YMDialog2(getActivity()).setCancelText(getActivity().getResources().getString(com.caltevel.www.R.string.prompt))
                    .setMessage(getActivity().getResources().getString(R.string.tips))
                    .setConfirmText(getActivity().getResources().getString(com.caltevel.www.R.string.confirm))
                    .setOnConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
            return;
        }

        // Uses the client-side ad list of type 2 when nothing has been loaded yet.
        if (advList == null || advList.size() <= 0) {
            advList = SystemManager.getInstance().getClientAdvList(2);
        }

        // With no ads at all, a placeholder entry with isdefault set to 1 is added. getItem then
        // shows the bundled banner drawable instead of a remote image.
        if (advList.size() <= 0) {
            Adv haibao = new Adv();
            haibao.isdefault = 1;
            haibao.drawable = R.drawable.banner;
            advList.add(haibao);
        }

        showBanners(advList);

        // Starts a location request. Both callbacks are empty, so nothing on this screen reacts to
        // its result directly.
        DrabenoService.getInstance().requestLocation(new DrabenoService.BdLocationListener() {

            @Override
            public void onRecvName(String name) {
            }

            @Override
            public void onLoadSuccess() {
            }
        });

        new NewsHint().refreshHint(getActivity(), newsButton);
        // Marks the first dot as selected to match the pager's first page.
        updateIndicator(0);
        if (getActivity() != null) {
            Util.loadUserSession(getActivity());
        }
        // Passing true makes loadAdvList continue into loadData(true), whether or not the ad list
        // is actually fetched.
        loadAdvList(true);
    }

    /**
     * "go.to.load.shopping.advlist" forces a banner and goods reload. Other actions read the int
     * extra "action", which defaults to 1: 1 refreshes the news hint, 2 and 3 force the same
     * reload, 5 checks user messages, and other values are ignored.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("go.to.load.shopping.advlist".equals(intent.getAction())) {
                needRefresh = true;
                loadAdvList(true);
                return;
            }
            int action = intent.getIntExtra("action", 1);
            switch (action) {
                case 1:
                    new NewsHint().refreshHint(getActivity(), newsButton);
                    break;
                case 2:
                    needRefresh = true;
                    loadAdvList(true);
                    break;
                case 3:
                    needRefresh = true;
                    loadAdvList(true);
                    break;
                case 5:
                    new UserMsgManager().checkMsg(getActivity());
                    break;
            }
        }
    };

    /**
     * Sets the checked drawable on the dot at the given page and the normal drawable on every
     * other dot. With no dots or a single dot it returns at once. A page outside the range leaves
     * all dots normal.
     */
    private void updateIndicator(int page) {
        if (indicators == null || indicators.length <= 1) {
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            if (i == page) {
                indicators[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.circle_checked));
            } else {
                indicators[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.circle_normal));
            }
        }
    }

    /**
     * Serves one ImageDetailPagerFragment per banner. The count comes from bannerCount, and each
     * page reads advList at its position. Placeholder entries, where isdefault is above 0, show
     * their bundled drawable, and the rest load ad_litpic.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return bannerCount;
        }

        @Override
        public Fragment getItem(int position) {
            Adv adv = (Adv) advList.get(position);
            ImageDetailPagerFragment retval = adv.isdefault > 0 ? ImageDetailPagerFragment.newInstance(adv.drawable, null)
                    : ImageDetailPagerFragment.newInstance(adv.ad_litpic, null);
            return retval;
        }
    }

    /**
     * Inflates the right-hand menu into a focusable popup. The transparent background drawable
     * together with outside-touchable lets a touch outside the popup dismiss it. The refresh item
     * calls the host's onBack, stores isBackToGroup as true, finishes the host activity and then
     * dismisses the popup.
     */
    private void showPopupMenu(View view, boolean isBack) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.shopping_main_right_menu, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        GroupItemWidget goBack = (GroupItemWidget) contentView.findViewById(R.id.shopping_main_go_back);
        goBack.setVisibility(View.GONE);
        contentView.findViewById(com.caltevel.www.R.id.rl_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
                DrabenoApplication.systemSp.edit().putBoolean("isBackToGroup", true)
                        .commit();
                getActivity().finish();
                popupWindow.dismiss();
            }
        });

        // The offsets are scaled by screen density. At density 2.0 the popup is shifted 320 pixels
        // left and 18 pixels down from the anchor.
        popupWindow.showAsDropDown(view, -(int)(metrics.density * 160), (int)(metrics.density * 9));
    }

    /**
     * Rebuilds the banners from the given list. A null or empty list leaves the current banners
     * untouched. Otherwise it stops the pending auto-scroll, removes the old dots, calls
     * releaseImage on the page fragment that getItem returns for each old position, and recycles
     * the old dots' drawing-cache bitmaps, catching any failure in these steps.
     */
    private void showBanners(PageList list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        bannerHandler.removeMessages(18);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < bannerCount; i++) {
            try {
                ((ImageDetailPagerFragment) bannerAdapter.getItem(i)).releaseImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; (indicators != null) && i < indicators.length; i++) {
            try {
                indicators[i].setDrawingCacheEnabled(true);
                Bitmap bitmap = indicators[i].getDrawingCache();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                indicators[i].setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, 3 banners give 3 dots with the first one checked, and auto-scroll starts. A
        // single banner leaves indicators null, so no dots are shown and no auto-scroll is queued.
        bannerCount = list.size();
        indicators = null;
        if (bannerCount > 1) {
            indicators = new ImageView[bannerCount];
        }

        // add indicator dots
        for (int i = 0; (indicators != null) && i < bannerCount; i++) {
            indicators[i] = new ImageView(getActivity());
            if (i == 0) {
                indicators[i].setImageDrawable(getActivity().getResources().getDrawable(
                        R.drawable.circle_checked));
            } else {
                indicators[i].setImageDrawable(getActivity().getResources().getDrawable(
                        R.drawable.circle_normal));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins and size are raw pixels, not dp, so the dots look smaller on denser screens.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = 8;
            params.height = 8;
            indicatorLayout.addView(indicators[i], params);
        }
        // Replaces any earlier page listener, so each page change updates only the current dot
        // array.
        bannerPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicators != null) {
                    updateIndicator(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must follow the new bannerCount assignment so that the adapter reports the new page
        // count.
        bannerAdapter.notifyDataSetChanged();
        if (bannerCount > 0) {
            bannerPager.setCurrentItem(0);
        }

        // Queues the first auto-scroll tick 5000 ms out. bannerHandler then keeps re-queuing
        // itself.
        if (bannerCount > 1) {
            Message msg = bannerHandler.obtainMessage(18);
            bannerHandler.sendMessageDelayed(msg, 5000L);
        }
    }

    /**
     * Runs on the UI thread. It sets the title, shows the notice strip only when msg is non-blank
     * and closes the loading dialog. msg must not be null, because trim is called on it.
     */
    private void showMessage(final String title, final String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
                if (!TextUtils.isEmpty(msg.trim())) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    noticeText.setText(msg);
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }

                DrabenoAlertDialog.closeDialog();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // The header sits at position 0, so a last visible position of 0 means that only the
        // header is on screen.
        int lastIndex = listView.getLastVisiblePosition();

        if (lastIndex == 0) {
            return;
        }
        // Turns the last visible position into a count so that it can be compared with
        // totalItemCount, which includes the header.
        lastIndex++;
        if (lastIndex == totalItemCount && totalItemCount > 1) {
            int p = 1;
            // Works out how many pages are loaded from the goods count, which is the item count
            // minus the header, rounding up. With pageSize 20, 20 goods plus the header give p = 1
            // and pageNum = 2. 25 goods give p = 2 and pageNum = 3.
            if ((totalItemCount - 1) % pageSize == 0) {
                p = (totalItemCount - 1) / pageSize;
            } else {
                p = (totalItemCount - 1) / pageSize + 1;
            }
            pageNum = p + 1;
            // Loads only while the next page is within the server's maxPage and no request is
            // pending. loadData detaches this listener, so further scroll callbacks cannot trigger
            // a duplicate request.
            if (pageNum <= maxPage && hasMore) {
                loadData(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Applies a loaded page on the UI thread. It clears the adapter when pageNum is 1, appends a
     * non-empty list, records the max page and reattaches the scroll listener. pageNum is read
     * when the runnable runs, not when the method is called.
     */
    final void updateGoodsList(final ArrayList<DrabenoEntity_I> n, long np, final long mp) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageNum == 1) {
                    goodsAdapter.clearItems(); // page 1 is a fresh load, not a further page
                }
                if (n != null && n.size() > 0) {
                    goodsAdapter.addItems(n, false);
                    goodsAdapter.notifyDataSetChanged();
                }
                maxPage = mp;
                if (listView != null) {
                    listView.setOnScrollListener(ShoppingV2Framgent.this);
                }
            }
        });

    }

    /**
     * Passing true resets to page 1. The scroll listener is detached and the loading dialog is
     * shown before the request. The query carries the stored location, the page size and the
     * current page.
     */
    private void loadData(boolean is) {
        if (is) {
            pageNum = 1;
        }
        listView.setOnScrollListener(null);
        DrabenoAlertDialog.loadDialog(getActivity());
        RequestParams requestParams = new RequestParams();
        requestParams.put("long", DrabenoApplication.systemSp.getString("long", ""));
        requestParams.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
        requestParams.put("location", DrabenoApplication.systemSp.getString("city", ""));
        requestParams.put("v", "4.1.6");
        requestParams.put("pageSize", pageSize);
        requestParams.put("page", pageNum);
        // When the network is unavailable the user sees a toast and the dialog is closed. No
        // request is sent and hasMore is left unchanged.
        if (!NetUtil.isNetworkAvailable()) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    DrabenoAlertDialog.closeDialog();
                }
            });
        } else {
            // Cleared before sending, so onScroll will not start another page until a response
            // with OK status sets it back.
            hasMore = false;
            HttpUtil.postWithAuth("api/shop/shopping_main", true, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Ignores responses that arrive after onDestroyView cleared instance, and
                    // responses with a non-200 status.
                    if (instance == null || statusCode != HttpStatus.SC_OK) {
                        return;
                    }
                    // Stores the raw response in Constant.RETVAL under "shopping_main".
                    Constant.RETVAL.put("shopping_main", response);
                    try {
                        // With OK status it parses three arrays from data: adv banners are merged
                        // into advList by id, the notice array fills notices, and the spu entries
                        // become goods. The org.json getters throw JSONException when a key is
                        // missing, which lands in the catch block below.
                        if (HttpUtil.OK.equals(response.getString("status"))) {
                            hasMore = true;
                            ArrayList<DrabenoEntity_I> list = new ArrayList<>();
                            long mp = 1;
                            long ps = 10;
                            JSONObject datas = response.getJSONObject("data");
                            if (datas != null) {
                                JSONArray adv = datas.getJSONArray("adv");
                                if (adv != null && adv.length() > 0) {
                                    list.clear();
                                    for (int i = 0; i < adv.length(); i++) {
                                        list.add(ShoppingParse.parseAdv(adv.getJSONObject(i)));
                                    }
                                    for (DrabenoEntity_I a : list) { // each banner once, whichever list brought it
                                        boolean shown = false;
                                        for (DrabenoEntity_I b : advList) shown |= ((Adv) b).id == ((Adv) a).id;
                                        if (!shown) advList.add(a);
                                    }
                                }
                                // A new notice object replaces the old one on every successful
                                // load. When several notices arrive, the loop leaves the fields of
                                // the last one.
                                notices = new ShoppingNotices();
                                JSONArray notice = datas.getJSONArray("notice");
                                if (notice != null) {
                                    for (int i = 0; i < notice.length(); i++) {
                                        JSONObject obj = notice.getJSONObject(i);
                                        notices.title = obj.getString("title");
                                        notices.content = obj.getString("content");
                                        notices.create_time = obj.getString("create_time");
                                    }
                                }
                                JSONArray spus = datas.getJSONArray("spu");
                                // The list that held the parsed banners is reused for the goods,
                                // so it is cleared first to keep banner entries out of the goods
                                // list.
                                list.clear();
                                if (spus != null && spus.length() > 0) {
                                    for (int i = 0; i < spus.length(); i++) {
                                        list.add(ShoppingParse.parseProduct(spus.getJSONObject(i)));
                                    }
                                }
                                // Banners are rebuilt before the goods list and the notice text,
                                // and showMessage also closes the loading dialog that loadData
                                // opened.
                                showBanners(advList);
                                updateGoodsList(list, 0, datas.getLong("maxpage"));
                                list.clear();
                                showMessage("有好货", notices.title);
                            }
                        } else if (Constant.OPT_INVALID.equals(response.getString("errorcode"))) {
                        } else {
                            DrabenoAlertDialog.closeDialog();
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // On a parsing failure the dialog is closed. When currentUser is null, the
                        // host is asked to go back and Util.killService is called.
                        DrabenoAlertDialog.closeDialog();
                        if (currentUser == null) {
                            if (backListener != null) {
                                backListener.onBack();
                            }
                            Util.killService(getActivity(), false);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request also returns early for a destroyed fragment. Otherwise it
                    // only closes the loading dialog, and hasMore stays false.
                    if (instance == null) {
                        return;
                    }
                    DrabenoAlertDialog.closeDialog();
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Logs the current user out on the server. It then disconnects chat, logs out of the service
     * and the IM layer, each inside its own try so that one failure does not stop the rest.
     * Finally it clears the stored uid and the app-wide ids, resets selectPic, opens the guidance
     * screen with CLEAR_TOP and exits the service.
     */
    final void logout() {
        if (currentUser != null) {
            UserManager.getInstance().logout(currentUser.id);
        }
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
        try {
            DrabenoApplication.logoutIM();
        } catch (Exception e) {
        }
        DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
        DrabenoApplication.hyhId = 0;
        DrabenoApplication.currUid = 0;
        DrabenoApplication.selectPic = new HashMap<>();
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), GuidenceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }
        DrabenoService.getInstance().exit((Context) getActivity());
    }

    /**
     * Fetches the ad list only while the activity is alive and either needRefresh is set or more
     * than 120000 ms have passed since getAdvLastTime. For example, a call 90 seconds after the
     * last fetch, with needRefresh false, goes straight to loadData when back is true.
     */
    final void loadAdvList(final boolean back) {
        if (getActivity() != null && !getActivity().isFinishing()
                && (needRefresh
                || System.currentTimeMillis()
                - DrabenoApplication.systemSp.getLong("getAdvLastTime", 0L) > 2 * 60 * 1000)) {
            // The timestamp is stored before the request is sent, so a call within the next two
            // minutes skips fetching even if this request fails.
            needRefresh = false;
            DrabenoApplication.systemSp.edit()
                    .putLong("getAdvLastTime", System.currentTimeMillis())
                    .commit();
            DrabenoAlertDialog.loadDialog(getActivity());
            // Requests page 1 with 1000 entries and type 2. The province comes from preferences,
            // then from the current location, then an empty string. The city comes from
            // preferences, then from the location, then a default city string. District and street
            // come from the location when there is one. The banner size is screenWidth by 140 dp
            // converted to pixels.
            SystemManager.getInstance().advlist(
                    1,
                    1000,
                    (TextUtils.isEmpty(DrabenoApplication.systemSp.getString("province", "")) ?
                            DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getProvince()
                            : DrabenoApplication.systemSp.getString("province", "")

                    ),
                    TextUtils.isEmpty(DrabenoApplication.systemSp.getString("city", "北京市"))
                            ? DrabenoApplication.mLocation == null ? "北京市" : DrabenoApplication.mLocation.getCity()
                            : DrabenoApplication.systemSp.getString("city", "北京市"),
                    DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getDistrict(),
                    DrabenoApplication.mLocation == null ? "" : DrabenoApplication.mLocation.getStreet(),
                    2, screenWidth, CUtil.dip2px(getActivity(), 140.0F), new AsyncTaskCompleteListener() {
                        @Override
                        public void onComplete(int statusCode, Object content) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            // A 200 status replaces advList with the returned list. On any other
                            // status the existing list is kept, or the client-side cache is used
                            // when advList was null. A placeholder is added only when the list was
                            // null and the cache is empty.
                            if (statusCode == 200) {
                                advList = (PageList) content;
                            } else {
                                boolean op = advList == null;
                                advList = advList == null ? SystemManager.getInstance().getClientAdvList(2)
                                        : advList;
                                if (op && advList.size() <= 0) {
                                    Adv haibao = new Adv();
                                    haibao.isdefault = 1;
                                    haibao.drawable = R.drawable.haibao;
                                    advList.add(haibao);
                                }
                            }
                            // Nothing here redraws the banners. The following loadData call passes
                            // advList to showBanners once its response succeeds.
                            if (back) {
                                loadData(back);
                            }
                        }
                    });
        } else if (back) {
            loadData(back);
        }
    }

    /**
     * Dispatches on the result code, not the request code. RESULT_OK opens the "result" extra as a
     * URL, which is the scanner's reply. 222 is the city chooser's reply and updates cityName and
     * its label. Both branches read data without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                String content = data.getStringExtra("result");
                final Intent intent = new Intent(getActivity(),WebPageV2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",content);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 222: {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    cityName = bundle.getString(CityChooseActivity.KEY_CITY);
                    cityText.setText(cityName);
                }
                break;
            }
        }
    }

    /**
     * Inflates the layout without a parent and reads the display metrics for screenWidth. An empty
     * notices object is created before initViews because the notice click handler reads it.
     * Failures in initViews are caught, so the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_shopping_main_v2, null);
        try {
            metrics = new DisplayMetrics();
            if(getActivity() != null){
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            // If the activity was null, metrics keeps its defaults, so screenWidth takes the
            // zero-initialised width instead of 360.
            screenWidth =  metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        notices = new ShoppingNotices();
        try {
            initViews();
            cityName = DrabenoApplication.systemSp.getString("city", "");
            cityText.setText(cityName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new NewsHint().showHint(getActivity(), newsButton, true);
        return rootView;
    }

    /**
     * Closes the loading dialog and unregisters the receiver that initViews registered before its
     * login check. It clears instance so that pending HTTP callbacks are dropped and getInstance
     * builds a new fragment. It then releases banner images and dot bitmaps, empties advList,
     * cancels auto-scroll and detaches the header.
     */
    @Override
    public void onDestroyView() {
        DrabenoAlertDialog.closeDialog();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(systemReceiver);
        }
        instance = null;
        goodsAdapter.clearItems();
        for (int i = 0; i < bannerCount; i++) {
            try {
                ((ImageDetailPagerFragment) bannerAdapter.getItem(i)).releaseImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; (indicators != null) && i < indicators.length; i++) {
            try {
                indicators[i].setDrawingCacheEnabled(true);
                Bitmap bitmap = indicators[i].getDrawingCache();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                indicators[i].setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        indicators = null;

        if (advList != null) {
            advList.clear();
        }
        bannerHandler.removeMessages(18);
        indicatorLayout.removeAllViews();
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }

        super.onDestroyView();
    }

    /**
     * When the fragment becomes visible, it checks login again. Without a user, the prompt's
     * confirm button finishes the host activity instead of logging out, and the return skips the
     * dot reset. With a user, the news hint and user session are refreshed. updateIndicator(0)
     * also runs when the fragment is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
            if (user == null) {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
                loginDialog = new YMDialog2(getActivity()).setCancelText(getActivity().getResources().getString(com.caltevel.www.R.string.prompt))
                        .setMessage(getActivity().getResources().getString(R.string.tips))
                        .setConfirmText(getActivity().getResources().getString(com.caltevel.www.R.string.confirm))
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                return;
            } else {
                new NewsHint().refreshHint(getActivity(), newsButton);
            }

            if (getActivity() != null) {
                Util.loadUserSession(getActivity());
            }
        }

        updateIndicator(0);
    }

    // auto-scrolls the banner every 5 seconds while there is more than one page
    Handler bannerHandler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so ticks run on that thread and can move the pager.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    // The next page wraps to 0 once it reaches the number of banners.
                    int currIndex = bannerPager.getCurrentItem();
                    currIndex += 1;
                    // With 3 banners on page 2, currIndex becomes 3 and is at or beyond
                    // bannerCount, so the pager returns to page 0.
                    int nextIndex = currIndex >= bannerCount ? 0 : currIndex;
                    nextIndex = nextIndex < 0 ? 0 : nextIndex;
                    if (nextIndex >= 0 && nextIndex < bannerCount) {
                        bannerPager.setCurrentItem(nextIndex);
                    }
                    // Removing pending ticks before re-posting keeps a single tick queued. Once
                    // bannerCount drops to 1 or below, no new tick is queued and scrolling stops.
                    bannerHandler.removeMessages(18);
                    if (bannerCount > 1) {
                        Message msgi = bannerHandler.obtainMessage(18);
                        bannerHandler.sendMessageDelayed(msgi, 5000L);
                    }
                    break;
            }
        }
    };

    /**
     * The confirm action for login prompts: it dismisses the prompt stored in loginDialog, which
     * is assigned before the dialog can be clicked, and then logs out.
     */
    class LogoutConfirmListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ShoppingV2Framgent.this.loginDialog.dismiss();
            logout();
        }
    }

    /** The host's answers: go back to its first tab, show or hide its tab bar. */
    public interface OnBackListener {
        /**
         * Called from the popup's refresh item and from a failed response parse when there is no
         * current user.
         */
        void onBack();

        /**
         * initViews calls this with true when the fragment builds its views.
         */
        void onTabBarVisible(boolean visible);
    }
}
