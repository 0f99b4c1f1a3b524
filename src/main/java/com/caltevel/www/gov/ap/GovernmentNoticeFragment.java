/*
 * Fragment that lists government notices page by page for the stored device location and opens a
 * notice's detail on tap. A refresh goes through withLocation, which hands the long, lat and city
 * stored in systemSp to NoticeAddressListener; that listener sends page, pageSize, long and lat to
 * SystemManager, and NoticePageListener fills the adapter, advances page and sets the list footer.
 * Tapping a row fetches the detail, starts NoticeDetailActivity, marks the notice read by lowering
 * the hint counters in two preference files, and broadcasts gov.notice.msg.update. One shared
 * instance is handed out by getInstance and is dropped in onDestroyView.
 */
package com.caltevel.www.gov.ap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListPageListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.service.DrabenoService.CallBDLocation;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter.OnClickDataPress;
import com.caltevel.www.adapter.GovNoticeAdapter;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.entity.GovNoticeDetail;
import com.caltevel.www.interfaces.OnBackListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class GovernmentNoticeFragment extends Fragment {
	private View rootView;
	/**
	 * Shared instance returned by getInstance; onDestroyView sets it to null, so the next call
	 * builds a new fragment.
	 */
	public static GovernmentNoticeFragment instance = null;
	private OnBackListener backListener;
	MyListView listView;
	GovNoticeAdapter adapter;
	/**
	 * Next page to request, starting at 1; refresh resets it to 1, and each non-empty result sets
	 * it to the returned page number plus one.
	 */
	long page = 1;
	/**
	 * Also the threshold for the footer: a page with fewer rows than this sets footer status 2.
	 */
	long pageSize = 20;
	/**
	 * Set only by LocationReadyListener; while it is false, every load asks DrabenoService for a
	 * new location.
	 */
	boolean locationReady = false;

	public GovernmentNoticeFragment() {
	}

	public GovernmentNoticeFragment(OnBackListener backListener) {
		if (backListener != null) {
			this.backListener = backListener;
		}
	}

	/**
	 * Reuses the existing instance and only swaps in the new back listener; otherwise it creates
	 * and stores a new one.
	 */
	public static GovernmentNoticeFragment getInstance(OnBackListener onBackListener) {
		if (GovernmentNoticeFragment.instance != null) {
			GovernmentNoticeFragment.instance.backListener = onBackListener;
			return GovernmentNoticeFragment.instance;
		} else {
			GovernmentNoticeFragment.instance = new GovernmentNoticeFragment(onBackListener);
			GovernmentNoticeFragment.instance.backListener = onBackListener;
			return GovernmentNoticeFragment.instance;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_government_notice_layout, null);
		initViews();
		return rootView;
	}

	private void initViews() {
		rootView.findViewById(R.id.llayoutTab).setVisibility(View.GONE);
		listView = (MyListView) rootView.findViewById(R.id.mListView);
		adapter = new GovNoticeAdapter(getActivity());
		adapter.clearItems();
		listView.setAdapter(adapter);
		// Starts with footer status 2, the same value set when a page returns fewer than pageSize
		// rows.
		listView.setFooterStatus(2);
		listView.setonRefreshListener(new NoticeRefreshListener(this));
		listView.setOnMoreListener(new LoadMoreListener(this));
		adapter.setOnClickDataPress(new NoticeClickListener(this));
		loadNotices(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A notice counts as unread until its noticeUnread<id> flag is false, and the flag defaults to
	 * true. Only on the first read are both hintCount values, in system_gov_notice and
	 * systemSetting, lowered by one and clamped at zero (0 stays 0, not -1); reading the same id
	 * again leaves both counters alone.
	 */
	private void markNoticeRead(long gnId) {
		SharedPreferences govNoticeSP = getActivity().getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE);
		boolean open = govNoticeSP.getBoolean("noticeUnread" + gnId, true);

		if (open) {
			long current = govNoticeSP.getLong("hintCount", 0) - 1;
			if (current < 0) {
				current = 0;
			}
			govNoticeSP.edit().putLong("hintCount", current).commit();
		}
		govNoticeSP.edit().putBoolean("noticeUnread" + gnId, false).commit();

		if (open) {
			SharedPreferences sysSP = getActivity().getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
			long nc = sysSP.getLong("hintCount", 0) - 1;
			if (nc < 0) {
				nc = 0;
			}
			sysSP.edit().putLong("hintCount", nc).commit();
		}
	}

	private void openNoticeDetail(GovNotice notice) {
		DrabenoAlertDialog.loadDialog(getActivity());
		SystemManager.getInstance().getGovNoticeDetail(notice.gn_id, new NoticeDetailListener(this, notice));
	}

	private void withLocation(HyhGovSearchActivity.OnGetAddress onGetAddress) {
		// Empty strings are used when no location has been stored yet.
		final String bdLongitude = DrabenoApplication.systemSp.getString("long", "");
		final String bdLatitude = DrabenoApplication.systemSp.getString("lat", "");
		final String bdCity = DrabenoApplication.systemSp.getString("city", "");
		// While no location has arrived, a new request is started, but the callback is still
		// called right after it with the values read above, not with the newly requested ones.
		if (!locationReady) {
			DrabenoService.getInstance().requestLocation(new LocationReadyListener(this));
			onGetAddress.onLocationReady(bdLongitude, bdLatitude, bdCity);
		} else {
			onGetAddress.onLocationReady(bdLongitude, bdLatitude, bdCity);
		}
	}

	/**
	 * Only true issues a request; false just redraws the current rows.
	 */
	private void loadNotices(boolean isRefresh) {
		if (isRefresh) {
			DrabenoAlertDialog.loadDialog(getActivity());

			withLocation(new NoticeAddressListener(this));
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		// Closes any loading dialog that is still open and drops the shared instance along with
		// the view.
		DrabenoAlertDialog.closeDialog();
		instance = null;
		super.onDestroyView();
	}

	static class NoticeRefreshListener
		implements MyListView.OnRefreshListener
	{

		public void onRefresh()
		{
			// With page back at 1, the page callback clears the list before adding, so the refresh
			// replaces the rows.
			fragment.page = 1;
			fragment.loadNotices(true);
		}

		final GovernmentNoticeFragment fragment;

		NoticeRefreshListener(GovernmentNoticeFragment governmentNoticeFragment)
		{
			fragment = governmentNoticeFragment;
		}
	}

	static class LoadMoreListener
		implements MyListView.OnMoreListener
	{

		public void onListScroll(int i, int j, int k, int l)
		{
		}

		public void onLoadMore()
		{
			// page is not reset here, so the request asks for the page stored after the last
			// successful load; the footer is set to status 0 first.
			fragment.listView.setFooterStatus(0);
			fragment.loadNotices(true);
		}

		final GovernmentNoticeFragment fragment;

		LoadMoreListener(GovernmentNoticeFragment governmentNoticeFragment)
		{
			fragment = governmentNoticeFragment;
		}
	}

	static class NoticeClickListener
		implements OnClickDataPress
	{

		public void onItemClick(DrabenoEntity_I entity, int position)
		{
			if(entity != null)
			{
				fragment.openNoticeDetail((GovNotice)entity);
			}
		}

		final GovernmentNoticeFragment fragment;

		NoticeClickListener(GovernmentNoticeFragment governmentNoticeFragment)
		{
			fragment = governmentNoticeFragment;
		}
	}

	static class LocationReadyListener
		implements CallBDLocation
	{

		public void onLocationReceived(String longitude, String latitude, String city)
		{
			fragment.locationReady = true;
		}

		final GovernmentNoticeFragment fragment;

		LocationReadyListener(GovernmentNoticeFragment governmentNoticeFragment)
		{
			fragment = governmentNoticeFragment;
		}
	}

	static class NoticeAddressListener implements HyhGovSearchActivity.OnGetAddress
	{

		public void onLocationReady(String longitude, String latitude, String city)
		{
			RequestParams requestparams = new RequestParams();
			requestparams.put("page", fragment.page);
			requestparams.put("pageSize", fragment.pageSize);
			// Sends the stored coordinates, possibly empty strings when no location has been
			// saved.
			requestparams.put("long", longitude);
			requestparams.put("lat", latitude);
			SystemManager.getInstance().getGovNoticelist(requestparams, new NoticePageListener(this));
		}

		final GovernmentNoticeFragment fragment;

		NoticeAddressListener(GovernmentNoticeFragment governmentNoticeFragment)
		{
			fragment = governmentNoticeFragment;
		}

		static class NoticePageListener implements OnAsynGetListPageListener
		{

			public void OnAsynRequestFail(String code, String message)
			{
				// The dialog is closed before the activity check, so it is closed even when the UI
				// work below is skipped.
				DrabenoAlertDialog.closeDialog();
				if(outer.fragment.getActivity() == null || outer.fragment.getActivity().isFinishing())
				{
					return;
				}
				outer.fragment.listView.onRefreshComplete();
				outer.fragment.listView.setFooterStatus(1);
				// Only code -1 shows the server message; every failure ends the refresh and sets
				// footer status 1.
				if(code.equals("-1"))
				{
					Toast.makeText(outer.fragment.getActivity(), message, 0).show();
				}
				outer.fragment.adapter.notifyDataSetChanged();
			}

			/**
			 * l is taken as the page number just served and becomes the base for the next page.
			 */
			public void OnGetListPageDone(ArrayList<DrabenoEntity_I> arraylist, long l, long total)
			{
				if(outer.fragment.getActivity() != null && !outer.fragment.getActivity().isFinishing())
				{
					// Any successful load resets both hintCount values to zero, in
					// system_gov_notice and systemSetting.
					outer.fragment.getActivity().getSharedPreferences("system_gov_notice", 0).edit().putLong("hintCount", 0L).commit();
					outer.fragment.getActivity().getSharedPreferences("systemSetting", 0).edit().putLong("hintCount", 0L).commit();
					if(arraylist.size() > 0)
					{
						int size = arraylist.size();
						// Clears only when page is at most 1, so a refresh replaces rows and later
						// pages are appended. Example: page 1 returns 20 rows with l=1, so the
						// list is cleared, 20 rows are added, page becomes 2 and the footer is 1
						// because 20 >= 20; then 7 rows on page 2 are appended, page becomes 3 and
						// the footer becomes 2.
						if(outer.fragment.page <= 1L && size > 0)
							outer.fragment.adapter.clearItems();
						outer.fragment.adapter.addItems(arraylist, false);
						if(size > 0)
							outer.fragment.page = l + 1L;
						if((long)size >= outer.fragment.pageSize)
						{
							outer.fragment.listView.setFooterStatus(1);
						} else if((long)size < outer.fragment.pageSize)
						{
							outer.fragment.listView.setFooterStatus(2);
						}
					} else
						outer.fragment.listView.setFooterStatus(2);
					outer.fragment.listView.onRefreshComplete();
					outer.fragment.adapter.notifyDataSetChanged();
				}
				// Closed whether or not the activity is still alive.
				DrabenoAlertDialog.closeDialog();
			}

			final NoticeAddressListener outer;

			NoticePageListener(NoticeAddressListener addressListener)
			{
				outer = addressListener;
			}
		}
	}

	static class NoticeDetailListener
		implements OnAsynGetOneListener
	{

		public void OnAsynRequestFail(String code, String message)
		{
			DrabenoAlertDialog.closeDialog();
			if(fragment.getActivity() == null || fragment.getActivity().isFinishing())
			{
				return;
			} else
			{
				Toast.makeText(fragment.getActivity(), message, 1).show();
				return;
			}
		}

		public void OnGetOneDone(DrabenoEntity_I entity)
		{
			DrabenoAlertDialog.closeDialog();
			if(fragment.getActivity() == null || fragment.getActivity().isFinishing())
			{
				return;
			}
			if(entity != null)
			{
				GovNoticeDetail govnoticedetail = (GovNoticeDetail)entity;
				// Sender label: department first, then title, then gn_uid as text when both are
				// empty.
				String s = TextUtils.isEmpty(govnoticedetail.department) ? govnoticedetail.gn_title : govnoticedetail.department;
				if(TextUtils.isEmpty(s))
				{
					s = String.valueOf(govnoticedetail.gn_uid);
				}
				Intent intent = new Intent(fragment.getActivity(), NoticeDetailActivity.class);
				intent.putExtra("html", govnoticedetail.gn_content);
				intent.putExtra("title", fragment.getResources().getString(R.string.nearby_gov_notice));
				// Brief falls back to the nearby_gov_notice string and keywords to an empty string
				// when the title is empty.
				intent.putExtra("brief", TextUtils.isEmpty(govnoticedetail.gn_title) ? fragment.getResources().getString(R.string.nearby_gov_notice) : govnoticedetail.gn_title);
				intent.putExtra("isChat", false);
				intent.putExtra("nickname", s);
				intent.putExtra("keywords", TextUtils.isEmpty(govnoticedetail.gn_title) ? "" : govnoticedetail.gn_title);
				intent.putExtra("gk_uid", govnoticedetail.gn_uid);
				intent.putExtra("release_time", govnoticedetail.gn_ctime);
				fragment.getActivity().startActivity(intent);
				// Marked read only after the detail screen is started, using the id from the
				// detail.
				fragment.markNoticeRead(govnoticedetail.gn_id);
			} else
			{
				Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.empty_data_tips), 0).show();
				// A null detail still marks the tapped notice read, using the id captured when the
				// row was tapped.
				fragment.markNoticeRead(notice.gn_id);
			}
			fragment.adapter.notifyDataSetChanged();
			// Sent after both branches with gdvListLoad false.
			Intent updateIntent = new Intent("gov.notice.msg.update");
			updateIntent.putExtra("gdvListLoad", false);
			fragment.getActivity().sendBroadcast(updateIntent);
		}

		/**
		 * Kept only for the null-detail case above.
		 */
		private final GovNotice notice;
		final GovernmentNoticeFragment fragment;

		NoticeDetailListener(GovernmentNoticeFragment governmentNoticeFragment, GovNotice govnotice)
		{
			fragment = governmentNoticeFragment;
			notice = govnotice;
		}
	}
}
