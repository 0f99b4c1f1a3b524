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
