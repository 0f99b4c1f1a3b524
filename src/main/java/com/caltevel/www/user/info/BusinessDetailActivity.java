/*
 * Shows the profile of a merchant or service provider passed in as a Friend and lets the viewer
 * chat, call, add or delete the contact, star it, block it, edit its remark and open its shop
 * page, posts and full info. onCreate reads the Friend from the "friendinfo" extra, prepares the
 * inflater and display metrics, and then calls initViews, which fills every view and attaches all
 * click handlers. Contact changes go first to FriendManager or the TIM friendship SDK, then update
 * the shared friend object and send the "roster.update_chatlist_action" broadcast. Remark edits go
 * out to NotesActivity with request code 1001, and leaving the screen returns the remark under
 * result code 2001.
 */
package com.caltevel.www.user.info;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestListener;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.FriendManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.NetUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.GroupItemWidget;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.NearbyGridViewAdapter;
import com.caltevel.www.adapter.NearbyGridViewAdapter.NearbyGridViewAdapterListener;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.session.NotesActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.user.group.InviteGroupActivity;
import com.caltevel.www.user.post.MyPostMsg;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.GetDistanceByCoordinates;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.HeadShow;
import com.caltevel.www.widget.YMDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.ErrorCodeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements FriendshipManageView so that friendshipPresenter can report add, delete and
 * group-change results back to this screen; all three of those callbacks are empty, so the results
 * are not shown here.
 */
public class BusinessDetailActivity extends DrabenoActivity implements OnClickListener,FriendshipManageView {

	/** UI Object **/
	private Button moreButton = null;
	private Button backButton = null;
	private TextView headerTitle = null;
	
	/**
	 * Never null once onCreate has run, because a missing extra is replaced by an empty Friend.
	 * The menu handlers change its isstar, isblacklist and notes fields in place after a request
	 * succeeds, so the labels built later read the new state.
	 */
	Friend friend = null;// 此对象的传送由上层页派送
	LayoutInflater inflater = null;
	DisplayMetrics displayMetrics = null;
	
	/**
	 * A new instance is built on each tap of the more button; each item handler dismisses it only
	 * if it is still showing.
	 */
	protected PopupWindow popupWindow = null;// 右上角下拉菜单

	/**
	 * Holds the literal "设置备注" as a placeholder when there is no remark; finishWithResult turns
	 * that placeholder back into "" so callers never receive it as a real remark.
	 */
	private String remarkText = "";
	
	private LinearLayout containerLayout = null;

	private TextView remarkView=null;
	
	/**
	 * Login prompt shared by the shop-page handlers; any previous instance is dismissed before a
	 * new one replaces it, so only one prompt is open at a time.
	 */
	YMDialog2 dialog = null;
	
	/** 附近照片 **/
	private GridView nearbyGrid = null; // 附近照片GridView
	private NearbyGridViewAdapter nearbyAdapter = null; // 附近照片GridView adapter
	/**
	 * Filled by initViews with at most four URL-decoded attachment addresses, and handed by
	 * reference to nearbyAdapter.
	 */
	private ArrayList<String> attachmentUrls = new ArrayList<String>(); // 附近四张照片地址
	
	/** 距离、性别 **/
	private ImageView genderIcon = null; // 好友头像右侧性别标志
	private TextView distanceView = null; // 好友头像右侧距离标志
	
	/** 收藏、店铺总销售、好评、中评、差评、关键字 **/
	private TextView shoutView = null; // 收藏
	
	/**
	 * The viewer's own coordinates. They stay 0.0 until getDistanceText copies them from the
	 * cached location or from a later location callback.
	 */
	double longitude = 0.0;
	double latitude = 0.0;
	FriendshipManagerPresenter friendshipPresenter;
	private String [] tags = new String[0];
	
	/**
	 * Needs friend, inflater, displayMetrics and friendshipPresenter to be set first, which is why
	 * onCreate calls it last.
	 */
	private void initViews() {
		/** 获取界面的标题栏对象 **/
		moreButton = (Button) this.findViewById(R.id.header_more);
		moreButton.setText("");
		moreButton.setBackgroundResource(R.drawable.chatmore);
		// The menu is offered only for an existing friend (isfriend == 1) who is not the viewer;
		// for anyone else the button is hidden, so the popup code below never runs.
		if(friend.isfriend==1&&friend.fid!= user.id){
			moreButton.setVisibility(View.VISIBLE);
		}else{
			moreButton.setVisibility(View.GONE);
		}
		
		moreButton.setOnClickListener(new OnClickListener() {// 右上角下拉菜单
					@Override
					public void onClick(View v) {
						// The popup layout is inflated again on each click, so item labels and
						// visibility are always worked out from the current friend state.
						final View convertView = inflater
								.inflate(R.layout.item_more, null);
						popupWindow = new PopupWindow(convertView,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						// A non-null background together with focusable and outside-touchable lets
						// a touch outside the popup, or the back key, close it on platform
						// versions that need a background for this.
						popupWindow.setBackgroundDrawable(new ColorDrawable(0));
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.update();
						final GroupItemWidget remark_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_remark);
						final GroupItemWidget star_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_star);
						final GroupItemWidget invite_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_invite);
						final GroupItemWidget blacklist_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_blacklist);
						final GroupItemWidget delete_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_delete);
						final GroupItemWidget wall_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_myWall);
						final GroupItemWidget shop_item = (GroupItemWidget) convertView
								.findViewById(R.id.item_more_myShop); 
						// The "remove from blacklist" entry is always hidden; unblocking goes
						// through the same toggle item as blocking.
						convertView.findViewById(R.id.item_more_delblacklist).setVisibility(View.GONE);
						
						// shop_item is hidden only in the non-friend branch; for friends it keeps
						// whatever visibility the layout gives it.
						if (friend.isfriend == 1&&friend.fid!= user.id) {
							remark_item.setVisibility(View.VISIBLE);
							star_item.setVisibility(View.VISIBLE);
							invite_item.setVisibility(View.VISIBLE);
							blacklist_item.setVisibility(View.VISIBLE);
							delete_item.setVisibility(View.VISIBLE);
							wall_item.setVisibility(View.VISIBLE);
						} else {
							remark_item.setVisibility(View.GONE);
							star_item.setVisibility(View.GONE);
							invite_item.setVisibility(View.GONE);
							blacklist_item.setVisibility(View.GONE);
							delete_item.setVisibility(View.GONE);
							wall_item.setVisibility(View.GONE);
							shop_item.setVisibility(View.GONE);
						}

						remark_item.a("设置备注").setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										BusinessDetailActivity.this,
										NotesActivity.class);
								// The current remark, or "", is passed to NotesActivity. The
								// edited text comes back as the result intent's action and is
								// handled under request code 1001 in onActivityResult.
								intent.putExtra(
										"notes",
										"".equals(FieldVal
												.value(friend.notes)) ? "" : FieldVal
												.value(friend.notes));
								intent.putExtra("fid", friend.fid);
								startActivityForResult(intent,
										1001);
								
								if (popupWindow.isShowing())
									popupWindow.dismiss();
							}
						});
						// 更改是否星标好友
						if (friend.isstar == 1)
							star_item.a("取消星标好友");
						else
							star_item.a("标为星标好友");
						
						star_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DrabenoAlertDialog.loadDialog(BusinessDetailActivity.this);
								// Sends the opposite of the current flag: if isstar is 1 the
								// server is asked for 0. The local flag is flipped only in the
								// success callback, so a failed request leaves it, and the label,
								// as they were.
								FriendManager.getInstance().setStar(friend.fid, friend.isstar == 1 ? 0 : 1,
											new OnAsynRequestListener() {
												@Override
												public void OnAsynRequestCallBack(Object returnObj) {
													DrabenoAlertDialog.closeDialog();
													
													friend.isstar = friend.isstar == 1? 0:1;
													if (friend.isstar == 1)
														star_item.a("取消星标好友");
													else
														star_item.a("标为星标好友");
													// Other screens listening for this action get the
													// fid and can refresh their chat list.
													Intent intent = new Intent();
													intent.setAction("roster.update_chatlist_action");
													intent.putExtra("fid", friend.fid);
													sendBroadcast(intent);
												}
												@Override
												public void OnAsynRequestFail(String errorCode, String errorMsg) {
													DrabenoAlertDialog.closeDialog();
													if (friend.isstar == 1)
														star_item.a("取消星标好友");
													else
														star_item.a("标为星标好友");
													BusinessDetailActivity.this.Toast(errorMsg);
												}
											});

								if (popupWindow.isShowing())
									popupWindow.dismiss();
							}
						});
						// 邀请组员加入群组
						invite_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BusinessDetailActivity.this,
										InviteGroupActivity.class);
								intent.putExtra("inviteUid", friend.fid);
								startActivity(intent);
								if (popupWindow.isShowing())
									popupWindow.dismiss();
							}
						});
						// 加入黑名单
						if (friend.isblacklist == 1)
							blacklist_item.a("取消黑名单");
						else
							blacklist_item.a("加入黑名单");
						
						blacklist_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View v) {
								final YMDialog confirmDialog = new YMDialog(
										BusinessDetailActivity.this);
								confirmDialog
										.setContent(friend.isblacklist != 1 ? "确定要设置对方进黑名单么！加入黑名单将移除对方的聊天好友关系!"
												: "确定要解除对对方设置黑名单么！解除黑名单将重新添加对方为聊天好友!")
										.setCancelListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmDialog.close();
											}
										}).setOnConfirmListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												DrabenoAlertDialog.loadDialog(BusinessDetailActivity.this);												
												// The server is updated first and the TIM block list
												// second. The branch below is chosen from the local
												// isblacklist, which still holds the old value. For
												// example, with isblacklist 1 the server is sent 0,
												// and then delBlackList runs; with 0 it is sent 1,
												// and then addBlackList runs.
												FriendManager.getInstance().setBlacklist(friend.fid,friend.isblacklist == 1 ? 0 : 1,
														new OnAsynRequestListener() {
															@Override
															public void OnAsynRequestCallBack(Object returnObj) {												
																List<String> identifyList = new ArrayList<String>();
																identifyList.add(String.valueOf(friend.fid));
																if (friend.isblacklist == 1) {
																	FriendshipManagerPresenter.delBlackList(identifyList,
																			new TIMValueCallBack() {
																				public void onRemoveBlackListSuccess(
																						List<TIMFriendResult> result) {
																					DrabenoAlertDialog.closeDialog();
																					BusinessDetailActivity.this.Toast("移除黑名单成功，等待验证");
																					// 重新添加好友
																					friendshipPresenter.addFriend(String
																							.valueOf(friend.fid), "",
																							"", "", BusinessDetailActivity.this);
																					friend.isblacklist = 0;
																					blacklist_item.a("取消黑名单");
																					Intent intent = new Intent();
																					intent.setAction("roster.update_chatlist_action");
																					intent.putExtra("fid", friend.fid);
																					sendBroadcast(intent);
																				}
																
																				@Override
																				public void onError(
																						int code,
																						String desc) {
																					// On a TIM error only the error is reported; the
																					// local flag and label are left as they were.
																					ErrorCodeUtils
																							.getErrorCodeCause(
																									BusinessDetailActivity.this,
																									code, desc);
																				}
												
																				@Override
																				public void onSuccess(
																						Object result) {
																					// The SDK reports success through onSuccess with an
																					// untyped result, which is cast and passed to the
																					// named helper above.
																					onRemoveBlackListSuccess((List<TIMFriendResult>) result);
																				}
																			});
																} else {
																	FriendshipManagerPresenter.addBlackList(identifyList, new TIMValueCallBack() {
																		public void onAddBlackListSuccess(List<TIMFriendResult> result) {
																			BusinessDetailActivity.this.Toast("添加黑名单成功");
																			DrabenoAlertDialog.closeDialog();
																			friend.isblacklist = 1;
																			blacklist_item.a("取消黑名单");
																			Intent intent = new Intent();
																			intent.setAction("roster.update_chatlist_action");
																			intent.putExtra("fid", friend.fid);
																			sendBroadcast(intent);
																		}
														
																		@Override
																		public void onError(int code, String desc) {
																			ErrorCodeUtils.getErrorCodeCause(BusinessDetailActivity.this, code, desc);
																		}
														
																		@Override
																		public void onSuccess(Object result) {
																			onAddBlackListSuccess((List<TIMFriendResult>) result);
																		}
																	});
																}
															}
															@Override
															public void OnAsynRequestFail(String errorCode, String errorMsg) {
																DrabenoAlertDialog.closeDialog();
																if (friend.isblacklist == 1)
																	blacklist_item.a("取消黑名单");
																else
																	blacklist_item.a("加入黑名单");
																BusinessDetailActivity.this.Toast(errorMsg);
															}
														});
												
												// The popup and the confirm dialog close as soon as
												// the request has been started; results are reported
												// later by toasts.
												if (popupWindow.isShowing())
													popupWindow.dismiss();
												confirmDialog.close();
											}
										});
							}
						});
						// 删除好友
						delete_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final YMDialog confirmDialog = new YMDialog(
										BusinessDetailActivity.this);
								confirmDialog.setContent(
										"你确定要删除?")
										.setCancelListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmDialog.close();
											}
										}).setOnConfirmListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												confirmDialog.close();
												// The delete is refused without a network
												// connection, and the toast is posted on the UI
												// thread.
												if (!NetUtil.isNetworkAvailable()) {
													if (BusinessDetailActivity.this != null
															&& !BusinessDetailActivity.this.isFinishing()) {
														BusinessDetailActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(
																		BusinessDetailActivity.this,
																		getResources().getString(R.string.nonet),
																		Toast.LENGTH_SHORT).show();
															}
														});
													}
												} else {
													DrabenoAlertDialog.loadDialog(BusinessDetailActivity.this);													
													// Deletes in three stages: TIM removes the
													// friendship on both sides, then on TIM success the
													// server deletes the friend, then, if the server
													// replies "1", the local conversation is removed and
													// the broadcast is sent.
													final List<TIMAddFriendRequest> requests = new ArrayList<TIMAddFriendRequest>();
													TIMAddFriendRequest pudRequest = new TIMAddFriendRequest();
													pudRequest.setIdentifier(String.valueOf(friend.fid));
													requests.add(pudRequest);
													TIMFriendshipManager.getInstance()
														  .delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, requests, new TIMValueCallBack(){
															public void onDelFriendSuccess(List result) {
																FriendManager.getInstance().deleteFriend(friend.fid,new OnAsynRequestListener() {
																	@Override
																	public void OnAsynRequestCallBack(Object returnObj) {
																		// The server's reply is compared with the string
																		// "1"; any other value is shown as a delete failure.
																		if (!returnObj.equals("1")) {
																			DrabenoAlertDialog.closeDialog();
																			BusinessDetailActivity.this.Toast("删除失败");
																		} else {
																			// A failure to remove the local conversation is
																			// swallowed, so the success toast and the broadcast
																			// still happen.
																			try {
																				ChatManager.getInstance().deleteConversation(friend.fid);
																			} catch (Exception e) {}
																		
																			BusinessDetailActivity.this.Toast("删除成功");
																			Intent intent = new Intent();
																			intent.setAction("roster.update_chatlist_action");
																			intent.putExtra("fid", friend.fid);
																			sendBroadcast(intent);
																		}
																	}
												
																	@Override
																	public void OnAsynRequestFail(String errorCode, String errorMsg) {
																		DrabenoAlertDialog.closeDialog();																
																		BusinessDetailActivity.this.Toast(errorMsg + "["+errorCode+"]");
																	}
																});
																// Runs right after the server request is sent and
																// does not wait for it, so the activity finishes
																// while that callback is still pending.
																DrabenoAlertDialog.closeDialog();
																finish();
															}
															@Override
															public void onError(int code, String desc) {
																ErrorCodeUtils.getErrorCodeCause(BusinessDetailActivity.this, code, desc);
															}
															@Override
															public void onSuccess(Object result) {
																onDelFriendSuccess((List) result);
															}
														  });
												}
											}
										});
								if (popupWindow.isShowing())
									popupWindow.dismiss();
							}
						});
						
						wall_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(BusinessDetailActivity.this,MyPostMsg.class).putExtra("fromUid", friend.fid));
								if (popupWindow.isShowing())
									popupWindow.dismiss();
							}
						});
						shop_item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//判断是否是登陆状态
								if( DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null ){
									if(dialog != null){
										dialog.dismissDialog();
									}
									dialog = new YMDialog2(BusinessDetailActivity.this)
									           .setTitle(getResources().getString(R.string.exitApp_title))
									           .setMessage(getResources().getString(R.string.exitApp_content))
									           .setConfirmText(getResources().getString(R.string.sure))
									           .setOnConfirmListener( new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismissDialog();
															exitApp();	
														}
										        });
								}else{
		   								// Opens the friend's shop_url in WebPageV2Activity. The
		   								// viewer's uid and oauth_token go along in a MapEntity
		   								// stored under "map".
		   								Intent intent1 = new Intent(BusinessDetailActivity.this,WebPageV2Activity.class);
		   								Bundle bundle = new Bundle();
		   								bundle.putString("url", FieldVal
										.value(friend.shop_url));
										MapEntity map = new MapEntity();
			    						Map<String, Object> param = new HashMap<String, Object>();
			    						param.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
			    						param.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
			    						map.setMap(param);
			    						bundle.putSerializable("map", map);
		   								intent1.putExtras(bundle);
		   								startActivity(intent1);
		   								if (popupWindow.isShowing())
									        popupWindow.dismiss();

								}
								}
						});
						// Places the popup under the button, moved left by 160dp and down by 9dp.
						// For example, at density 2.0 that is -320 px and 18 px.
						popupWindow.showAsDropDown(v, -(int) (displayMetrics.density * 160.0F),
								(int) (displayMetrics.density * 9.0F));
					}
				});

		backButton = (Button) this.findViewById(R.id.header_back);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(this);
		headerTitle = (TextView) this.findViewById(R.id.header_title);
		// An auth_type below 1 is titled as a merchant; anything else is titled as a service
		// provider.
		headerTitle.setText(friend.auth_type<1?"商家详情":"服务者详情");

		((TextView)findViewById(R.id.ymcv_chenghu)).setText(FieldVal.value(friend.username));

		remarkView = (TextView)findViewById(R.id.ymcv_remark);
		// Server comments win unless they are empty or the literal text "null". Otherwise the
		// first non-empty value among notes, touchname, nickname and username is shown.
		if(!TextUtils.isEmpty(friend.comments) && !FieldVal.value(friend.comments).equalsIgnoreCase("null")){
			remarkView.setText(FieldVal.value(friend.comments));//备注
		}else{
			remarkView.setText(FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.touchname).equals("") ? (FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname)):FieldVal.value(friend.touchname)):FieldVal.value(friend.notes));
		}
		
		Button callPhoneButton = (Button)findViewById(R.id.ymci_call);
		callPhoneButton.setOnClickListener(
				new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// Uses the company phone and falls back to the personal phone. ACTION_DIAL
						// only opens the dialer with the number filled in, so no call permission
						// is needed.
						String sTel = FieldVal.value(friend.company_tel);
						if ("".equals(sTel))sTel = FieldVal.value(friend.phone);
						  Intent intent = new Intent(Intent.ACTION_DIAL,
						  Uri.parse("tel:"+sTel));
						  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  startActivity(intent);
					}
				});
		
		//聊天按钮
		Button chatButton = (Button)findViewById(R.id.ymci_chat);
		chatButton.setOnClickListener(
				new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// Friends go straight to chat. Non-friends are asked first: the left
						// button opens the chat anyway and the right button sends a friend
						// request.
						if(friend.isfriend == 1){
							Intent intent = new Intent(BusinessDetailActivity.this,ChatActivity.class);
					    	intent.putExtra("identify", String.valueOf(friend.fid));
							intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname)):friend.notes);
							intent.putExtra("head", FieldVal.value(friend.head));
							// The chat screen gets 3 when groupId is below 3; otherwise 1 if
							// isfriend is positive, else 2. For example, groupId 5 with isfriend 0
							// gives 2.
							intent.putExtra("isfriend",friend.groupId<3 ? 3: friend.isfriend>0?1 :2);
								intent.putExtra("isbusiness",friend.isbusiness);
							intent.putExtra("type", TIMConversationType.C2C);
							startActivity(intent);
						}else{
							final YMDialog confirmDialog = new YMDialog(BusinessDetailActivity.this);
							confirmDialog.setTitle("提示").setContent("是否加好友？")
										.setLeftButton("取消",new OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmDialog.close();
												Intent intent = new Intent(BusinessDetailActivity.this,ChatActivity.class);
										    	intent.putExtra("identify", String.valueOf(friend.fid));
												intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname)):friend.notes);
												intent.putExtra("head", FieldVal.value(friend.head));
												intent.putExtra("isfriend",friend.groupId<3 ? 3: friend.isfriend>0?1 :2);
												intent.putExtra("isbusiness",friend.isbusiness);
												intent.putExtra("type", TIMConversationType.C2C);
												startActivity(intent);
											}
										})
										.setRightButton("加好友", new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Only the peer id is filled in; the other three
												// text arguments are sent as "".
												friendshipPresenter.addFriend(String.valueOf(friend.fid), "", "", "", BusinessDetailActivity.this);//公共部分，参数是对端ID
												confirmDialog.close();
											}
										});
						}
					}
				});

		RemoteImageView headImageView = (RemoteImageView)findViewById(R.id.ymcv_headImg);
		HeadShow.showHead(friend.fid, FieldVal.value(friend.head), headImageView, 2,this);
		TextView nicknameView = (TextView)findViewById(R.id.ymcv_nickname);
		String showname = "";
		// Nickname label precedence is notes, then nickname, then username; touchname is not used
		// here, unlike the remark line.
		if (FieldVal.value(friend.notes).equals("")) {
			if (FieldVal.value(friend.nickname).equals("")) {
				showname = FieldVal.value(friend.username);
			} else {
				showname = FieldVal.value(friend.nickname);
			}
		} else {
			showname = friend.notes;
		}
		// Names longer than 8 characters are cut to 7 plus "...". For example, "abcdefghi" (9
		// chars) becomes "abcdefg...".
		if (showname.length() > 8) {
			showname = showname.substring(0, 7) + "...";
		}
		nicknameView.setText(showname);

		TextView authBusinessView = (TextView)findViewById(R.id.authicon_v_business);
		TextView authPersonView = (TextView)findViewById(R.id.authicon_v_person);
		TextView authProView = (TextView)findViewById(R.id.authicon_v_pro);
		ImageView hot = (ImageView) findViewById(R.id.ymcv_hot);
		
		// authentication is a comma-separated list of codes: "1" shows the pro badge, "2" the
		// person badge and "3" the business badge. Several badges can show at once, and unknown
		// codes are ignored.
		if(!TextUtils.isEmpty(friend.authentication)){
			String[] auth = FieldVal.value(friend.authentication).split(",");
			if (auth != null && auth.length > 0) {
				for (int i = 0; i < auth.length; i++) {
					if (auth[i].equals("1"))
						authProView.setVisibility(View.VISIBLE);
					else if (auth[i].equals("2"))
						authPersonView.setVisibility(View.VISIBLE);
					else if (auth[i].equals("3"))
						authBusinessView.setVisibility(View.VISIBLE);
				}
			}			
		}
		
		if (friend.hot) {
			hot.setVisibility(View.VISIBLE);
			hot.setImageResource(R.drawable.hlyg_more);
		}
		Button maleSexBn = (Button)findViewById(R.id.ym_male);
		Button feMaleSexBn = (Button)findViewById(R.id.ymci_chat);
		
		// Text is chosen from sex: 2 selects the female strings and any other value the male ones.
		if(friend.sex == 2)	{
			maleSexBn.setText(R.string.int_sex_female);
			feMaleSexBn.setText(R.string.byte_sex_female);
		}else{
			maleSexBn.setText(R.string.int_sex_male);
			feMaleSexBn.setText(R.string.byte_sex_male);
		}
		
		// Opens the same shop page as the menu's shop item, with the same login check, but does
		// not touch the popup.
		maleSexBn.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent;
						//判断是否是登陆状态
						if( DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null ){
							if(dialog != null){
								dialog.dismissDialog();
							}
							dialog = new YMDialog2(BusinessDetailActivity.this)
							           .setTitle(getResources().getString(R.string.exitApp_title))
							           .setMessage(getResources().getString(R.string.exitApp_content))
							           .setConfirmText(getResources().getString(R.string.sure))
							           .setOnConfirmListener( new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismissDialog();
													exitApp();	
												}
								        });
						}else{
		   								intent = new Intent(BusinessDetailActivity.this,WebPageV2Activity.class);
		   								Bundle bundle = new Bundle();
		   								bundle.putString("url", FieldVal
										.value(friend.shop_url));
										MapEntity map = new MapEntity();
			    						Map<String, Object> param = new HashMap<String, Object>();
			    						param.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
			    						param.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
			    						map.setMap(param);
			    						bundle.putSerializable("map", map);
		   								intent.putExtras(bundle);
		   								startActivity(intent);
								
						}
		   								
					}
				});

		containerLayout = (LinearLayout)findViewById(R.id.ym_container_ll);

		// 电话、营业时间、是否送货
		((TextView)findViewById(R.id.ed_company_phone)).setText(FieldVal.value(friend.company_tel));
		((TextView)findViewById(R.id.ed_time)).setText(FieldVal.value(friend.businesstime));
		((TextView)findViewById(R.id.tv_issend_val)).setText(FieldVal.getSend(friend.isdelivery));
		
		Button moreInfoButton = (Button)findViewById(R.id.ymdv_moreInfo_bn);
		moreInfoButton.setText(friend.auth_type<1?"商家信息":"服务者信息");
		moreInfoButton.setOnClickListener(
				new OnClickListener() {					
					@Override
					public void onClick(View v) {
						DrabenoAlertDialog.loadDialog(BusinessDetailActivity.this);
						// Fetches a fresh User before opening the detail screen. The screen is
						// chosen by auth_type == 0, while the title tests < 1, so a negative
						// auth_type is titled as a merchant but opens LookServiceActivity.
						UserManager.getInstance().getUserInfo(friend.fid, false, new OnAsynGetOneListener() {
							@Override
							public void OnGetOneDone(DrabenoEntity_I obj) {
								DrabenoAlertDialog.closeDialog();
								
								Intent intent;
								if(friend.auth_type == 0 ){
									intent = new Intent(BusinessDetailActivity.this,LookShangjiaActivity.class);
								}else{
									intent = new Intent(BusinessDetailActivity.this,LookServiceActivity.class);
								}
								Bundle bundle = new Bundle();
								bundle.putSerializable("friendinfo", (User)obj);
								bundle.putString("adds", ((User)obj).company_address);
								intent.putExtras(bundle);
								startActivity(intent);
							}

							@Override
							public void OnAsynRequestFail(String errorCode, String errorMsg) {
								DrabenoAlertDialog.closeDialog();
								BusinessDetailActivity.this.Toast(errorMsg);								
							}
						});
						
					}
				});
		
		findViewById(R.id.ymdv_wall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BusinessDetailActivity.this,MyPostMsg.class).putExtra("fromUid", friend.fid));
			}
		});
		
		/** 附近 **/
		// 初始化附近照片最多四张
		attachmentUrls.clear();
		// Takes at most the first four nearby entries. If decoding fails, the raw value is added
		// instead, so each entry still gets one slot.
		for (int i = 0; friend.nearbyList != null && i < friend.nearbyList.length
				&& i < 4; i++) {
			try {
				String decodeAttachment = URLDecoder.decode(FieldVal
						.value(friend.nearbyList[i].attachment), "utf-8");
				attachmentUrls.add(decodeAttachment);
			} catch (Exception e) {
				e.printStackTrace();
				attachmentUrls.add(FieldVal
						.value(friend.nearbyList[i].attachment));
			}

		}
		
		// 附近照片GridView
		nearbyGrid = (GridView) findViewById(R.id.right_grid_near);	
		// The grid is sized before the adapter is attached; with no photos its layout is left
		// unchanged.
		layoutNearbyGrid(nearbyGrid, attachmentUrls.size());
		nearbyAdapter = new NearbyGridViewAdapter(
				BusinessDetailActivity.this, attachmentUrls,
				attachmentUrls.size(),
				new NearbyGridViewAdapterListener() {					
					@Override
					public void onPhotoClick() {
						startActivity(new Intent(BusinessDetailActivity.this,MyPostMsg.class).putExtra("fromUid", friend.fid));
					}
				});
		nearbyGrid.setAdapter(nearbyAdapter);
		nearbyAdapter.notifyDataSetChanged();

		/** 收藏、店铺总销售、好评、中评、差评、关键字 **/
				if(!TextUtils.isEmpty(FieldVal.value(friend.sell))){
					((TextView)findViewById(R.id.ymi_zhuanzhan)).setText(FieldVal.value(friend.sell));
				}
				// Each statistic is written only when it is non-empty; otherwise the layout's own
				// text stays.
				if(!TextUtils.isEmpty(FieldVal.value(friend.comment_good))){
					((TextView)findViewById(R.id.ymi_goodHp)).setText(FieldVal.value(friend.comment_good));
				}
				if(!TextUtils.isEmpty(FieldVal.value(friend.comment_normal))){
					((TextView)findViewById(R.id.ymi_middleHp)).setText(FieldVal.value(friend.comment_normal));
				}
				if(!TextUtils.isEmpty(FieldVal.value(friend.comment_bad))){
					((TextView)findViewById(R.id.ymi_badHp)).setText(FieldVal.value(friend.comment_bad));
				}
				if(!TextUtils.isEmpty(FieldVal.value(friend.keywords))){
					((TextView)findViewById(R.id.ymi_kws)).setText(FieldVal.value(friend.keywords));
				}
				/** 性别 **/
				int sex = friend.sex;
				genderIcon = (ImageView) this.findViewById(R.id.ym_sex_bn);
				// Sex 1 shows the male icon, 2 the female icon, and any other value hides the
				// icon.
				if(sex == 1){
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setBackgroundResource(R.drawable.newsfeed_male);
				}else if(sex == 2){
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setBackgroundResource(R.drawable.female);
				}else{
					genderIcon.setVisibility(View.GONE);
				}
		
				/** 头像右下角位置 **/
				distanceView = (TextView) this.findViewById(R.id.ym_rg_distance);
				// The text is worked out once here; a location that arrives later through the
				// callback in getDistanceText does not update it.
				distanceView.setText(getDistanceText());
				

				shoutView = (TextView) this.findViewById(R.id.ymi_shou);
				// An empty favourite count is shown as "0".
				if(!TextUtils.isEmpty(FieldVal.value(friend.shout))){
					shoutView.setText(FieldVal.value(friend.shout));
				}else{
					shoutView.setText(FieldVal.value("0"));
				}
								
	}
	
	/**
	 * 附近图片GridView设限制
	 * 
	 * @param gv
	 * @param photosCount
	 */
	private void layoutNearbyGrid(GridView gv, int photosCount) {
		// The width is photosCount items plus one 4-pixel gap between neighbours: n*itemWidth +
		// (n-1)*gap. For example, at density 2.0 the item width is 110 px, so 3 photos give 3*110
		// + 2*4 = 338 px. The gap is raw pixels, not dp.
		if (photosCount > 0){
			int itemWidth = CUtil
					.dip2px(BusinessDetailActivity.this, 55.0F); // 每个GridView中item的宽度
			int gap = 4; // item之间的间隔
			// 每个item宽度+间隔为一列，最后一列不加间隔

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gap * photosCount + itemWidth
							* photosCount - gap, LinearLayout.LayoutParams.MATCH_PARENT);
			gv.setLayoutParams(params);

			gv.setColumnWidth(itemWidth);
			gv.setHorizontalSpacing(gap);
			gv.setStretchMode(GridView.NO_STRETCH);
			gv.setNumColumns(photosCount);
		}
		
	}
	
	/**
	 * 获取与当前用户的距离
	 * 
	 * @return
	 */
	private String getDistanceText() {		
		// A cached application location is used when there is one. Otherwise a location request is
		// started and this method goes on at once with the current field values, which are 0.0 on
		// first use.
		if ((DrabenoApplication.getInstance() != null)
				&& (DrabenoApplication.getInstance().getLocation() != null)) {
			longitude = DrabenoApplication.getInstance().getLocation()
					.getLongitude();
			latitude = DrabenoApplication.getInstance().getLocation()
					.getLatitude();

		} else {
			DrabenoApplication.getInstance().getBDLocation(
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {				
						if (null != location
								&& location.getLocType() != BDLocation.TypeServerError) {
							if (location.getLocType() == BDLocation.TypeServerError) {
								Log.e("-BusinessDetailActivity-",
										"服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
							} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
								// 网络完全不同引起的定位失败
								Log.e("-BusinessDetailActivity-",
										"网络不同导致定位失败，请检查网络是否通畅");
							} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
								// 手机的原因引起的定位失败(手机处于飞行模式)
								Log.e("-BusinessDetailActivity-",
										"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
							} else {
								// Stores the new fix application-wide and records the time in the
								// "LBSCtime" preference before deciding whether to upload it.
								DrabenoApplication.getInstance()
										.setBDLocation(location);
								longitude = location.getLongitude();
								latitude = location.getLatitude();
								Log.e("-BusinessDetailActivity-", "myLong:"
										+ longitude + ", myLat:" + latitude);
								/**
								 * 上传时间
								 */
								try {
									DrabenoApplication.systemSp
											.edit()
											.putLong("LBSCtime",
													System.currentTimeMillis())
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 如果位置发生了变化，则重新发送请求分享位置信息
								if (location != null
										&& location.getLongitude() != 0) {
									RequestParams params = new RequestParams();
									String lng = String.valueOf(location
											.getLongitude());
									String lat = String.valueOf(location
											.getLatitude());
									String city = location.getCity();
									params.put("lng", lng);
									params.put("lat", lat);
									params.put("city", city);
									params.put("province", TextUtils
											.isEmpty(location.getProvince()) ? ""
											: location.getProvince());
									params.put("district", TextUtils
											.isEmpty(location.getDistrict()) ? ""
											: location.getDistrict());
									params.put(
											"streetName",
											TextUtils.isEmpty(location
													.getStreet()) ? "" : location
													.getStreet());
									// Coordinates are compared as strings with the saved "long"
									// and "lat" values (default "0"); the server is updated only
									// when either has changed. The new values are saved either
									// way.
									if (!DrabenoApplication.systemSp
											.getString("long", "0").equals(lng)
											|| !DrabenoApplication.systemSp
													.getString("lat", "0")
													.equals(lat))
										UserManager.getInstance().updateLocation(params,
												(OnAsynRequestFailListener) null);
									Editor editor = DrabenoApplication.systemSp
											.edit();
									editor.putString("long", lng);
									editor.putString("lat", lat);
									editor.putString(
											"province",
											TextUtils.isEmpty(location
													.getProvince()) ? ""
													: location.getProvince());
									// An empty city is saved as "北京市".
									editor.putString("city", !TextUtils
											.isEmpty(city) ? city : "北京市");
									editor.commit();
								}
							}
						}
						}
					});
		}

		// The friend's longitude and latitude are parsed with "" treated as "0". The result of
		// GetDistanceByCoordinates.a is cut to an int before StringUtil.formatDistance formats it.
		return StringUtil.formatDistance((int) GetDistanceByCoordinates.a(
				Double.valueOf(TextUtils.isEmpty(friend.longitude) ? "0" : friend.longitude).doubleValue(),
				Double.valueOf(TextUtils.isEmpty(friend.lat) ? "0" : friend.lat).doubleValue(),
				longitude, latitude));
	}

	@Override
	public void onBackPressed() {
		// The back key and the header back button both go through finishWithResult, so the caller
		// gets the remark either way.
		finishWithResult();
	}
	
	private void finishWithResult() {
		Intent intent = new Intent();
		// The remark travels as the result intent's action, with the placeholder mapped to "",
		// under result code 2001.
		intent.setAction(!FieldVal.value(remarkText).equals("设置备注") ? FieldVal
				.value(remarkText) : "");
		this.setResult(2001, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null result intent, for example from a cancel that sets no data, is ignored.
		if (data != null) {
			String str = data.getAction();			
			switch (requestCode) {
			case 1001:
				// An empty returned remark makes remarkText the placeholder again, and that value
				// is also written into friend.notes. The remark line shows comments when present,
				// otherwise the new text, or company_name when the text is empty.
				remarkText = str.equals("") ? "设置备注" : str;
				friend.notes = FieldVal.value(remarkText);
				if(!TextUtils.isEmpty(friend.comments) && !friend.comments.equalsIgnoreCase("null")){
					remarkView.setText(FieldVal.value(friend.comments));//备注
				}else{
					remarkView.setText(str.equals("") ? FieldVal.value(friend.company_name) : str);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The only view registered with this listener is the header back button.
		switch (v.getId()) {
		case R.id.header_back:
			finishWithResult();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friend_info);
		// The presenter must exist before initViews, because the chat and blacklist handlers call
		// addFriend on it.
		friendshipPresenter = new FriendshipManagerPresenter(this,this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			friend = (Friend) bundle.getSerializable("friendinfo");
		}
		// With no extra, an empty Friend is used so initViews can still read its fields.
		if(friend == null)
			friend = new Friend();

		// Starts remarkText as the placeholder when the friend has no notes, matching what
		// onActivityResult does for an empty edit.
		remarkText = FieldVal.value(friend.notes).equals("")? "设置备注":FieldVal.value(friend.notes);
		inflater = LayoutInflater.from(this);
		displayMetrics = this.getResources().getDisplayMetrics();
		
		initViews();
	}

	/**
	 * Friend-request results from friendshipPresenter end here and are not shown to the viewer.
	 */
	@Override
	public void onAddFriend(TIMFriendStatus status) {
	}

	@Override
	public void onDelFriend(TIMFriendStatus status) {
	}

	@Override
	public void onChangeGroup(TIMFriendStatus status, String groupName) {
	}
	
	@Override
	protected void onDestroy() {
		// Relies on initViews having set containerLayout and nearbyAdapter. The adapter's
		// resources are released before the activity is torn down.
		containerLayout.removeAllViews();
		nearbyAdapter.release();
		super.onDestroy();
	}
}
