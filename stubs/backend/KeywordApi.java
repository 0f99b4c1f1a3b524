// Stand-in for the app's backend HTTP API: the keyword paths (purchase history).
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyword paths. A keyword purchase is an order in table "keyword_order" {uid, keywords, pid,
 * price, day, tradecode, status (0 unpaid, 1 paid), paytime, payway, note, create_time}; orders
 * are placed with addOrder (admin side) and paid through PayApi.
 */
public final class KeywordApi {

	static final String ORDERS = "keyword_order";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Store store;

	private KeywordApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		KeywordApi api = new KeywordApi(server);
		server.route("api/keyword/history", api::history);
	}

	/** Places an unpaid order of user uid for keywords, for day days at price. Returns its id. */
	public static long addOrder(BackendServer server, long uid, String keywords, double price, int day) {
		if (server.store().table(UserApi.TABLE).get(uid) == null)
			throw new IllegalArgumentException("no user " + uid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("keywords", keywords);
		row.put("pid", 0);
		row.put("price", price);
		row.put("day", (long) day);
		row.put("tradecode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", RANDOM.nextInt(10000)));
		row.put("status", 0);
		row.put("paytime", 0L);
		row.put("payway", 0);
		row.put("note", "");
		row.put("create_time", System.currentTimeMillis() / 1000);
		return (Long) server.store().table(ORDERS).insert(row).get("id");
	}

	/** page, pageSize (default 20): the caller's paid orders, latest payment first. */
	private Reply history(Request req) {
		long uid = (Long) req.user().get("id");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : store.table(ORDERS).all()) {
			if ((Long) o.get("uid") == uid && (Integer) o.get("status") == 1)
				list.add(o);
		}
		list.sort((a, b) -> Long.compare((Long) b.get("paytime"), (Long) a.get("paytime")));
		return Reply.ok("获取成功", NearApi.page(list, req, 20));
	}
}
