// Stand-in for the app's backend HTTP API: the shopping tab (main feed, goods search, update mark,
// order count) and the nearby new-message count.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shopping paths. Goods are the rows of ShoutApi.GOODS (kept by the store paths or addGoods);
 * banners are the ads of client type 2 (SystemApi.ADVS); notices are rows of "shopping_notice";
 * shop orders are rows of "shop_order" {seller_uid, buyer_uid, goods_id, status (0 new)}.
 */
public final class ShoppingApi {

	static final String NOTICES = "shopping_notice";
	static final String SHOP_ORDERS = "shop_order";
	/** The "errorcode" of a refused shopping main request (signed out or stale token). */
	static final String OPT_INVALID = "-1";
	static final int PAGE_SIZE = 20;

	private final BackendServer server;
	private final Store store;

	private ShoppingApi(BackendServer server) {
		this.server = server;
		this.store = server.store();
	}

	static void register(BackendServer server) {
		ShoppingApi api = new ShoppingApi(server);
		server.route("api/shop/shopping_main", BackendServer.STATUS_ENVELOPE, api::shoppingMain);
		server.route("api/shop/shopping_search", api::shoppingSearch);
		server.route("api/shop/shopping_update", api::shoppingUpdate);
		server.route("api/shop/orders_count", api::ordersCount);
		server.route("api/Nearby/getNewMsgCount", api::newNearMsgCount);
	}

	// ---- admin side (tests) ----

	/** A goods row on sale, put on the shelf now (ctime in seconds). */
	public static Map<String, Object> addGoods(BackendServer server, long uid, String name, double price, String thumbnail) {
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("uid", uid);
		g.put("store_id", 0L);
		g.put("name", name);
		g.put("keyword", name);
		g.put("price", price);
		g.put("list_price", price);
		g.put("thumbnail", thumbnail);
		g.put("status", "1");
		g.put("sell", "0");
		g.put("ctime", System.currentTimeMillis() / 1000);
		return server.store().table(ShoutApi.GOODS).insert(g);
	}

	/** A notice of the shopping tab's notice strip. */
	public static Map<String, Object> addNotice(BackendServer server, String title, String content) {
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("title", title);
		n.put("content", content);
		n.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		return server.store().table(NOTICES).insert(n);
	}

	/** An order of a buyer for a seller's goods, not yet handled (status 0). */
	public static Map<String, Object> addOrder(BackendServer server, long sellerUid, long buyerUid, long goodsId) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("seller_uid", sellerUid);
		o.put("buyer_uid", buyerUid);
		o.put("goods_id", goodsId);
		o.put("status", 0);
		o.put("create_time", System.currentTimeMillis() / 1000);
		return server.store().table(SHOP_ORDERS).insert(o);
	}

	// ---- paths ----

	/**
	 * long, lat, location, page, pageSize: data = {adv (shopping banners), notice, spu (goods of the
	 * page, newest first), maxpage}. Signed out → status 0 with errorcode OPT_INVALID.
	 */
	private Reply shoppingMain(Request req) {
		try {
			req.user();
		} catch (Reply.Fail f) {
			return Reply.fail(f.getMessage()).with("errorcode", OPT_INVALID);
		}
		int page = Math.max(req.intParam("page", 1), 1);
		int size = req.intParam("pageSize", PAGE_SIZE);
		size = size > 0 ? size : PAGE_SIZE;
		List<Map<String, Object>> advs = new ArrayList<>();
		for (Map<String, Object> a : store.table(SystemApi.ADVS).all())
			if (ShoutApi.number(a.get("client_type")) == 2 && ShoutApi.number(a.get("gov")) == 0)
				advs.add(a);
		List<Map<String, Object>> goods = onSale(null, req);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("adv", advs);
		data.put("notice", store.table(NOTICES).all());
		data.put("spu", ShoutApi.page(goods, page, size));
		data.put("maxpage", (long) Math.max(1, (goods.size() + size - 1) / size));
		return Reply.ok("获取成功", data);
	}

	/** keywords, page, pageSize: the goods on sale whose name or keyword holds the words. */
	private Reply shoppingSearch(Request req) {
		req.user();
		String words = req.require("keywords").trim();
		if (words.isEmpty())
			throw new Reply.Fail("请输入搜索内容");
		return Reply.ok("获取成功", ShoutApi.paged(onSale(words, req), req.intParam("page", 1),
				req.intParam("pageSize", PAGE_SIZE)));
	}

	/**
	 * shoppingUpdateTime (seconds, what the client saw last): data = {shoppingUpdateTime (the newest
	 * goods time), shoppingUpdateState (1 when goods newer than the client's time exist)}.
	 */
	private Reply shoppingUpdate(Request req) {
		req.user();
		long seen = req.longParam("shoppingUpdateTime", 0);
		long newest = 0;
		for (Map<String, Object> g : store.table(ShoutApi.GOODS).all())
			newest = Math.max(newest, ShoutApi.number(g.get("ctime")));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("shoppingUpdateTime", Math.max(newest, seen));
		data.put("shoppingUpdateState", newest > seen ? 1 : 0);
		return Reply.ok("获取成功", data);
	}

	/** data = {ordersCount: the caller's shop orders not yet handled}. */
	private Reply ordersCount(Request req) {
		Object uid = req.user().get("id");
		int count = 0;
		for (Map<String, Object> o : store.table(SHOP_ORDERS).all())
			if (ShoutApi.number(o.get("seller_uid")) == ShoutApi.number(uid) && ShoutApi.number(o.get("status")) == 0)
				count++;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("ordersCount", count);
		return Reply.ok("获取成功", data);
	}

	/**
	 * data = the number of comments on nearby posts addressed to the caller by others since the
	 * last ask; those are then counted as delivered.
	 */
	private Reply newNearMsgCount(Request req) {
		long uid = ShoutApi.number(req.user().get("id"));
		int count = 0;
		for (Map<String, Object> c : store.table(NearApi.COMMENTS).all()) {
			if (ShoutApi.number(c.get("to_uid")) == uid && ShoutApi.number(c.get("uid")) != uid
					&& ShoutApi.number(c.get("delivered")) == 0) {
				c.put("delivered", 1);
				count++;
			}
		}
		return Reply.ok("获取成功", count);
	}

	/** Goods on sale (status 1), newest first, optionally only those matching the words. */
	private List<Map<String, Object>> onSale(String words, Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> g : store.table(ShoutApi.GOODS).all()) {
			if (!"1".equals(String.valueOf(g.get("status"))))
				continue;
			if (words != null && !String.valueOf(g.get("name")).contains(words)
					&& !String.valueOf(g.get("keyword")).contains(words))
				continue;
			Map<String, Object> row = new LinkedHashMap<>(g);
			row.putIfAbsent("buy_num", ShoutApi.number(g.get("sell")));
			if (row.get("thumbnail") == null && g.get("images") instanceof List && !((List<?>) g.get("images")).isEmpty())
				row.put("thumbnail", req.baseUrl + "files/" + ((List<?>) g.get("images")).get(0));
			rows.add(0, row);
		}
		return rows;
	}
}
