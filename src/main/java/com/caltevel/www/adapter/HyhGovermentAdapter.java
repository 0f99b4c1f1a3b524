/*
 * Binds ShoutGov items into rows showing a title, a creation date and a department. Each row's
 * holder also stores the ids, the phone and a display name for its click listener. A tap calls
 * openDetail, which shows a loading dialog and requests the knowledge detail. OpenDetailListener
 * handles the reply and may fill keywords. With no logged-in user, the tap shows a relogin prompt
 * instead, kept in dialog, whose confirm runs logout.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.ShoutManager;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.entity.ShoutGov;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class HyhGovermentAdapter extends BasicAdapter {

	Activity activity = null;
	/**
	 * 当前搜索的关键字
	 */
	String keywords;

	/**
	 * Only gk_id goes into the request. gk_uid, the name and the phone travel in the listener to
	 * fill the detail screen.
	 */
	final void openDetail(final long gk_id, final long gk_uid,
			String nickname, String tel) {
		DrabenoAlertDialog.loadDialog(activity);
		RequestParams params = new RequestParams();
		params.put("gk_id", gk_id);
		ShoutManager.getInstance().getKnowledgeDetail(params,
				new OpenDetailListener(this, gk_uid, nickname, tel));

	};

	/**
	 * logout
	 */
	final void logout() {
		// Each teardown step swallows its own exception, so local state is still reset and the
		// guide screen still opens.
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
		DrabenoApplication.logoutIM();
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		// 退出清空 文件
		DrabenoApplication.selectPic = new HashMap<>();
		Intent it = new Intent(this.activity, GuidenceActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(it);
		DrabenoService.getInstance().exit((Context) this.activity);
	};

	YMDialog2 dialog = null;
	/**
	 * One formatter and one Date field are shared across binds, and getView replaces date on each
	 * bind.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date date = new Date();

	public HyhGovermentAdapter(Activity activity) {
		this.activity = activity;
	}

	public DrabenoEntity_I getEntity(int position) {
		return this.items.get(position);
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShoutGov gov = (ShoutGov) this.getEntity(position);
		GovHolder govHolder;
		View ret_convertView = convertView;
		if (ret_convertView == null) {
			ret_convertView = inflater.inflate(
					R.layout.shout_gov_item, null);
			govHolder = new GovHolder(this, ret_convertView);
			ret_convertView.setTag(govHolder);
		} else {
			govHolder = (GovHolder) ret_convertView.getTag();
		}
		govHolder.titleView.setText(TextUtils.isEmpty(gov.gk_title) ? ""
				: gov.gk_title);
		// gk_ctime is in seconds, so it is scaled to milliseconds before formatting as yyyy-MM-dd.
		date = new Date(gov.gk_ctime * 1000L);
		govHolder.dateView.setText(dateFormat.format(date));
		String department = TextUtils.isEmpty(gov.department) ? ""
				: gov.department;
		govHolder.departmentView.setText(department);
		govHolder.govId = gov.gk_id;
		govHolder.uid = gov.gk_uid;
		govHolder.tel = gov.tel;
		// The name falls back from nickname to username, then to department, then to the uid as
		// text. For example, all three empty with uid 42 gives "42".
		govHolder.name = TextUtils.isEmpty(gov.nickname) ? gov.username
				: gov.nickname;
		if (TextUtils.isEmpty(govHolder.name)) {
			govHolder.name = TextUtils.isEmpty(gov.department) ? String
					.valueOf(govHolder.uid) : gov.department;
		}
		// The listener reads the ids, name and tel from the holder at tap time, so it sees what
		// the latest bind stored.
		govHolder.container.setOnClickListener(new GovClickListener(this,
				govHolder));
		return ret_convertView;
	}

}
