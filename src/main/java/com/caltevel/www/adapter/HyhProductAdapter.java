/*
 * Fills a list with product rows built from ShoutSearch entries, each showing the poster's head
 * image, name, price and distance. getView inflates a new row for each position and attaches two
 * click handlers. Tapping the row opens the product page in WebPageV2Activity with the current
 * user's id and token, or, when no user is logged in, builds a YMDialog2 whose confirm button runs
 * logout. Tapping the distance opens MapActivity at the item's coordinates. The dialog field is
 * shared by those handlers, and logout ends the session before returning to GuidenceActivity.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.ShoutSearch;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.HeadShow;
import com.caltevel.www.widget.YMDialog2;

import java.util.HashMap;
import java.util.Map;

public class HyhProductAdapter extends BasicAdapter
{
	/**
	 * Host activity, set by the constructor; it starts the other screens, loads head images and
	 * supplies string resources.
	 */
	Activity activity=null;
	public HyhProductAdapter(Activity a)
	{
		this.activity=a;
	}
	public DrabenoEntity_I getEntity(int index)
	{
		return items.get(index);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the item when
		// items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		final HyhProductAdapter adapter = this;
		// Every item is assumed to be a ShoutSearch; any other entity type makes this cast throw
		// ClassCastException.
		final ShoutSearch search = (ShoutSearch) getEntity(position);
		
		// Each call inflates a new row instead of reusing convertView, so every view below is set
		// only from this position's entity.
		convertView = inflater.inflate(R.layout.citycircle_publi_item, null);
		
		final RemoteImageView r0 = (RemoteImageView) convertView.findViewById(R.id.Circles_hure_ico);
		
		TextView user_name = (TextView) convertView.findViewById(R.id.Circles_hure_name);
		TextView user_price = (TextView) convertView.findViewById(R.id.Circles_like_many);
		TextView user_distance = (TextView) convertView.findViewById(R.id.lab_city);
		
		final RelativeLayout click = (RelativeLayout) convertView.findViewById(R.id.ActivityLayout);
		
		HeadShow.showHead(search.uid, search.head, r0,3,activity);
		user_name.setText(search.name);
		user_price.setText("￥ "+search.price);
		// The distance m is cast to int before formatting, so a fraction is dropped; for example
		// 1234.9 becomes 1234.
		user_distance.setText(StringUtil.formatDistance((int)search.m));
		
		click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null current user is treated as an expired login.
				if(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext())==null)
				 {
					// An earlier dialog is dismissed before a new one replaces it in the shared
					// field.
					if (dialog != null)
					{
						dialog.dismiss();
					}
					adapter.dialog = new YMDialog2(activity).setTitle(
							activity.getResources().getString(R.string.reminder)).setMessage(activity.getResources().getString(R.string.login_has_expired))
							.setConfirmText(activity.getResources().getString(R.string.comfirm)).setOnConfirmListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The dialog is dismissed before logout, because
											// logout starts another activity and exits this one.
											adapter.dialog.dismiss();
											adapter.logout();
										}

									});
				
					
				 }else{
					 Intent intent = new Intent(activity,WebPageV2Activity.class);
					  Bundle b = new Bundle();
					  // goods_url supplies both the page url here and the goods_id entry below.
					  b.putString("url", FieldVal.value(search.goods_url));
					  
					  
					  MapEntity e = new MapEntity();
					  Map<String, Object> m = new HashMap<String, Object>();
					  m.put("goods_id", search.goods_url);
					  // The current user is looked up again; it was non-null at the check above.
					  m.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
					  m.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
					  e.setMap(m);
					  
					  // The request parameters travel as a serializable MapEntity under the key
					  // map, next to the url string.
					  b.putSerializable("map", e);
					  intent.putExtras(b);
						activity.startActivity(intent);
				 }
			}
		});
		user_distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MapActivity.class);
				// Product rows pass no address text, only the coordinates.
				intent.putExtra("locationAddress", "");
				intent.putExtra("latitude", search.latitude);
				intent.putExtra("longitude", search.longitude);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		});
		return convertView;
	}
	
	YMDialog2 dialog ;
	  /**
	   * Ends the session in a fixed order. Chat and service connections are closed first, then the
	   * stored uid and static user state are reset. GuidenceActivity is started before the service
	   * exits the activity.
	   */
	  public void logout() 
	  {
		// Failures from disconnect and service logout are swallowed so the rest of the cleanup
		// still runs.
		try {
			ChatManager.getInstance().disconnect();
		} catch (Exception e) {
		}
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e) {
		}
		DrabenoApplication.logoutIM();

		if (DrabenoApplication.instance != null) {
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		// commit writes synchronously, so uid 0 is stored before the guidance screen starts.
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0)
				.commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<>();
		Intent it = new Intent(activity, GuidenceActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing GuidenceActivity in the
		// task are cleared.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
		DrabenoService.getInstance().exit(activity);
	  }
}
