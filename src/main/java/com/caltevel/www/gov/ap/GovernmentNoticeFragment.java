package com.caltevel.www.gov.ap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.GovNoticeAdapter;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.interfaces.OnBackListener;

/**
 * List of nearby government notices, paged and filtered by the last known location.
 */
public class GovernmentNoticeFragment extends Fragment {
	private View rootView;
	/**
	 * One shared instance; cleared in onDestroyView so the next getInstance creates a new
	 * fragment.
	 */
	public static GovernmentNoticeFragment instance = null;
	private OnBackListener backListener;
	MyListView listView;
	GovNoticeAdapter adapter;
	long page = 1;
	long pageSize = 20;
	boolean locationReady = false;

	public GovernmentNoticeFragment() {
	}

	public GovernmentNoticeFragment(OnBackListener backListener) {
		if (backListener != null) {
			this.backListener = backListener;
		}
	}

	/**
	 * Reuses the live instance and only swaps its back listener.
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
		listView.setFooterStatus(2);
		listView.setonRefreshListener(new GovernmentNoticeFragment$1(this));
		listView.setOnMoreListener(new GovernmentNoticeFragment$2(this));
		adapter.setOnClickDataPress(new GovernmentNoticeFragment$3(this));
		loadNotices(true);
		adapter.notifyDataSetChanged();
	}

	private void markNoticeRead(long gnId) {
		SharedPreferences govNoticeSP = getActivity().getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE);
		// Notices with no stored flag count as unread, so the first open of each one lowers the
		// counters.
		boolean open = govNoticeSP.getBoolean("noticeUnread" + gnId, true);

		if (open) {
			// Lowers the hint count by one but never below zero, so 0 stays 0 rather than going to
			// -1.
			long current = govNoticeSP.getLong("hintCount", 0) - 1;
			if (current < 0) {
				current = 0;
			}
			govNoticeSP.edit().putLong("hintCount", current).commit();
		}
		govNoticeSP.edit().putBoolean("noticeUnread" + gnId, false).commit();

		// The same count is kept in a second preferences file and lowered in the same way.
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
		SystemManager.getInstance().getGovNoticeDetail(notice.gn_id, new GovernmentNoticeFragment$6(this, notice));
	}

	static void access$3400(GovernmentNoticeFragment fragment, GovNotice notice) {
		fragment.openNoticeDetail(notice);
	}

	static void access$3500(GovernmentNoticeFragment fragment, boolean isRefresh) {
		fragment.loadNotices(isRefresh);
	}

	/**
	 * Always answers at once with the stored coordinates; the location request only sets the ready
	 * flag and does not resend the query.
	 */
	private void withLocation(HyhGovSearchActivity.OnGetAddress onGetAddress) {
		final String bdLongitude = DrabenoApplication.systemSp.getString("long", "");
		final String bdLatitude = DrabenoApplication.systemSp.getString("lat", "");
		final String bdCity = DrabenoApplication.systemSp.getString("city", "");
		if (!locationReady) {
			DrabenoService.getInstance().requestLocation(new GovernmentNoticeFragment$4(this));
			onGetAddress.onLocationReady(bdLongitude, bdLatitude, bdCity);
		} else {
			onGetAddress.onLocationReady(bdLongitude, bdLatitude, bdCity);
		}
	}

	/**
	 * Only a refresh queries the server; otherwise the list is just redrawn.
	 */
	private void loadNotices(boolean isRefresh) {
		if (isRefresh) {
			DrabenoAlertDialog.loadDialog(getActivity());

			withLocation(new GovernmentNoticeFragment$5(this));
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	static void access$3700(GovernmentNoticeFragment fragment, long gnId) {
		fragment.markNoticeRead(gnId);
	}

	@Override
	public void onDestroyView() {
		DrabenoAlertDialog.closeDialog();
		instance = null;
		super.onDestroyView();
	}
}
