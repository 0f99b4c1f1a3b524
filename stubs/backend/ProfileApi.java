// Stand-in for the app's backend HTTP API: the signed-in user's paths beyond sign-in (location
// and regions, business application, trade counts, government settings, friends, reply sessions,
// government consultations, device binding, uploads).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The api/user/* paths other than checkstatus, getuserinfo and avatar (UserApi). Every path needs
 * the caller's oauth_token except bindpushmac, which takes it when sent.
 *
 * Tables:
 * - "region" {code, name, level (1 province, 2 city, 3 district, 4 street), parent (code), open}:
 *   made on first mention by a location; open = 1 when that government has opened the
 *   government shout service (set by whoever runs the server, e.g. a test).
 * - "bill" {from_uid (who issued it, collects), uid (who pays), tradetype, tradecode, money, …}:
 *   written by the shout paths; counted here.
 * - "friend_mark" (FriendApi) {uid, fid, notes, isstar, isblacklist}: uid's marks on its friend fid.
 * - "reply_session" {hyhid, uid (who replies), from_uid (who shouted), state (1 open), ctime}.
 * - "gov_statistics" {uid, to_uid, keywords, ctime}: consultations of a government account.
 * - "device" {code, phone_imei, phone_mac, uid, ctime}: the phone bound to a pushmac code.
 * - "upload" {uid, name, url, ctime}; "auth_application" {uid, state (0 waiting), ctime}.
 * User rows gain: long, lat, provinces_name, urban_name, county_name, streets_name, the four region
 * codes, gov_open (1 open, 2 closed) and is_service (1 = the customer service account).
 */
final class ProfileApi {

	static final String REGIONS = "region";
	static final String BILLS = "bill";
	static final String REPLY_SESSIONS = "reply_session";
	static final String GOV_STATISTICS = "gov_statistics";
	static final String DEVICES = "device";
	static final String UPLOADS = "upload";
	static final String AUTH_APPLICATIONS = "auth_application";

	private static final String[] REGION_CODES = { "province_code", "city_code", "district_code", "street_code" };
	/** Text fields of the business form (submitauth, submitinfo) kept on the user as sent. */
	private static final String[] COMPANY_FIELDS = { "company_name", "company_address", "company_tel",
			"company_shopname", "IDnumber", "servicerange", "servicerange_name", "businesstime", "touchname",
			"account_name", "account_number", "account_bankname", "bizkeywords", "keywords" };
	/** File fields of the business form; a file sent is kept and its URL stored under the name. */
	private static final String[] COMPANY_FILES = { "company_license", "company_certificate", "company_userphoto",
			"company_placeshowone", "company_placeshowtwo", "company_placeshowthree" };

	private final Store store;
	private final Store.Table users;
	private final Store.Table regions;

	private ProfileApi(BackendServer server) {
		this.store = server.store();
		this.users = store.table(UserApi.TABLE);
		this.regions = store.table(REGIONS);
	}

	static void register(BackendServer server) {
		ProfileApi api = new ProfileApi(server);
		server.route("api/user/updatelocation", api::updateLocation);
		server.route("api/user/getshoutgov", api::getShoutGov);
		server.route("api/user/applyauth", api::applyAuth);
		server.route("api/user/submitauth", api::submitAuth);
		server.route("api/user/submitinfo", api::submitInfo);
		server.route("api/user/upload", api::upload);
		server.route("api/user/getbill", api::getBill);
		server.route("api/user/gethyhvalue", api::getHyhValue);
		server.route("api/user/setgovopen", api::setGovOpen);
		server.route("api/user/opengovlist", api::openGovList);
		server.route("api/user/getfriend", api::getFriend);
		server.route("api/user/getreplystatus", api::getReplyStatus);
		server.route("api/user/startreply", api::startReply);
		server.route("api/user/getfriendinfo", api::getFriendInfo);
		server.route("api/user/getcustomerservice", api::getCustomerService);
		server.route("api/user/govstatistics", api::govStatistics);
		server.route("api/user/bindpushmac", api::bindPushMac);
	}

	/**
	 * lng, lat, province, city, district, streetName: keeps the caller's position and region;
	 * data = {province_code, city_code, district_code, street_code, isOpenShoutGovernment}.
	 */
	private Reply updateLocation(Request req) {
		Map<String, Object> user = req.user();
		String lng = req.require("lng");
		String lat = req.require("lat");
		try {
			Double.parseDouble(lng);
			Double.parseDouble(lat);
		} catch (NumberFormatException e) {
			throw new Reply.Fail("位置格式错误");
		}
		String[] names = { req.param("province"), req.param("city"), req.param("district"), req.param("streetName") };
		long[] codes = regionCodes(names);
		user.put("long", lng);
		user.put("lat", lat);
		user.put("provinces_name", names[0]);
		user.put("urban_name", names[1]);
		user.put("county_name", names[2]);
		user.put("streets_name", names[3]);
		for (int i = 0; i < codes.length; i++)
			user.put(REGION_CODES[i], codes[i]);
		return Reply.ok("位置已更新", government(codes));
	}

	/**
	 * province, city, district, streetName (each optional; absent ones are the caller's kept
	 * region): the region's codes and whether its government shout service is open; nothing kept.
	 */
	private Reply getShoutGov(Request req) {
		Map<String, Object> user = req.user();
		String[] keys = { "province", "city", "district", "streetName" };
		String[] kept = { "provinces_name", "urban_name", "county_name", "streets_name" };
		String[] names = new String[4];
		boolean given = false;
		for (int i = 0; i < 4; i++)
			given |= !req.param(keys[i]).isEmpty();
		for (int i = 0; i < 4; i++)
			names[i] = given ? req.param(keys[i]) : text(user.get(kept[i]));
		if (names[0].isEmpty() && names[1].isEmpty())
			throw new Reply.Fail("未获取到您的位置");
		return Reply.ok("获取成功", government(regionCodes(names)));
	}

	/** The caller applies to be certified; needs the business form sent first. */
	private Reply applyAuth(Request req) {
		Map<String, Object> user = req.user();
		if (intValue(user.get("isbusiness")) <= 0)
			throw new Reply.Fail("请先提交商家资料");
		long uid = (Long) user.get("id");
		for (Map<String, Object> row : store.table(AUTH_APPLICATIONS).all()) {
			if (longValue(row.get("uid")) == uid && intValue(row.get("state")) == 0)
				throw new Reply.Fail("您的认证申请正在审核中");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("state", 0);
		row.put("ctime", now());
		store.table(AUTH_APPLICATIONS).insert(row);
		return Reply.ok("申请已提交", null);
	}

	/** The business form (auth_type, company fields and files): kept on the caller, to be reviewed. */
	private Reply submitAuth(Request req) {
		Map<String, Object> user = req.user();
		companyForm(req, user);
		user.put("isbusiness", 1);
		return Reply.ok("提交成功,等待审核", null);
	}

	/** The business form as the background service resends it: kept on the caller, to be reviewed. */
	private Reply submitInfo(Request req) {
		Map<String, Object> user = req.user();
		companyForm(req, user);
		return Reply.ok("资料已提交,等待审核", null);
	}

	private void companyForm(Request req, Map<String, Object> user) {
		for (String f : COMPANY_FIELDS) {
			if (req.params.containsKey(f))
				user.put(f, req.param(f));
		}
		if (req.params.containsKey("company_name") && text(user.get("company_shopname")).isEmpty())
			user.put("company_shopname", req.param("company_name"));
		for (String f : COMPANY_FILES) {
			Request.Upload file = req.file(f);
			if (file != null && file.bytes.length > 0)
				user.put(f, req.saveFile(file));
			else if (req.params.containsKey(f) && !req.param(f).isEmpty())
				user.put(f, req.param(f));
		}
		if (!req.param("company_typeid").isEmpty())
			user.put("companyTypeId", req.intParam("company_typeid", 0));
		if (!req.param("isdelivery").isEmpty())
			user.put("isdelivery", req.intParam("isdelivery", 0));
		user.put("auth_type", req.intParam("auth_type", 0));
		user.put("state", 0);
		user.put("companystate", 0);
	}

	/** file (any file fields): kept for the caller; data = their URLs. */
	private Reply upload(Request req) {
		Map<String, Object> user = req.user();
		List<String> urls = new ArrayList<>();
		for (Map.Entry<String, Request.Upload> e : req.files.entrySet()) {
			if (e.getValue().bytes.length == 0)
				continue;
			String url = req.saveFile(e.getValue());
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("uid", user.get("id"));
			row.put("name", e.getKey());
			row.put("url", url);
			row.put("ctime", now());
			store.table(UPLOADS).insert(row);
			urls.add(url);
		}
		if (urls.isEmpty())
			throw new Reply.Fail("请选择文件");
		return Reply.ok("上传成功", urls);
	}

	/**
	 * data = {alltradenumber, collecttradenumber, servicetradenumber}: the caller's bills, those it
	 * issued (collects) and those it pays.
	 */
	private Reply getBill(Request req) {
		long uid = (Long) req.user().get("id");
		int all = 0;
		int collect = 0;
		int service = 0;
		for (Map<String, Object> row : store.table(BILLS).all()) {
			boolean issued = longValue(row.get("from_uid")) == uid;
			boolean pays = longValue(row.get("uid")) == uid;
			if (issued)
				collect++;
			if (pays)
				service++;
			if (issued || pays)
				all++;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("alltradenumber", all);
		data.put("collecttradenumber", collect);
		data.put("servicetradenumber", service);
		return Reply.ok("获取成功", data);
	}

	/** data = the caller's hyh_value. */
	private Reply getHyhValue(Request req) {
		return Reply.ok("获取成功", longValue(req.user().get("hyh_value")));
	}

	/** status (1 open, 2 closed): the caller's government shout setting; data = {status}. */
	private Reply setGovOpen(Request req) {
		Map<String, Object> user = req.user();
		int status = req.intParam("status", 0);
		if (status != 1 && status != 2)
			throw new Reply.Fail("参数错误");
		user.put("gov_open", status);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("status", status);
		return Reply.ok(status == 1 ? "已开启" : "已关闭", data);
	}

	/** data = [{id, name}]: the governments over the caller's kept region whose service is open. */
	private Reply openGovList(Request req) {
		Map<String, Object> user = req.user();
		List<Map<String, Object>> list = new ArrayList<>();
		for (String key : REGION_CODES) {
			Map<String, Object> region = regions.find("code", longValue(user.get(key)));
			if (region != null && intValue(region.get("open")) == 1) {
				Map<String, Object> gov = new LinkedHashMap<>();
				gov.put("id", region.get("code"));
				gov.put("name", region.get("name"));
				list.add(gov);
			}
		}
		return Reply.ok("获取成功", list);
	}

	/** uid: that user as the caller's friend (notes, isfriend). */
	private Reply getFriend(Request req) {
		Map<String, Object> me = req.user();
		return Reply.ok("获取成功", friendView(me, user(req.longParam("uid", 0))));
	}

	/** fid: that user as the caller's friend. */
	private Reply getFriendInfo(Request req) {
		Map<String, Object> me = req.user();
		return Reply.ok("获取成功", friendView(me, user(req.longParam("fid", 0))));
	}

	/**
	 * hyhid, from_uid: the shout's sender as the caller's friend, with hasactivitysession = the
	 * number of open reply sessions between them on other shouts.
	 */
	private Reply getReplyStatus(Request req) {
		Map<String, Object> me = req.user();
		long hyhid = req.longParam("hyhid", 0);
		Map<String, Object> sender = user(req.longParam("from_uid", 0));
		Map<String, Object> friend = friendView(me, sender);
		friend.put("hasactivitysession", otherSessions((Long) me.get("id"), (Long) sender.get("id"), hyhid));
		return Reply.ok("获取成功", friend);
	}

	/**
	 * uid (the caller), from_uid, hyhid: opens the caller's reply session with the shout's sender;
	 * refused while another session between them is open.
	 */
	private Reply startReply(Request req) {
		Map<String, Object> me = req.user();
		long uid = (Long) me.get("id");
		if (req.longParam("uid", uid) != uid)
			throw new Reply.Fail("用户不匹配");
		long hyhid = req.longParam("hyhid", 0);
		if (hyhid <= 0)
			throw new Reply.Fail("缺少参数hyhid");
		long fromUid = (Long) user(req.longParam("from_uid", 0)).get("id");
		if (fromUid == uid)
			throw new Reply.Fail("不能回复自己的喊一喊");
		Store.Table sessions = store.table(REPLY_SESSIONS);
		for (Map<String, Object> row : sessions.all()) {
			if (longValue(row.get("hyhid")) == hyhid && longValue(row.get("uid")) == uid
					&& longValue(row.get("from_uid")) == fromUid && intValue(row.get("state")) == 1)
				return Reply.ok("会话已开始", null);
		}
		if (otherSessions(uid, fromUid, hyhid) > 0)
			throw new Reply.Fail("您和该用户有其他会话未结束");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("hyhid", hyhid);
		row.put("uid", uid);
		row.put("from_uid", fromUid);
		row.put("state", 1);
		row.put("ctime", now());
		sessions.insert(row);
		return Reply.ok("会话已开始", null);
	}

	/** The customer service account (is_service = 1) as the caller's friend. */
	private Reply getCustomerService(Request req) {
		Map<String, Object> me = req.user();
		for (Map<String, Object> row : users.all()) {
			if (intValue(row.get("is_service")) == 1)
				return Reply.ok("获取成功", friendView(me, row));
		}
		throw new Reply.Fail("暂无客服");
	}

	/**
	 * keywords, to_uid (a government account): records the caller's consultation; data = {gs_id,
	 * flag (0 new, 1 the same consultation again, 2 the government has closed its service),
	 * finfo (the government as the caller's friend)}.
	 */
	private Reply govStatistics(Request req) {
		Map<String, Object> me = req.user();
		String keywords = req.require("keywords");
		Map<String, Object> gov = user(req.longParam("to_uid", 0));
		long uid = (Long) me.get("id");
		long toUid = (Long) gov.get("id");
		Map<String, Object> record = null;
		for (Map<String, Object> row : store.table(GOV_STATISTICS).all()) {
			if (longValue(row.get("uid")) == uid && longValue(row.get("to_uid")) == toUid
					&& keywords.equals(row.get("keywords")))
				record = row;
		}
		int flag;
		if (intValue(gov.get("gov_open")) == 2) {
			flag = 2;
		} else {
			flag = record == null ? 0 : 1;
		}
		if (record == null) {
			record = new LinkedHashMap<>();
			record.put("uid", uid);
			record.put("to_uid", toUid);
			record.put("keywords", keywords);
			record.put("ctime", now());
			store.table(GOV_STATISTICS).insert(record);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("gs_id", record.get("id"));
		data.put("flag", flag);
		data.put("finfo", friendView(me, gov));
		return Reply.ok("获取成功", data);
	}

	/**
	 * code (from the pushmac page), phone_imei, phone_mac: binds the phone to the code (and to the
	 * caller when its token comes along); a later binding of the same code replaces it.
	 */
	private Reply bindPushMac(Request req) {
		String code = req.require("code");
		Store.Token token = req.token();
		Store.Table devices = store.table(DEVICES);
		Map<String, Object> row = devices.find("code", code);
		if (row == null) {
			row = new LinkedHashMap<>();
			row.put("code", code);
			devices.insert(row);
		}
		row.put("phone_imei", req.param("phone_imei"));
		row.put("phone_mac", req.param("phone_mac"));
		row.put("uid", token != null ? token.uid : 0L);
		row.put("ctime", now());
		return Reply.ok("绑定成功", null);
	}

	private Map<String, Object> user(long id) {
		Map<String, Object> user = users.get(id);
		if (user == null)
			throw new Reply.Fail("用户不存在");
		return user;
	}

	/**
	 * other's public fields, id = its user id (its IM identifier), with me's notes on it; isfriend
	 * 1 when me keeps marks on it (marks are kept for friends only).
	 */
	private Map<String, Object> friendView(Map<String, Object> me, Map<String, Object> other) {
		Map<String, Object> v = UserApi.view(other);
		long uid = (Long) me.get("id");
		long fid = (Long) other.get("id");
		Map<String, Object> link = null;
		for (Map<String, Object> row : store.table(FriendApi.MARKS).all()) {
			if (longValue(row.get("uid")) == uid && longValue(row.get("fid")) == fid)
				link = row;
		}
		v.put("fid", fid);
		v.put("notes", link == null ? "" : text(link.get("notes")));
		v.put("isfriend", link == null ? 0 : 1);
		v.put("hasactivitysession", 0);
		return v;
	}

	private int otherSessions(long uid, long otherUid, long hyhid) {
		int n = 0;
		for (Map<String, Object> row : store.table(REPLY_SESSIONS).all()) {
			long a = longValue(row.get("uid"));
			long b = longValue(row.get("from_uid"));
			boolean pair = (a == uid && b == otherUid) || (a == otherUid && b == uid);
			if (pair && intValue(row.get("state")) == 1 && longValue(row.get("hyhid")) != hyhid)
				n++;
		}
		return n;
	}

	/** The codes of province, city, district and street (0 where the name is empty). */
	private long[] regionCodes(String[] names) {
		long[] codes = new long[4];
		long parent = 0;
		for (int i = 0; i < 4; i++) {
			if (names[i] == null || names[i].isEmpty())
				break;
			codes[i] = region(i + 1, parent, names[i]);
			parent = codes[i];
		}
		return codes;
	}

	/** The code of the named region under parent, made on first mention. */
	private long region(int level, long parent, String name) {
		synchronized (regions) {
			for (Map<String, Object> row : regions.all()) {
				if (intValue(row.get("level")) == level && longValue(row.get("parent")) == parent
						&& Objects.equals(name, row.get("name")))
					return longValue(row.get("code"));
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("name", name);
			row.put("level", level);
			row.put("parent", parent);
			row.put("open", 0);
			regions.insert(row);
			row.put("code", row.get("id"));
			return (Long) row.get("id");
		}
	}

	private Map<String, Object> government(long[] codes) {
		Map<String, Object> data = new LinkedHashMap<>();
		int open = 0;
		for (int i = 0; i < codes.length; i++) {
			data.put(REGION_CODES[i], codes[i]);
			Map<String, Object> region = codes[i] > 0 ? regions.get(codes[i]) : null;
			if (region != null && intValue(region.get("open")) == 1)
				open = 1;
		}
		data.put("isOpenShoutGovernment", open);
		return data;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String text(Object v) {
		return v == null ? "" : String.valueOf(v);
	}

	private static long longValue(Object v) {
		if (v instanceof Number)
			return ((Number) v).longValue();
		try {
			return v == null ? 0 : Long.parseLong(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intValue(Object v) {
		return (int) longValue(v);
	}
}
