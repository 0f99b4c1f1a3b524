// Stand-in for the app's backend HTTP API: the friend paths (list, card, star, blacklist, delete).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend paths. Who is a friend is known to the IM service, which the app asks first and whose
 * friend ids it sends as "fids"; the server keeps each user's own marks on another user in table
 * "friend_mark" {uid, fid, isstar, isblacklist, notes, ctime}, made on first use and forgotten
 * when the friend is deleted.
 */
public final class FriendApi {

	static final String MARKS = "friend_mark";

	private final Store store;

	private FriendApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		FriendApi api = new FriendApi(server);
		server.route("api/Friend/getFriendList", api::getFriendList);
		server.route("api/Friend/getFriendInfo", api::getFriendInfo);
		server.route("api/Friend/setStar", api::setStar);
		server.route("api/Friend/setBlacklist", api::setBlacklist);
		server.route("api/Friend/delete", api::delete);
		server.route("api/Friend/setNotes", api::setNotes);
	}

	/**
	 * fids (comma-separated user ids from the IM friend list), keyword: one contact per existing
	 * user, kept when keyword is empty or is found in nickname, username or notes.
	 */
	private Reply getFriendList(Request req) {
		long me = (Long) req.user().get("id");
		String keyword = req.param("keyword");
		List<Map<String, Object>> list = new ArrayList<>();
		for (String part : req.param("fids").split(",")) {
			long fid;
			try {
				fid = Long.parseLong(part.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			Map<String, Object> u = store.table(UserApi.TABLE).get(fid);
			if (u == null || fid == me)
				continue;
			Map<String, Object> mark = mark(me, fid, false);
			String notes = mark != null ? String.valueOf(mark.get("notes")) : "";
			if (!keyword.isEmpty() && !(String.valueOf(u.get("nickname")).contains(keyword)
					|| String.valueOf(u.get("username")).contains(keyword) || notes.contains(keyword)))
				continue;
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("id", fid);
			c.put("fid", fid);
			c.put("uid", me);
			c.put("username", u.get("username"));
			c.put("nickname", u.get("nickname"));
			c.put("head", u.get("head"));
			c.put("sex", u.get("sex"));
			c.put("isbusiness", u.get("isbusiness"));
			c.put("auth_type", u.get("auth_type"));
			c.put("notes", notes);
			c.put("isstar", mark != null ? mark.get("isstar") : 0);
			c.put("isblacklist", mark != null ? mark.get("isblacklist") : 0);
			c.put("ctime", u.get("ctime"));
			list.add(c);
		}
		return Reply.ok("获取成功", list);
	}

	/** fid: that user's card with the caller's marks on it (id = fid). */
	private Reply getFriendInfo(Request req) {
		long me = (Long) req.user().get("id");
		long fid = req.longParam("fid", 0);
		Map<String, Object> u = other(me, fid);
		Map<String, Object> mark = mark(me, fid, false);
		Map<String, Object> f = UserApi.view(u);
		f.put("id", fid);
		f.put("fid", fid);
		f.put("uid", me);
		f.put("notes", mark != null ? mark.get("notes") : "");
		f.put("isstar", mark != null ? mark.get("isstar") : 0);
		f.put("isblacklist", mark != null ? mark.get("isblacklist") : 0);
		return Reply.ok("获取成功", f);
	}

	/** fid, isstar (0|1). */
	private Reply setStar(Request req) {
		return setFlag(req, "isstar", req.intParam("isstar", -1), "已标为星标好友", "已取消星标好友");
	}

	/** fid, isblacklist (0|1). */
	private Reply setBlacklist(Request req) {
		return setFlag(req, "isblacklist", req.intParam("isblacklist", -1), "已加入黑名单", "已移出黑名单");
	}

	private Reply setFlag(Request req, String flag, int value, String onMsg, String offMsg) {
		long me = (Long) req.user().get("id");
		long fid = req.longParam("fid", 0);
		other(me, fid);
		if (value != 0 && value != 1)
			throw new Reply.Fail("参数错误");
		Map<String, Object> mark = mark(me, fid, true);
		synchronized (mark) {
			mark.put(flag, value);
		}
		return Reply.ok(value == 1 ? onMsg : offMsg, null);
	}

	/** fid: forgets the caller's marks on that user. */
	private Reply delete(Request req) {
		long me = (Long) req.user().get("id");
		long fid = req.longParam("fid", 0);
		other(me, fid);
		Map<String, Object> mark = mark(me, fid, false);
		if (mark != null)
			store.table(MARKS).remove((Long) mark.get("id"));
		return Reply.ok("删除成功", null);
	}

	/** fid, notes: the caller's remark on that user ("" clears it). */
	private Reply setNotes(Request req) {
		long me = (Long) req.user().get("id");
		long fid = req.longParam("fid", 0);
		other(me, fid);
		Map<String, Object> mark = mark(me, fid, true);
		mark.put("notes", req.param("notes"));
		return Reply.ok("设置成功", null);
	}

	private Map<String, Object> other(long me, long fid) {
		Map<String, Object> u = store.table(UserApi.TABLE).get(fid);
		if (u == null)
			throw new Reply.Fail("用户不存在");
		if (fid == me)
			throw new Reply.Fail("不能对自己操作");
		return u;
	}

	/** The caller's marks on fid; made (all 0) when create is set and there are none. */
	private Map<String, Object> mark(long uid, long fid, boolean create) {
		Store.Table marks = store.table(MARKS);
		synchronized (marks) {
			for (Map<String, Object> m : marks.all()) {
				if ((Long) m.get("uid") == uid && (Long) m.get("fid") == fid)
					return m;
			}
			if (!create)
				return null;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("uid", uid);
			m.put("fid", fid);
			m.put("isstar", 0);
			m.put("isblacklist", 0);
			m.put("notes", "");
			m.put("ctime", System.currentTimeMillis() / 1000);
			return marks.insert(m);
		}
	}
}
