// Stand-in for the app's backend HTTP API: the message center paths (the summary per message type
// and the messages of one type).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Message center paths. A message is a row of table "message" {type ("1" system, "2" government,
 * other = service), title, content, create_time (seconds, as text), image_url, url, userids ("" =
 * everyone, else "1,2")}, added on the admin side with addMessage. Reading the messages of a type
 * (getmessagelist) marks them read for the caller (table "message_read" {uid, message_id}).
 */
public final class MessageApi {

	static final String MESSAGES = "message";
	static final String READS = "message_read";

	private final Store store;

	private MessageApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		MessageApi api = new MessageApi(server);
		server.route("api/System/getmessage", api::summary);
		server.route("api/System/getmessagelist", api::list);
	}

	/** Adds a message of a type for everyone or (userids "1,2") for those users. Returns its id. */
	public static long addMessage(BackendServer server, String type, String title, String content, String imageUrl,
			String url, String userids) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("type", type);
		row.put("title", title);
		row.put("content", content);
		row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		row.put("image_url", imageUrl);
		row.put("url", url);
		row.put("userids", userids == null ? "" : userids);
		return (Long) server.store().table(MESSAGES).insert(row).get("id");
	}

	/** The name a message type is listed under in the message center. */
	static String typeName(String type) {
		if ("1".equals(type))
			return "系统通知";
		if ("2".equals(type))
			return "政务通知";
		return "服务消息";
	}

	private List<Map<String, Object>> addressed(Request req, String type) {
		Store.Token token = req.token();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(MESSAGES).all()) {
			String userids = String.valueOf(row.getOrDefault("userids", ""));
			boolean forCaller = userids.isEmpty()
					|| (token != null && Arrays.asList(userids.split(",")).contains(String.valueOf(token.uid)));
			if (forCaller && (type == null || type.equals(row.get("type"))))
				rows.add(0, row);
		}
		return rows;
	}

	private boolean isRead(Request req, Map<String, Object> message) {
		Store.Token token = req.token();
		if (token == null)
			return false;
		for (Map<String, Object> read : store.table(READS).all()) {
			if (((Number) read.get("uid")).longValue() == token.uid && read.get("message_id").equals(message.get("id")))
				return true;
		}
		return false;
	}

	/**
	 * data = one entry per message type the caller has messages of: {type, title (the type's name),
	 * content (the newest message's title), create_time (the newest message's), state ("1" when one
	 * of them is unread, else "0")}.
	 */
	private Reply summary(Request req) {
		Map<String, Map<String, Object>> byType = new LinkedHashMap<>();
		for (Map<String, Object> row : addressed(req, null)) {
			String type = String.valueOf(row.get("type"));
			Map<String, Object> entry = byType.get(type);
			if (entry == null) {
				entry = new LinkedHashMap<>();
				entry.put("type", type);
				entry.put("title", typeName(type));
				entry.put("content", row.get("title"));
				entry.put("create_time", row.get("create_time"));
				entry.put("state", "0");
				byType.put(type, entry);
			}
			if (!isRead(req, row))
				entry.put("state", "1");
		}
		return Reply.ok("获取成功", new ArrayList<>(byType.values()));
	}

	/** type, page, pagesize: data = that page of the caller's messages of the type, newest first. */
	private Reply list(Request req) {
		String type = req.require("type");
		List<Map<String, Object>> rows = ShoutApi.page(addressed(req, type), Math.max(req.intParam("page", 1), 1),
				Math.max(req.intParam("pagesize", 10), 1));
		Store.Token token = req.token();
		List<Map<String, Object>> datas = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : new String[] { "title", "content", "create_time", "image_url", "url" })
				item.put(key, row.get(key));
			datas.add(item);
			if (token != null && !isRead(req, row)) {
				Map<String, Object> read = new LinkedHashMap<>();
				read.put("uid", token.uid);
				read.put("message_id", row.get("id"));
				store.table(READS).insert(read);
			}
		}
		return Reply.ok("获取成功", datas);
	}
}
