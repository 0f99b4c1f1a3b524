// Stand-in for the app's backend HTTP API: the chat-group paths (a group chat made of friends).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat-group paths. A group is a row of table "chat_group" {ucg_id (the IM group id), ucg_name,
 * ucg_logo, ucg_ctime, ucg_intro, ucg_qrcode, ucg_adminid, ucg_memberids}; its creator is its admin
 * and a member.
 */
public final class ChatGroupApi {

	static final String GROUPS = "chat_group";
	/** IM group ids start here, so they never look like a user id. */
	private static final long FIRST_IM_GROUP = 100000;

	private final Store store;

	private ChatGroupApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		ChatGroupApi api = new ChatGroupApi(server);
		server.route("api/ChatGroup/createChatGroup", api::createChatGroup);
		server.route("api/ChatGroup/getMyJoinChatGroup", api::getMyJoinChatGroup);
		server.route("api/ChatGroup/addChatGroupMembers", api::addChatGroupMembers);
	}

	/** A group named name with admin and the members (comma-separated ids); returns its ucg_id. */
	public static long addGroup(BackendServer server, long adminUid, String name, String memberIds) {
		Store store = server.store();
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("ucg_name", name);
		group.put("ucg_logo", "");
		group.put("ucg_ctime", System.currentTimeMillis() / 1000);
		group.put("ucg_intro", "");
		group.put("ucg_qrcode", "");
		group.put("ucg_adminid", adminUid);
		group.put("ucg_memberids", memberIds.isEmpty() ? String.valueOf(adminUid) : adminUid + "," + memberIds);
		synchronized (store) {
			group = store.table(GROUPS).insert(group);
			group.put("ucg_id", FIRST_IM_GROUP + (Long) group.get("id"));
		}
		return (Long) group.get("ucg_id");
	}

	/** The ucg_id group as stored, or null. */
	public static Map<String, Object> group(BackendServer server, long ucgId) {
		return server.store().table(GROUPS).get(ucgId - FIRST_IM_GROUP);
	}

	private static boolean isMember(Map<String, Object> group, long uid) {
		for (String id : String.valueOf(group.get("ucg_memberids")).split(","))
			if (id.trim().equals(String.valueOf(uid)))
				return true;
		return false;
	}

	/** data = {datas: the groups the caller is a member of}. */
	private Reply getMyJoinChatGroup(Request req) {
		long me = (Long) req.user().get("id");
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> group : store.table(GROUPS).all())
			if (isMember(group, me))
				mine.add(group);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("datas", mine);
		return Reply.ok("获取成功", data);
	}

	/** ucg_id, members (comma-separated user ids): a member of the group adds those users to it. */
	private Reply addChatGroupMembers(Request req) {
		long me = (Long) req.user().get("id");
		Map<String, Object> group = store.table(GROUPS).get(req.longParam("ucg_id", 0) - FIRST_IM_GROUP);
		if (group == null)
			throw new Reply.Fail("群不存在");
		synchronized (group) {
			if (!isMember(group, me))
				throw new Reply.Fail("您不是该群成员");
			StringBuilder ids = new StringBuilder(String.valueOf(group.get("ucg_memberids")));
			for (String part : req.require("members").split(",")) {
				long id;
				try {
					id = Long.parseLong(part.trim());
				} catch (NumberFormatException e) {
					throw new Reply.Fail("成员错误");
				}
				if (store.table(UserApi.TABLE).get(id) == null)
					throw new Reply.Fail("用户不存在");
				if (!isMember(group, id) && !(("," + ids + ",").contains("," + id + ",")))
					ids.append(",").append(id);
			}
			group.put("ucg_memberids", ids.toString());
		}
		return Reply.ok("邀请成功", null);
	}

	/**
	 * members (comma-separated user ids): a group of the caller and those users, named after the
	 * first members' nicknames; data = the group with its members' cards.
	 */
	private Reply createChatGroup(Request req) {
		Map<String, Object> admin = req.user();
		long me = (Long) admin.get("id");
		List<Map<String, Object>> members = new ArrayList<>();
		members.add(admin);
		for (String part : req.require("members").split(",")) {
			long id;
			try {
				id = Long.parseLong(part.trim());
			} catch (NumberFormatException e) {
				throw new Reply.Fail("成员错误");
			}
			Map<String, Object> u = store.table(UserApi.TABLE).get(id);
			if (u == null)
				throw new Reply.Fail("用户不存在");
			if (id != me && !members.contains(u))
				members.add(u);
		}
		if (members.size() < 2)
			throw new Reply.Fail("没有选择用户！");
		StringBuilder ids = new StringBuilder();
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < members.size(); i++) {
			Map<String, Object> u = members.get(i);
			ids.append(i == 0 ? "" : ",").append(u.get("id"));
			if (i < 3)
				name.append(i == 0 ? "" : "、").append(display(u));
		}
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("ucg_name", name.toString());
		group.put("ucg_logo", String.valueOf(admin.get("head") == null ? "" : admin.get("head")));
		group.put("ucg_ctime", System.currentTimeMillis() / 1000);
		group.put("ucg_intro", "");
		group.put("ucg_qrcode", "");
		group.put("ucg_adminid", me);
		group.put("ucg_memberids", ids.toString());
		synchronized (store) {
			group = store.table(GROUPS).insert(group);
			group.put("ucg_id", FIRST_IM_GROUP + (Long) group.get("id"));
		}
		Map<String, Object> data = new LinkedHashMap<>(group);
		data.put("members", ids.toString());
		data.put("adminuser", display(admin));
		return Reply.ok("创建成功", data);
	}

	private static String display(Map<String, Object> u) {
		Object nickname = u.get("nickname");
		return nickname == null || String.valueOf(nickname).isEmpty() ? String.valueOf(u.get("username"))
				: String.valueOf(nickname);
	}
}
