// Stand-in for the app's backend HTTP API: where the server pushes a user's notices (push token).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push path. Each user has at most one row of table "push_info" {uid, push_type, devicetoken,
 * channel_id, brand, getui_clientid, utime}; a new registration replaces the old one.
 */
public final class PushApi {

	static final String TABLE = "push_info";

	private final Store store;

	private PushApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		PushApi api = new PushApi(server);
		server.route("api/Common/setPushInfo", api::setPushInfo);
	}

	/** push_type, devicetoken, user_id (must be the caller), channel_id, brand, getui_clientid. */
	private Reply setPushInfo(Request req) {
		long uid = (Long) req.user().get("id");
		if (req.longParam("user_id", uid) != uid)
			throw new Reply.Fail("用户不符");
		String token = req.param("devicetoken");
		String clientId = req.param("getui_clientid");
		if (token.isEmpty() && clientId.isEmpty())
			throw new Reply.Fail("缺少推送标识");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("push_type", req.param("push_type"));
		row.put("devicetoken", token);
		row.put("channel_id", req.param("channel_id"));
		row.put("brand", req.param("brand"));
		row.put("getui_clientid", clientId);
		row.put("utime", System.currentTimeMillis() / 1000);
		synchronized (store) {
			Map<String, Object> old = store.table(TABLE).find("uid", uid);
			if (old != null)
				store.table(TABLE).remove((Long) old.get("id"));
			store.table(TABLE).insert(row);
		}
		return Reply.ok("设置成功", null);
	}
}
