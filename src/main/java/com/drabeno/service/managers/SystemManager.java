/*
 * Sends the system requests through one private post that drops requests when offline and notifies
 * the listener. Most replies are read by the shared EntityHandlers classes (List, One, Page, Json,
 * Message), each given error_data_wrong as its failure text. Configuration and ads are also kept
 * in local tables, so getConfiguration and getClientAdvList answer from the database without any
 * network. The manager's only state is the last position, set through setLat and setLon. advParams
 * reads that position when building each ad request. Two advlist overloads wrap the listener form
 * for other callback styles.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoBaseError;
import com.drabeno.contract.AdvListResult;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.Companytype;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.entity.GovNoticeDetail;
import com.caltevel.www.entity.News;
import com.caltevel.www.shopping.AsyncTaskCompleteListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Client for the system endpoints: ads (kept in the local Adv table per client type),
 * configuration (kept in the local Configuration table), company types, government notices,
 * announcements, feedback, ratings, goods lookups and file uploads. Every request checks the
 * network first; offline it reports code "-1" with string R.string.network_error and sends nothing. Replies
 * use the "state" envelope; other failures report error_data_wrong.
 */
public class SystemManager {

	/**
	 * Created lazily by getInstance; lat and lon live on this shared instance, so every caller's
	 * ad requests use the same position.
	 */
	static SystemManager instance = null;

	/** The last located position, sent with the ad requests; 0 until setLat/setLon. */
	private double lat;
	/**
	 * Paired with lat. It is sent under the key long.
	 */
	private double lon;

	public static SystemManager getInstance() {
		if (instance == null) {
			instance = new SystemManager();
		}
		return instance;
	}

	/**
	 * lat and lon are set separately. An ad request made between the two calls sends the new
	 * latitude with the old longitude.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Read from resources on every call rather than cached, so the text follows the current
	 * configuration.
	 */
	private static String failText() {
		return DrabenoApplication.getContext().getString(R.string.error_data_wrong);
	}

	/** Sends the request unless offline, in which case the listener hears of it at once. */
	private void post(String path, RequestParams rp, AsyncHttpResponseHandler handler,
			DrabenoManager_I.OnAsynRequestFailListener listener) {
		// A null rp becomes an empty parameter set. When offline with a null listener, the call is
		// dropped silently.
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth(path, true, rp == null ? new RequestParams() : rp, handler);
		} else if (listener != null) {
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.network_error));
		}
	}

	/** Uploads a picture (custompath, litpic file); the listener gets its URL. */
	public void fileclear(RequestParams rp, DrabenoManager_I.OnAsynInsertListener listener) {
		// Uses its own handler class $9, built with this manager and the listener.
		post("api/Common/fileclear", rp, new SystemManager$9(this, listener), listener);
	}

	/** Uploads an image (custompath, uid, image file): data {image: its URL, field: its key}. */
	public void uploadImage(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		post("api/Common/uploadimage", rp, new EntityHandlers.JsonHandler(listener, failText()), listener);
	}

	/** Deletes an uploaded file (url); the listener gets the server's message. */
	public void delFile(RequestParams rp, DrabenoManager_I.OnAsynDeleteListener listener) {
		post("api/Common/delfile", rp, new EntityHandlers.MessageHandler(listener, failText()), listener);
	}

	/** Sends feedback (content); the listener gets the server's message. */
	public void addFeedback(RequestParams rp, DrabenoManager_I.OnAsynUpdateListener listener) {
		post("api/System/feedback", rp, new EntityHandlers.MessageHandler(listener, failText()), listener);
	}

	/** Rates a government answer (gs_id) with a score and a comment; the listener gets the message. */
	public void commentStatistics(long gsId, int score, String comment,
			DrabenoManager_I.OnAsynRequestListener listener) {
		// The three values are sent as given; comment may be empty.
		RequestParams rp = new RequestParams();
		rp.put("gs_id", gsId);
		rp.put("score", score);
		rp.put("comment", comment);
		post("api/System/commentstatistics", rp, new EntityHandlers.MessageHandler(listener, failText()), listener);
	}

	/** The company types (Companytype) a business can choose. */
	public void companytypelist(DrabenoManager_I.OnAsynGetListListener listener) {
		// Sends no parameters; post supplies the empty set.
		post("api/System/companytypelist", null,
				new EntityHandlers.ListHandler(listener, EntityHandlers.of(Companytype.class), failText()), listener);
	}

	/** The configuration entries (Configuration); they replace the locally kept ones. */
	public void configuration(DrabenoManager_I.OnAsynGetListListener listener) {
		post("api/System/configuration", null,
				new EntityHandlers.ListHandler(listener, EntityHandlers.of(Configuration.class), failText()) {
					@Override
					void keep(PageList list) {
						DrabenoDBHelper<Configuration> dbHelper = new DrabenoDBHelper<Configuration>(Configuration.class);
						try {
							// Runs the helper's delete before inserting, so the table holds the
							// received entries rather than a mix of old and new rows.
							dbHelper.delete("");
							for (DrabenoEntity_I entity : list) {
								dbHelper.insert((Configuration) entity);
							}
						} finally {
							// The helper is closed even when an insert throws, and that exception
							// is not caught here.
							dbHelper.close();
						}
					}
				}, listener);
	}

	/** The locally kept configuration entry of that system_id, or null. */
	public Configuration getConfiguration(int systemId) {
		DrabenoDBHelper<Configuration> dbHelper = null;
		try {
			dbHelper = new DrabenoDBHelper<Configuration>(Configuration.class);
			// Scans every kept row and returns the first with a matching system_id. Later
			// duplicates are never seen.
			for (Configuration config : dbHelper.query("", 0, "")) {
				if (config.system_id == systemId) {
					return config;
				}
			}
		} catch (Exception e) {
			// A database failure is only printed and the method returns null, the same as when no
			// row is found.
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return null;
	}

	/** The locally kept ads of that client type (0 home, 2 shopping), in stored order. */
	public PageList getClientAdvList(int clientType) {
		// Always returns a list, which stays empty when nothing matches or the query fails.
		PageList advs = new PageList();
		DrabenoDBHelper<Adv> dbHelper = null;
		try {
			dbHelper = new DrabenoDBHelper<Adv>(Adv.class);
			for (Adv adv : dbHelper.query("", 0, "")) {
				if (adv.client_type == clientType) {
					advs.add(adv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return advs;
	}

	/**
	 * Builds the parameters shared by govAdvList and advlist; the area strings and sizes are
	 * passed through unchecked.
	 */
	private RequestParams advParams(int page, int pageSize, String province, String city,
			String district, String street, int clientType, int width, int height) {
		RequestParams rp = new RequestParams();
		rp.put("page", page);
		rp.put("pageSize", pageSize);
		rp.put("province", province);
		rp.put("city", city);
		rp.put("district", district);
		rp.put("street", street);
		rp.put("client_type", clientType);
		rp.put("width", width);
		rp.put("height", height);
		// The position is sent only when at least one coordinate is non-zero. For example, lat 0
		// with lon 113.2 is sent, but a position of exactly 0,0 is left out.
		if (lat != 0 || lon != 0) {
			rp.put("long", String.valueOf(lon));
			rp.put("lat", String.valueOf(lat));
		}
		return rp;
	}

	/** The government ads for the area and client type; they replace the kept ads. */
	public void govAdvList(int page, int pageSize, String province, String city, String district,
			String street, int clientType, int width, int height,
			DrabenoManager_I.OnAsynGetListListener listener) {
		// The handler is given the clientType so the reply can be stored and delivered for that
		// client type.
		post("api/System/govadvlist",
				advParams(page, pageSize, province, city, district, street, clientType, width, height),
				new SystemManager$12(this, listener, clientType), listener);
	}

	/** The ads for the area and client type; they replace the kept ads. */
	public void advlist(int page, int pageSize, String province, String city, String district,
			String street, int clientType, int width, int height,
			DrabenoManager_I.OnAsynGetListListener listener) {
		// Same parameters as govAdvList but handled by SystemManager$13; SystemManager$12$1 reuses
		// $13's parsing for the government list.
		post("api/System/advlist",
				advParams(page, pageSize, province, city, district, street, clientType, width, height),
				new SystemManager$13(this, listener, clientType), listener);
	}

	/** advlist answering success(list) or error(code, msg). */
	public void advlist(int page, int pageSize, String province, String city, String district,
			String street, int clientType, int width, int height, final AdvListResult result) {
		// Adapts the listener form to an AdvListResult; offline and server failures both arrive as
		// error.
		advlist(page, pageSize, province, city, district, street, clientType, width, height,
				new DrabenoManager_I.OnAsynGetListListener() {
					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
						// The delivered list is passed on as a PageList through a cast.
						result.success((PageList) list);
					}

					@Override
					public void OnAsynRequestFail(String code, String msg) {
						result.error(new DrabenoBaseError(code, msg));
					}
				});
	}

	/** advlist answering onComplete(200, list) or onComplete(-1, message). */
	public void advlist(int page, int pageSize, String province, String city, String district,
			String street, int clientType, int width, int height, final AsyncTaskCompleteListener complete) {
		advlist(page, pageSize, province, city, district, street, clientType, width, height,
				new DrabenoManager_I.OnAsynGetListListener() {
					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
						// Success is always reported as 200, whatever HTTP status the server used.
						complete.onComplete(200, list);
					}

					@Override
					public void OnAsynRequestFail(String code, String msg) {
						// The failure code is dropped; the callback gets -1 and the message as its
						// result.
						complete.onComplete(-1, msg);
					}
				});
	}

	/** One goods item (id); the listener gets it as a goods chat message (see SystemManager$17). */
	public void getGoodsDetail(RequestParams rp, DrabenoManager_I.OnAsynInsertListener listener) {
		// Uses handler class $17, built with this manager and the listener.
		post("api/shop/goods_detail", rp, new SystemManager$17(this, listener), listener);
	}

	/** The government notices near long/lat (page, pageSize), nearest first. */
	public void getGovNoticelist(RequestParams rp, DrabenoManager_I.OnAsynGetListPageListener listener) {
		// The page handler delivers the rows as GovNotice entities, with the paging information
		// the server sends.
		post("api/System/govnoticelist", rp,
				new EntityHandlers.PageHandler(listener, EntityHandlers.of(GovNotice.class), failText()), listener);
	}

	/** One government notice with its content. */
	public void getGovNoticeDetail(long gnId, DrabenoManager_I.OnAsynGetOneListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("gn_id", gnId);
		post("api/System/govnoticedetail", rp,
				new EntityHandlers.OneHandler(listener, EntityHandlers.of(GovNoticeDetail.class), failText()), listener);
	}

	/**
	 * Builds News by hand instead of through a JSONObject constructor. The list and detail
	 * requests share it, so both read the same fields.
	 */
	private static final EntityHandlers.Parser NEWS = new EntityHandlers.Parser() {
		@Override
		public DrabenoEntity_I parse(JSONObject json) throws Exception {
			News news = new News();
			// id is required: a row without it throws, and the whole reply fails with
			// error_data_wrong.
			news.id = json.getLong("id");
			news.title = json.optString("title");
			// ctime is kept exactly as the server sends it, with no unit conversion. A missing
			// value gives 0.
			news.ctime = json.optLong("ctime");
			news.content = json.optString("content");
			news.userids = json.optString("userids");
			return news;
		}
	};

	/** One page of the system announcements (News), newest first. */
	public void getannouncementlist(long page, long pageSize, DrabenoManager_I.OnAsynGetListPageListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("page", page);
		rp.put("pageSize", pageSize);
		// page and pageSize are sent as longs, unchecked.
		post("api/System/announcementlist", rp, new EntityHandlers.PageHandler(listener, NEWS, failText()), listener);
	}

	/** One announcement (News) with its content. */
	public void getannouncementdetails(long id, DrabenoManager_I.OnAsynGetOneListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		// The detail reply's data object goes through the same NEWS parser, so id is required here
		// too.
		post("api/System/announcementdetail", rp, new EntityHandlers.OneHandler(listener, NEWS, failText()), listener);
	}
}
