// Stand-in for the app's backend HTTP API: the system paths (version check, ads, configuration,
// company types, feedback, ratings, government notices, announcements, uploads, goods lookup).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * System paths. Releases are rows of table "release" {version, url, enforce, ctime}, added with
 * BackendServer.publishRelease; the newest row is the current release. Ads ("adv": Adv keys plus
 * gov, province, city, district, street), configuration ("configuration"), company types
 * ("companytype"), government notices ("gov_notice": GovNoticeDetail keys) and announcements
 * ("announcement": News keys) are added on the admin side (BackendServer.addAdv ...). Feedback,
 * ratings and uploads are kept as the app sends them; uploads are served back under files/KEY.
 */
final class SystemApi {

	static final String RELEASES = "release";

	static final String ADVS = "adv";
	static final String CONFIGURATION = "configuration";
	static final String COMPANY_TYPES = "companytype";
	static final String FEEDBACK = "feedback";
	static final String RATINGS = "statistics_comment";
	static final String GOV_NOTICES = "gov_notice";
	static final String ANNOUNCEMENTS = "announcement";
	static final String UPLOADS = "upload";

	private final Store.Table releases;
	private final Store store;

	private SystemApi(BackendServer server) {
		this.releases = server.store().table(RELEASES);
		this.store = server.store();
	}

	static void register(BackendServer server) {
		SystemApi api = new SystemApi(server);
		server.route("api/System/checkVersion", api::checkVersion);
		server.route("api/System/advlist", req -> api.advList(req, false));
		server.route("api/System/govadvlist", req -> api.advList(req, true));
		server.route("api/System/configuration", api::configuration);
		server.route("api/System/companytypelist", api::companyTypes);
		server.route("api/System/feedback", api::feedback);
		server.route("api/System/commentstatistics", api::commentStatistics);
		server.route("api/System/govnoticelist", api::govNoticeList);
		server.route("api/System/govnoticedetail", api::govNoticeDetail);
		server.route("api/System/announcementlist", api::announcementList);
		server.route("api/System/announcementdetail", api::announcementDetail);
		server.route("api/Common/fileclear", api::fileclear);
		server.route("api/Common/uploadimage", api::uploadImage);
		server.route("api/Common/delfile", api::delFile);
		server.route("api/shop/goods_detail", api::goodsDetail);
	}

	/**
	 * version (the client's version name): data = the download URL of a newer release, or "" when
	 * the client is up to date; top-level "enforce" (1 = the update is required) and "version".
	 */
	private Reply checkVersion(Request req) {
		String version = req.require("version");
		List<Map<String, Object>> all = releases.all();
		Map<String, Object> latest = all.isEmpty() ? null : all.get(all.size() - 1);
		if (latest == null || compare((String) latest.get("version"), version) <= 0)
			return Reply.ok("已是最新版本", "").with("enforce", 0).with("version", version);
		return Reply.ok("发现新版本" + latest.get("version"), latest.get("url"))
				.with("enforce", latest.get("enforce")).with("version", latest.get("version"));
	}

	// ---- admin side (BackendServer) ----

	/** An ad for a client type (0 home, 2 shopping); gov ads answer govadvlist; "" area = everywhere. */
	static Map<String, Object> addAdv(Store store, int clientType, boolean gov, String litpic, String url,
			String province, String city, String district, String street) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("ad_litpic", litpic);
		row.put("url", url);
		row.put("client_type", clientType);
		row.put("gov", gov ? 1 : 0);
		row.put("province", province);
		row.put("city", city);
		row.put("district", district);
		row.put("street", street);
		return store.table(ADVS).insert(row);
	}

	static Map<String, Object> addConfiguration(Store store, int systemId, String name, String value,
			String variable, String descript) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("system_id", systemId);
		row.put("name", name);
		row.put("value", value);
		row.put("variable", variable);
		row.put("descript", descript);
		row.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
		return store.table(CONFIGURATION).insert(row);
	}

	static Map<String, Object> addCompanyType(Store store, long pid, String typename) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("pid", pid);
		row.put("typename", typename);
		return store.table(COMPANY_TYPES).insert(row);
	}

	/** An announcement for everyone, or (userids "1,2") for those users only. */
	static Map<String, Object> addAnnouncement(Store store, String title, String content, String userids) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("title", title);
		row.put("content", content);
		row.put("userids", userids == null ? "" : userids);
		row.put("ctime", System.currentTimeMillis() / 1000);
		return store.table(ANNOUNCEMENTS).insert(row);
	}

	/** A notice of a government user (uid), for the users within range metres of lat/lng. */
	static Map<String, Object> addGovNotice(Store store, long uid, String department, String title, String content,
			double lat, double lng, long range) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("gn_uid", uid);
		row.put("department", department);
		row.put("gn_title", title);
		row.put("gn_content", content);
		row.put("gn_lat", lat);
		row.put("gn_long", lng);
		row.put("gn_range", range);
		row.put("gn_area_id", 0);
		row.put("gn_ctime", System.currentTimeMillis() / 1000);
		store.table(GOV_NOTICES).insert(row);
		row.put("gn_id", row.get("id"));
		return row;
	}

	// ---- ads, configuration, company types ----

	private static boolean area(Object rowValue, String asked) {
		String v = rowValue == null ? "" : rowValue.toString();
		return v.isEmpty() || v.equals(asked);
	}

	/**
	 * page, pageSize, province, city, district, street, client_type (width, height, long, lat
	 * unused): data = {datas: the ads of that client type for the area, thisPage, countPage}.
	 */
	private Reply advList(Request req, boolean gov) {
		int clientType = req.intParam("client_type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(ADVS).all()) {
			if (ShoutApi.number(row.get("client_type")) != clientType || (ShoutApi.number(row.get("gov")) == 1) != gov)
				continue;
			if (area(row.get("province"), req.param("province")) && area(row.get("city"), req.param("city"))
					&& area(row.get("district"), req.param("district")) && area(row.get("street"), req.param("street")))
				rows.add(row);
		}
		return Reply.ok("获取成功", ShoutApi.paged(rows, req.intParam("page", 1), req.intParam("pageSize", 20)));
	}

	/** data = every configuration entry. */
	private Reply configuration(Request req) {
		return Reply.ok("获取成功", store.table(CONFIGURATION).all());
	}

	/** data = every company type. */
	private Reply companyTypes(Request req) {
		return Reply.ok("获取成功", store.table(COMPANY_TYPES).all());
	}

	// ---- feedback, ratings ----

	/** oauth_token, content: keeps the feedback. */
	private Reply feedback(Request req) {
		Map<String, Object> me = req.user();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", me.get("id"));
		row.put("content", req.require("content"));
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(FEEDBACK).insert(row);
		return Reply.ok("提交成功,感谢您的反馈", null);
	}

	/** oauth_token, gs_id, score (1-5), comment: one rating per user and consultation. */
	private Reply commentStatistics(Request req) {
		Map<String, Object> me = req.user();
		long gsId = req.longParam("gs_id", 0);
		if (gsId <= 0)
			throw new Reply.Fail("缺少参数gs_id");
		int score = req.intParam("score", 0);
		if (score < 1 || score > 5)
			throw new Reply.Fail("请选择评分");
		for (Map<String, Object> row : store.table(RATINGS).all()) {
			if (ShoutApi.number(row.get("gs_id")) == gsId && row.get("uid").equals(me.get("id")))
				throw new Reply.Fail("您已评价过");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("gs_id", gsId);
		row.put("uid", me.get("id"));
		row.put("score", score);
		row.put("comment", req.param("comment"));
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(RATINGS).insert(row);
		return Reply.ok("评价成功", null);
	}

	// ---- government notices, announcements ----

	/**
	 * oauth_token, page, pageSize, long, lat: data = {datas: the notices whose range covers the
	 * position, nearest first (GovNotice keys, m = metres), thisPage, countPage}.
	 */
	private Reply govNoticeList(Request req) {
		req.user();
		double lng = Double.parseDouble(req.require("long"));
		double lat = Double.parseDouble(req.require("lat"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(GOV_NOTICES).all()) {
			double m = ShoutApi.metres(lat, lng, ((Number) row.get("gn_lat")).doubleValue(),
					((Number) row.get("gn_long")).doubleValue());
			if (m > ShoutApi.number(row.get("gn_range")))
				continue;
			Map<String, Object> poster = store.table(UserApi.TABLE).get(ShoutApi.number(row.get("gn_uid")));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", row.get("id"));
			item.put("gn_id", row.get("gn_id"));
			item.put("gn_ctime", row.get("gn_ctime"));
			item.put("gn_title", row.get("gn_title"));
			item.put("department", row.get("department"));
			item.put("latitude", row.get("gn_lat"));
			item.put("longitude", row.get("gn_long"));
			item.put("username", poster == null ? "" : poster.get("username"));
			item.put("m", Math.round(m));
			rows.add(item);
		}
		rows.sort(Comparator.comparingLong(r -> ShoutApi.number(r.get("m"))));
		return Reply.ok("获取成功", ShoutApi.paged(rows, req.intParam("page", 1), req.intParam("pageSize", 20)));
	}

	/** oauth_token, gn_id: data = the notice with its content. */
	private Reply govNoticeDetail(Request req) {
		req.user();
		Map<String, Object> row = store.table(GOV_NOTICES).get(req.longParam("gn_id", 0));
		if (row == null)
			throw new Reply.Fail("该公告不存在");
		return Reply.ok("获取成功", row);
	}

	private static boolean addressed(Map<String, Object> row, Store.Token token) {
		String userids = String.valueOf(row.getOrDefault("userids", ""));
		return userids.isEmpty() || (token != null && Arrays.asList(userids.split(",")).contains(String.valueOf(token.uid)));
	}

	/** page, pageSize: data = {datas: the announcements for the caller, newest first, thisPage, countPage}. */
	private Reply announcementList(Request req) {
		Store.Token token = req.token();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(ANNOUNCEMENTS).all()) {
			if (addressed(row, token))
				rows.add(0, row);
		}
		return Reply.ok("获取成功", ShoutApi.paged(rows, req.intParam("page", 1), req.intParam("pageSize", 20)));
	}

	/** id: data = the announcement. */
	private Reply announcementDetail(Request req) {
		Map<String, Object> row = store.table(ANNOUNCEMENTS).get(req.longParam("id", 0));
		if (row == null || !addressed(row, req.token()))
			throw new Reply.Fail("该公告不存在");
		return Reply.ok("获取成功", row);
	}

	// ---- uploads, goods ----

	/** Keeps the upload of the caller under its custompath; returns its row {key, url, uid, custompath}. */
	private Map<String, Object> keep(Request req, String field) {
		Map<String, Object> me = req.user();
		Request.Upload upload = req.file(field);
		if (upload == null || upload.bytes.length == 0)
			throw new Reply.Fail("请选择图片");
		String url = req.saveFile(upload);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("key", url.substring(url.lastIndexOf("/files/") + "/files/".length()));
		row.put("url", url);
		row.put("uid", me.get("id"));
		row.put("custompath", req.param("custompath"));
		return store.table(UPLOADS).insert(row);
	}

	/** oauth_token, custompath, litpic (file): data = {litpic: its URL}. */
	private Reply fileclear(Request req) {
		Map<String, Object> row = keep(req, "litpic");
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("litpic", row.get("url"));
		return Reply.ok("上传成功", data);
	}

	/** oauth_token, custompath, uid, image (file): data = {image: its URL, field: its key}. */
	private Reply uploadImage(Request req) {
		Map<String, Object> row = keep(req, "image");
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("image", row.get("url"));
		data.put("field", row.get("key"));
		return Reply.ok("上传成功", data);
	}

	/**
	 * oauth_token, url (the rich text editor sends it as "type"): deletes a file the caller
	 * uploaded; it is no longer served.
	 */
	private Reply delFile(Request req) {
		Map<String, Object> me = req.user();
		String url = req.param("url").isEmpty() ? req.require("type") : req.param("url");
		Map<String, Object> row = store.table(UPLOADS).find("url", url);
		if (row == null || !row.get("uid").equals(me.get("id")))
			throw new Reply.Fail("文件不存在");
		store.removeFile((String) row.get("key"));
		store.table(UPLOADS).remove((Long) row.get("id"));
		// The caller's goods stop listing the file that is gone.
		for (Map<String, Object> goods : store.table(ShoutApi.GOODS).all()) {
			if (goods.get("uid").equals(me.get("id")) && goods.get("images") instanceof List)
				((List<?>) goods.get("images")).remove(row.get("key"));
		}
		return Reply.ok("删除成功", null);
	}

	/**
	 * id: data = {goods_id, name, desc, price, goods_thumb, goods_url} of that row of table
	 * "goods" (kept by the shop paths: name, content, price or list_price, images).
	 */
	private Reply goodsDetail(Request req) {
		Map<String, Object> goods = store.table(ShoutApi.GOODS).get(req.longParam("id", 0));
		if (goods == null)
			throw new Reply.Fail("查询失败");
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("goods_id", goods.get("id"));
		data.put("name", goods.getOrDefault("name", ""));
		data.put("desc", goods.getOrDefault("desc", goods.getOrDefault("content", "")));
		data.put("price", String.valueOf(goods.getOrDefault("price", goods.getOrDefault("list_price", "0"))));
		data.put("goods_thumb", goods.getOrDefault("goods_thumb", ""));
		data.put("goods_url", goods.getOrDefault("goods_url", ""));
		return Reply.ok("获取成功", data);
	}

	/** Compares dotted version names part by part as numbers, e.g. "1.10" > "1.9". */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0;
			long q = i < y.length ? number(y[i]) : 0;
			if (p != q)
				return Long.compare(p, q);
		}
		return 0;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
