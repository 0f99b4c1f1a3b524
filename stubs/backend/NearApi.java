// Stand-in for the app's backend HTTP API: the nearby paths (publish ranges, posts, partners, activities).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearby paths. Publish ranges (table "pub_range" {range, rangetitle, description, sort, far}),
 * partners (table "partner" {title, url, logo, ctime}) and activities (table "activity") are added
 * by the admin-side methods below; posts (table "near_msg") are published through the app, and
 * activity sign-ups (table "activity_join") are made and cancelled through it.
 */
public final class NearApi {

	static final String RANGES = "pub_range";
	static final String POSTS = "near_msg";
	static final String PARTNERS = "partner";
	static final String ACTIVITIES = "activity";
	static final String JOINS = "activity_join";
	static final String REPORTS = "near_report";
	static final String COMMENTS = "near_comment";

	private final Store store;

	private NearApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		NearApi api = new NearApi(server);
		server.route("api/Nearby/getPubRanges", api::getPubRanges);
		server.route("api/Nearby/getFarRanges", api::getFarRanges);
		server.route("api/Nearby/publish", api::publish);
		server.route("api/Nearby/getNearDetail", api::getNearDetail);
		server.route("api/Nearby/getNearList", api::getNearList);
		server.route("api/Nearby/getPartners", api::getPartners);
		server.route("api/Activity/getActivityList", api::getActivityList);
		server.route("api/Activity/getActivityDetail", api::getActivityDetail);
		server.route("api/Activity/getActivityJoiners", api::getActivityJoiners);
		server.route("api/Activity/joinActivity", api::joinActivity);
		server.route("api/Activity/getcancelsigh", api::cancelJoin);
		server.route("api/Nearby/reportNearBy", api::report);
		server.route("api/Nearby/commentNearBy", api::comment);
	}

	// ---- admin side (tests, start command) ----

	/**
	 * Adds a range: range in metres, its title and description, its place in the list (sort,
	 * ascending); far ranges are the ones bought by price. Returns its id.
	 */
	public static long addPubRange(BackendServer server, long range, String rangetitle, String description,
			int sort, boolean far) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("range", range);
		row.put("rangetitle", rangetitle);
		row.put("description", description);
		row.put("sort", sort);
		row.put("far", far ? 1 : 0);
		return (Long) server.store().table(RANGES).insert(row).get("id");
	}

	/** Adds a partner shown in the partner list. Returns its id. */
	public static long addPartner(BackendServer server, String title, String url, String logo) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("title", title);
		row.put("url", url);
		row.put("logo", logo);
		row.put("ctime", System.currentTimeMillis() / 1000);
		return (Long) server.store().table(PARTNERS).insert(row).get("id");
	}

	/**
	 * Adds an activity organised by user uid: times in epoch seconds, num = places. Returns its
	 * id.
	 */
	public static long addActivity(BackendServer server, long uid, String title, String pic, String content,
			long startTime, long endTime, String address, double latitude, double longitude, int num) {
		if (server.store().table(UserApi.TABLE).get(uid) == null)
			throw new IllegalArgumentException("no user " + uid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("title", title);
		row.put("pic", pic);
		row.put("content", content);
		row.put("start_time", startTime);
		row.put("end_time", endTime);
		row.put("address", address);
		row.put("location", address);
		row.put("latitude", latitude);
		row.put("longitude", longitude);
		row.put("num", num);
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		row.put("create_time", now);
		row.put("update_time", now);
		return (Long) server.store().table(ACTIVITIES).insert(row).get("id");
	}

	/** Adds a post by user uid (content and one picture address, may be empty). Returns its id. */
	public static long addPost(BackendServer server, long uid, String content, String attachment) {
		Map<String, Object> user = server.store().table(UserApi.TABLE).get(uid);
		if (user == null)
			throw new IllegalArgumentException("no user " + uid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("nickname", user.get("nickname"));
		row.put("head", user.get("head"));
		row.put("content", content);
		row.put("attachment", attachment);
		row.put("share_pageinfo", "");
		row.put("address", "");
		row.put("ctime", System.currentTimeMillis() / 1000);
		return (Long) server.store().table(POSTS).insert(row).get("id");
	}

	/** Adds user uid's comment on post nid, replying to user toUid. Returns its id. */
	public static long addComment(BackendServer server, long nid, long uid, long toUid, String content) {
		Map<String, Object> user = server.store().table(UserApi.TABLE).get(uid);
		if (user == null || server.store().table(POSTS).get(nid) == null)
			throw new IllegalArgumentException("no user " + uid + " or post " + nid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("nid", nid);
		row.put("uid", uid);
		row.put("nickname", user.get("nickname"));
		row.put("head", user.get("head"));
		row.put("to_uid", toUid);
		row.put("content", content);
		row.put("ctime", System.currentTimeMillis() / 1000);
		return (Long) server.store().table(COMMENTS).insert(row).get("id");
	}

	// ---- ranges ----

	private Reply getPubRanges(Request req) {
		req.user();
		return Reply.ok("获取成功", ranges(false));
	}

	private Reply getFarRanges(Request req) {
		req.user();
		return Reply.ok("获取成功", ranges(true));
	}

	private List<Map<String, Object>> ranges(boolean far) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : store.table(RANGES).all()) {
			if (((Integer) row.get("far") == 1) == far)
				list.add(row);
		}
		list.sort(Comparator.comparingInt(r -> (Integer) r.get("sort")));
		return list;
	}

	// ---- posts ----

	/**
	 * attachment, content, long, lat, address, range (one of the publish ranges), share_pageinfo
	 * (JSON text of a shared page). Answers the stored post.
	 */
	private Reply publish(Request req) {
		Map<String, Object> user = req.user();
		String content = req.param("content");
		String share = req.param("share_pageinfo");
		if (content.isEmpty() && share.isEmpty() && req.param("attachment").isEmpty())
			throw new Reply.Fail("请输入内容");
		long range = req.longParam("range", 0);
		boolean known = false;
		for (Map<String, Object> r : ranges(false))
			known |= ((Number) r.get("range")).longValue() == range;
		if (!known)
			throw new Reply.Fail("发布范围无效");
		double lng = number(req.require("long"));
		double lat = number(req.require("lat"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", user.get("id"));
		row.put("nickname", user.get("nickname"));
		row.put("head", user.get("head"));
		row.put("content", content);
		row.put("attachment", req.param("attachment"));
		row.put("share_pageinfo", share);
		row.put("long", lng);
		row.put("lat", lat);
		row.put("address", req.param("address"));
		row.put("range", range);
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(POSTS).insert(row);
		return Reply.ok("发布成功", row);
	}

	/**
	 * long, lat, page, pageSize: the posts whose range (metres) reaches the given position, newest
	 * first.
	 */
	private Reply getNearList(Request req) {
		req.user();
		double lng = number(req.require("long"));
		double lat = number(req.require("lat"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> post : store.table(POSTS).all()) {
			Double m = ShoutApi.distance(lat, lng, post);
			if (m != null && m <= ShoutApi.number(post.get("range")))
				list.add(post);
		}
		java.util.Collections.reverse(list);
		return Reply.ok("获取成功", page(list, req, 15));
	}

	/**
	 * nid, page, pageSize: the post nid followed by its comments, oldest first; each comment
	 * carries the nickname of the user it replies to (to_nickname).
	 */
	private Reply getNearDetail(Request req) {
		req.user();
		Map<String, Object> post = store.table(POSTS).get(req.longParam("nid", 0));
		if (post == null)
			throw new Reply.Fail("该信息已删除");
		List<Map<String, Object>> all = new ArrayList<>();
		all.add(post);
		for (Map<String, Object> c : store.table(COMMENTS).all()) {
			if (!post.get("id").equals(c.get("nid")))
				continue;
			Map<String, Object> row = new LinkedHashMap<>(c);
			Map<String, Object> to = store.table(UserApi.TABLE).get((Long) c.get("to_uid"));
			row.put("to_nickname", to != null ? to.get("nickname") : "");
			all.add(row);
		}
		return Reply.ok("获取成功", page(all, req, 15));
	}

	/** cause, fid, nid, content: keeps the caller's report on a post (table "near_report"). */
	private Reply report(Request req) {
		Map<String, Object> user = req.user();
		String cause = req.require("cause").trim();
		if (cause.length() > 150)
			throw new Reply.Fail("举报原因不能超过150个字");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", user.get("id"));
		row.put("cause", cause);
		row.put("fid", req.longParam("fid", -1));
		row.put("nid", req.longParam("nid", -1));
		row.put("content", req.param("content"));
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(REPORTS).insert(row);
		return Reply.ok("举报成功,我们会尽快处理", null);
	}

	/**
	 * id (the post), to_uid, content: keeps the caller's comment on a post (table "near_comment");
	 * data = the stored comment.
	 */
	private Reply comment(Request req) {
		Map<String, Object> user = req.user();
		Map<String, Object> post = store.table(POSTS).get(req.longParam("id", 0));
		if (post == null)
			throw new Reply.Fail("该信息已删除");
		String content = req.require("content").trim();
		if (content.isEmpty())
			throw new Reply.Fail("请输入评论内容");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("nid", post.get("id"));
		row.put("uid", user.get("id"));
		row.put("nickname", user.get("nickname"));
		row.put("head", user.get("head"));
		row.put("to_uid", req.longParam("to_uid", (Long) post.get("uid")));
		row.put("content", content);
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(COMMENTS).insert(row);
		return Reply.ok("评论成功", row);
	}

	// ---- partners ----

	private Reply getPartners(Request req) {
		req.user();
		List<Map<String, Object>> all = store.table(PARTNERS).all();
		java.util.Collections.reverse(all);
		return Reply.ok("获取成功", page(all, req, 15));
	}

	// ---- activities ----

	/**
	 * page, pageSize, status ("1" organised by the caller, "2" joined by the caller, else both),
	 * type ("in" not ended, "end" ended). Rows carry start_time in milliseconds.
	 */
	private Reply getActivityList(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		String status = req.param("status");
		boolean ended = "end".equals(req.param("type"));
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> list = new ArrayList<>();
		List<Map<String, Object>> all = store.table(ACTIVITIES).all();
		java.util.Collections.reverse(all);
		for (Map<String, Object> a : all) {
			boolean mine = uid == (Long) a.get("uid");
			boolean joined = join(a, uid) != null;
			boolean wanted = "1".equals(status) ? mine : "2".equals(status) ? joined : (mine || joined);
			if (!wanted || ((Long) a.get("end_time") <= now) != ended)
				continue;
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", a.get("id"));
			row.put("pic", a.get("pic"));
			row.put("title", a.get("title"));
			row.put("start_time", String.valueOf((Long) a.get("start_time") * 1000));
			row.put("address", a.get("address"));
			row.put("baomingrenshu", String.valueOf(joiners(a).size()));
			list.add(row);
		}
		return Reply.ok("获取成功", page(list, req, 10));
	}

	/** id: the activity with its organiser, joiner count and avatars, status = caller joined. */
	private Reply getActivityDetail(Request req) {
		Map<String, Object> user = req.user();
		Map<String, Object> a = activity(req.longParam("id", 0));
		Map<String, Object> organiser = store.table(UserApi.TABLE).get((Long) a.get("uid"));
		Map<String, Object> view = new LinkedHashMap<>(a);
		view.put("nickname", organiser != null ? organiser.get("nickname") : "");
		view.put("head", organiser != null ? organiser.get("head") : "");
		List<Map<String, Object>> joiners = joiners(a);
		List<Object> heads = new ArrayList<>();
		for (Map<String, Object> j : joiners) {
			Map<String, Object> u = store.table(UserApi.TABLE).get((Long) j.get("uid"));
			heads.add(u != null ? u.get("head") : "");
		}
		view.put("baomingrenshu", joiners.size());
		view.put("userinfo", heads);
		view.put("status", join(a, (Long) user.get("id")) != null ? 1 : 0);
		view.put("shareurl", req.baseUrl + "activity/" + a.get("id"));
		return Reply.ok("获取成功", view);
	}

	/** activity_id: the people who joined, with what they wrote when joining. */
	private Reply getActivityJoiners(Request req) {
		req.user();
		Map<String, Object> a = activity(req.longParam("activity_id", 0));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> j : joiners(a)) {
			Map<String, Object> u = store.table(UserApi.TABLE).get((Long) j.get("uid"));
			if (u == null)
				continue;
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", u.get("id"));
			row.put("username", u.get("username"));
			row.put("nickname", u.get("nickname"));
			row.put("head", u.get("head"));
			row.put("sex", u.get("sex"));
			row.put("content", j.get("content"));
			row.put("phone", j.get("phone"));
			list.add(row);
		}
		return Reply.ok("获取成功", list);
	}

	/** activity_id, phone, content: signs the caller up while places are left and it has not ended. */
	private Reply joinActivity(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		Map<String, Object> a = activity(req.longParam("activity_id", 0));
		if (uid == (Long) a.get("uid"))
			throw new Reply.Fail("不能报名自己发起的活动");
		if ((Long) a.get("end_time") <= System.currentTimeMillis() / 1000)
			throw new Reply.Fail("活动已结束");
		if (join(a, uid) != null)
			throw new Reply.Fail("您已报名该活动");
		if (joiners(a).size() >= (Integer) a.get("num"))
			throw new Reply.Fail("报名人数已满");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("activity_id", a.get("id"));
		row.put("uid", uid);
		row.put("phone", req.require("phone"));
		row.put("content", req.require("content"));
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(JOINS).insert(row);
		return Reply.ok("报名成功", null);
	}

	/** id (the activity): cancels the caller's sign-up before the activity ends. */
	private Reply cancelJoin(Request req) {
		Map<String, Object> user = req.user();
		Map<String, Object> a = activity(req.longParam("id", 0));
		Map<String, Object> j = join(a, (Long) user.get("id"));
		if (j == null)
			throw new Reply.Fail("您未报名该活动");
		if ((Long) a.get("end_time") <= System.currentTimeMillis() / 1000)
			throw new Reply.Fail("活动已结束，无法取消");
		store.table(JOINS).remove((Long) j.get("id"));
		return Reply.ok("已取消报名", null);
	}

	private Map<String, Object> activity(long id) {
		Map<String, Object> a = store.table(ACTIVITIES).get(id);
		if (a == null)
			throw new Reply.Fail("活动不存在");
		return a;
	}

	private List<Map<String, Object>> joiners(Map<String, Object> a) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> j : store.table(JOINS).all()) {
			if (a.get("id").equals(j.get("activity_id")))
				list.add(j);
		}
		return list;
	}

	private Map<String, Object> join(Map<String, Object> a, long uid) {
		for (Map<String, Object> j : joiners(a)) {
			if ((Long) j.get("uid") == uid)
				return j;
		}
		return null;
	}

	// ---- shared ----

	/** Rows of page "page" (from 1) of size "pageSize" (default def). */
	static <T> List<T> page(List<T> all, Request req, int def) {
		int page = Math.max(1, req.intParam("page", 1));
		int size = req.intParam("pageSize", def);
		if (size <= 0)
			size = def;
		int from = (int) Math.min((long) (page - 1) * size, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Reply.Fail("位置信息错误");
		}
	}
}
