/*
 * Issues authenticated requests to the ChatGroup endpoints through HttpUtil, one request per
 * public method, each passing the caller's RequestParams unchanged. Every method wraps the reply
 * in its own inline handler that unwraps "state" and "data", then reports back in one of three
 * ways. getMyJoinChatGroups returns a PageList of ChatGroup. createChatGroup and getChatGroupInfo
 * return one ChatGroup and replace its cached row through DrabenoDBHelper. The other methods
 * return a string through onInsertDone. Only getMyJoinChatGroups uses GET; the rest POST. Apart
 * from getInstance, calls need no particular order.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.os.AsyncTask;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.entity.ChatGroup;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the ChatGroup endpoints. Every method checks the network first and, when offline,
 * reports failure with code "-1" and string R.string.network_error without sending anything. Replies are JSON
 * in which "state" 1 means success. Any other state passes the server's "msg" to the listener.
 * Every other failure uses code "-1" and string R.string.data_error.
 */
public class GroupManager {

	/**
	 * Created lazily by the first getInstance call and then reused; the class keeps no other
	 * state, so each method works only from its arguments.
	 */
	static GroupManager instance = null;

	/**
	 * Returns the same object on every call after the first.
	 */
	public static GroupManager getInstance() {
		if (instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}
	
	/**
	 * Expects a reply shaped {state:1, data:{datas:[...]}}; each element becomes a ChatGroup,
	 * added to the PageList in array order.
	 */
	public void getMyJoinChatGroups(RequestParams rp, final DrabenoManager_I.OnAsynGetListListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.getWithAuth("api/ChatGroup/getMyJoinChatGroup", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							// Only status 200 is parsed; any other status reaching onSuccess
							// reports data_error.
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									// A missing or non-numeric "state" throws here and ends in the
									// catch below as data_error.
									if (pro.getInt("state") == 1) {
										if (pro.has("data")&&!pro.isNull("data")) {
											JSONObject data = pro.getJSONObject("data");
											// Only a missing or null "datas" fails here; an empty
											// array passes, so "datas": [] delivers an empty
											// PageList through OnGetListDone.
											if (data.has("datas")&&!data.isNull("datas")) {
												// Building the ChatGroup objects runs in
												// doInBackground; the list reaches the listener in
												// onPostExecute as {flag, listener, list}.
												new AsyncTask<Object, Object[], Object[]>() {
					
													@Override
													protected Object[] doInBackground(
															Object... value) {
														// Index 0 is the "datas" array and index 1 the
														// listener, matching the execute call.
														JSONArray arrays = (JSONArray) value[0];
														OnAsynGetListListener listener = (OnAsynGetListListener) value[1];
														Object[] result = null;
														try {
															PageList list = new PageList();
															for (int i=0;i<arrays.length();i++) {
																JSONObject json = arrays.getJSONObject(i);
																list.add(new ChatGroup(json));
															}
															result = new Object[] { true,
																	listener, list };
														} catch (Exception e) {
															// Any element that fails to convert drops the whole
															// list, and the listener gets data_error instead of
															// a partial list.
															result = new Object[] { false,
																	listener };
														}
														return result;
													}
					
													@Override
													protected void onPostExecute(
															Object[] result) {
														super.onPostExecute(result);
														// True means result has a third slot holding the
														// PageList; false means only the flag and the
														// listener are present.
														boolean savequeryisScess = (Boolean) result[0];
														OnAsynGetListListener listener = (OnAsynGetListListener) result[1];
														if (savequeryisScess) {
															if (listener != null) {
																listener.OnGetListDone((PageList) result[2]);
															}
														} else {
															if (listener != null) {
																listener.OnAsynRequestFail(
																		"-1",
																		DrabenoApplication
																				.getContext()
																				.getString(R.string.data_error));
															}
														}
													}
												}.execute(data.getJSONArray("datas"),
														listener);
											} else {
												listener.OnAsynRequestFail(
														"-1",
														DrabenoApplication
																.getContext()
																.getString(R.string.data_error));
											}
										} else {
											listener.OnAsynRequestFail(
													"-1",
													DrabenoApplication
															.getContext()
															.getString(R.string.data_error));
										}
									} else {
										// Any state other than 1 passes the server's text on; if
										// "msg" is absent, getString throws and the catch reports
										// data_error instead.
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									// Reached on an unparsable body, a missing "state", or "data"
									// not being an object.
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									// Release runs after both success and failure; its own
									// exceptions are only printed.
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							// Status code and error body are dropped; the caller only sees
							// data_error.
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
						}
					});
			} else {
				// Offline: no request is sent and the listener gets network_error.
				if (listener != null) {
					listener.OnAsynRequestFail(
							"-1",
							DrabenoApplication
									.getContext()
									.getString(R.string.network_error));
				}
			}
	}
	
	/**
	 * On state 1 the reply's "data" object becomes a ChatGroup, its cached row is replaced, and
	 * OnGetOneDone receives it on the response callback itself, without an AsyncTask.
	 */
	public void createChatGroup(RequestParams rp, final DrabenoManager_I.OnAsynGetOneListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/createChatGroup", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								// Declared outside the try so the finally block can close it
								// however the try exits.
								DrabenoDBHelper<ChatGroup> helper = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										// A missing or null "data" throws here, before any cache
										// work, and ends in the outer catch as data_error.
										JSONObject data = pro.getJSONObject("data");
										ChatGroup group = new ChatGroup(data);
										try {
											helper = new DrabenoDBHelper<ChatGroup>(
													ChatGroup.class);
											// replace any cached row of this group
											try {
												// Deleting first keeps one cached row per group; for
												// group id 42 the condition is "id=42". A failed
												// delete is ignored so the save still runs.
												helper.delete("id=" + group.id);
											} catch (Exception saverror) {
		
											}
											try {
												// A failed save is swallowed, so the listener still
												// receives the group when the cache write did not
												// happen.
												helper.save(group);
											} catch (Exception e) {
		
											}
											listener.OnGetOneDone(group);
										} catch (Exception e) {
											// Reached mainly when the helper cannot be
											// constructed; the listener then gets data_error even
											// though the server reported state 1.
											listener.OnAsynRequestFail(
													"-1",
													DrabenoApplication
															.getContext()
															.getString(R.string.data_error));
										}
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The helper is closed after the Response is released, on
									// every exit from the try.
									if (helper != null) {
										try {
											helper.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Success only means state 1; the reply's "data" is not read, and onInsertDone always receives
	 * the literal "1".
	 */
	public void modifyChatGroupIntro(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/modifyChatGroupIntro", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										// Reached only for state 1; the fixed "1" tells the caller
										// that the server accepted the change.
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Posts the request, turns "data" into a ChatGroup on the response callback, then replaces the
	 * cached row on a background AsyncTask before delivering the group.
	 */
	public void getChatGroupInfo(RequestParams rp, final DrabenoManager_I.OnAsynGetOneListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/getChatGroupInfo", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										// A missing or null "data" throws here and is reported as
										// data_error; no cache work starts.
										JSONObject data = pro.getJSONObject("data");
										ChatGroup cg = new ChatGroup(data);
										// The group and the listener travel through execute as
										// pas[0] and pas[1], and come back through onPostExecute.
										new AsyncTask<Object, Object[], Object[]>() {
					
											@Override
											protected Object[] doInBackground(Object... pas) {
												ChatGroup g = (ChatGroup) pas[0];
												OnAsynGetOneListener saveListener = (OnAsynGetOneListener) pas[1];
												DrabenoDBHelper<ChatGroup> helper = null;
												try {
													helper = new DrabenoDBHelper<ChatGroup>(
															ChatGroup.class);
													// replace any cached row of this group
													try {
														// Same delete-then-save replacement as
														// createChatGroup, keyed on "id=" plus the group id;
														// delete and save errors are both swallowed.
														helper.delete("id=" + g.id);
													} catch (Exception saverror) {
					
													}
													try{
														helper.save(g);
													} catch (Exception e) {
													}
													// True is returned even if delete or save failed,
													// since both are swallowed; false comes only from a
													// helper that cannot be constructed.
													return new Object[] { true, saveListener,
															g };
												} catch (Exception e) {
													return new Object[] { false, saveListener };
												} finally {
													// Closing happens in doInBackground's finally, so
													// the helper is closed before onPostExecute runs.
													if (helper != null) {
														try {
															helper.close();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
					
											}
					
											@Override
											protected void onPostExecute(Object[] result) {
												super.onPostExecute(result);
												// When true, result[2] holds the same ChatGroup that
												// was built from the reply.
												boolean savequeryisScess = (Boolean) result[0];
												OnAsynGetOneListener listener = (OnAsynGetOneListener) result[1];
												if (savequeryisScess) {
													if (listener != null) {
														listener.OnGetOneDone((ChatGroup) result[2]);
													}
												} else {
													if (listener != null) {
														listener.OnAsynRequestFail(
																"-1",
																DrabenoApplication
																		.getContext()
																		.getString(R.string.data_error));
													}
												}
											}
					
										}.execute(cg, listener);
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * On state 1 the new logo value from "data.ucg_logo" goes to onInsertDone instead of a fixed
	 * "1".
	 */
	public void modifyChatGroupLogo(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/modifyChatGroupLogo", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										JSONObject data = null;
										// A missing or null "data" leaves data null rather than
										// throwing.
										if(pro.has("data")&&!pro.isNull("data")){
											data=pro.getJSONObject("data");
										}
										// When state is 1 but "data" or "ucg_logo" is missing,
										// neither onInsertDone nor OnAsynRequestFail is called.
										// For example, {"state":1,"data":{}} produces no callback.
										if(data!=null&&data.has("ucg_logo")){
											listener.onInsertDone(data.getString("ucg_logo"));
										}
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Same flow as modifyChatGroupIntro: a state of 1 yields onInsertDone("1"), and the reply body
	 * beyond "state" and "msg" is not read.
	 */
	public void modifyChatGroupName(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/modifyChatGroupName", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										// Reached only for state 1; other states go to the "msg"
										// branch below.
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Reports onInsertDone("1") on state 1; which members are removed depends only on the caller's
	 * RequestParams.
	 */
	public void removeChatGroupMembers(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/removeChatGroupMembers", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										// The fixed "1" is the whole success result; the server's
										// "data", if any, is ignored.
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								// A status other than 200 reaching onSuccess reports data_error
								// just like a transport failure.
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Same flow as removeChatGroupMembers against the add endpoint; a state of 1 yields
	 * onInsertDone("1").
	 */
	public void addChatGroupMembers(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/addChatGroupMembers", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									// A body that cannot be parsed, or that lacks "state", ends
									// here as data_error.
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * A state of 1 yields onInsertDone("1"); no cached ChatGroup row is touched here, unlike
	 * createChatGroup and getChatGroupInfo.
	 */
	public void exitChatGroup(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/exitChatGroup", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									// Catches parse errors and a missing "msg" in the failure
									// branch, reporting data_error.
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Last of the acknowledgement-only calls: a state of 1 yields onInsertDone("1"), and any other
	 * state passes the server's "msg" on.
	 */
	public void addUserToChatGroups(RequestParams rp, final DrabenoManager_I.OnAsynInsertListener listener) {
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth("api/ChatGroup/addUserToChatGroups", true, rp,
					new AsyncHttpResponseHandler() {
		
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								Response resp = null;
								try {
									resp = new Response(new String(response));
									JSONObject pro = resp.getJSONObject();
									if (pro.getInt("state") == 1) {
										listener.onInsertDone("1");
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail("-1",
													pro.getString("msg"));
										}
									}
								} catch (Exception e) {
									listener.OnAsynRequestFail("-1",
											DrabenoApplication
													.getContext()
													.getString(R.string.data_error));
								} finally {
									// Release runs on every exit from the try; a failure there is
									// printed and not reported.
									if (resp != null) {
										try {
											resp.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								listener.OnAsynRequestFail("-1",
										DrabenoApplication
												.getContext()
												.getString(R.string.data_error));
							}
						}
		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							listener.OnAsynRequestFail("-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
		
						@Override
						public void onFinish() {
		
						}
					});
		} else {
			// Offline: nothing is posted, and a null listener receives no callback.
			if (listener != null) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.network_error));
			}
		}
	}
}
