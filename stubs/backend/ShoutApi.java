// Stand-in for the app's backend HTTP API: the shout paths (search, send, delete, bills, options).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shout paths. Tables: "releasescope" {typeid, range (metres), rangename, sort, activetimeid,
 * activetime, maxreplycount} and "validtime" {type, activetime (seconds), activetimeName, sort},
 * both added with BackendServer.addReleaseScope / addValidTime; "gov_knowledge" (ShoutGov keys,
 * BackendServer.addGovKnowledge); "shout" (the Shout JSON plus uids, range, typeid, long, lat,
 * search_id); "shout_receipt" {sid, bid (receiver), uid (sender)}; "shout_search" (one row per
 * search: uid, keywords, long, lat, range); "bill" (the Bill JSON plus uid = payer, from_uid =
 * creator, paid). Searches find the users of table "user" whose keywords, business keywords, shop
 * name or nickname hold a search word and whose long/lat lie within the range; goods come from
 * table "goods" rows {uid, name, keyword, price, ...} of the shop paths.
 */
final class ShoutApi {

	static final String SCOPES = "releasescope";
	static final String VALID_TIMES = "validtime";
	static final String KNOWLEDGE = "gov_knowledge";
	static final String SHOUTS = "shout";
	static final String RECEIPTS = "shout_receipt";
	static final String SEARCHES = "shout_search";
	static final String BILLS = "bill";
	static final String GOODS = "goods";
	/** Rows per page of the shop and person lists. */
	static final int PAGE_SIZE = 20;

	private final Store store;

	private ShoutApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		ShoutApi api = new ShoutApi(server);
		server.route("api/Shout/releasescopes", api::releaseScopes);
		server.route("api/Shout/validtime", api::validTimes);
		server.route("api/Shout/searchall", api::searchAll);
		server.route("api/Shout/searchmoreshops", req -> api.searchMore(req, true));
		server.route("api/Shout/searchmorepersons", req -> api.searchMore(req, false));
		server.route("api/Shout/searchproducts", api::searchProducts);
		server.route("api/Shout/searchgov", api::searchGov);
		server.route("api/Shout/knowledgedetail", api::knowledgeDetail);
		server.route("api/Shout/sendshout", api::sendShout);
		server.route("api/Shout/deleteshout", api::deleteShout);
		server.route("api/Shout/deletereceived", api::deleteReceived);
		server.route("api/Shout/createbill", api::createBill);
		server.route("api/Shout/payfree", api::payFree);
		server.route("api/Shout/billlist", api::billList);
	}

	// ---- admin side (BackendServer) ----

	static Map<String, Object> addValidTime(Store store, int type, long activetime, String name, int sort) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("type", type);
		row.put("activetime", activetime);
		row.put("activetimeName", name);
		row.put("sort", sort);
		return store.table(VALID_TIMES).insert(row);
	}

	/** activetime must be that of a valid time added before (its id becomes activetimeid). */
	static Map<String, Object> addReleaseScope(Store store, String typeid, long range, String rangename, int sort,
			long activetime, int maxreplycount) {
		Map<String, Object> time = store.table(VALID_TIMES).find("activetime", activetime);
		if (time == null)
			throw new IllegalArgumentException("no valid time of " + activetime + " s");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("typeid", typeid);
		row.put("range", range);
		row.put("rangename", rangename);
		row.put("sort", sort);
		row.put("activetimeid", time.get("id"));
		row.put("activetime", activetime);
		row.put("maxreplycount", maxreplycount);
		return store.table(SCOPES).insert(row);
	}

	/** An entry of a government department's knowledge base; codes 0 = the whole level. */
	static Map<String, Object> addGovKnowledge(Store store, long uid, String department, String title, String keywords,
			String content, long provinceCode, long cityCode, long districtCode, long streetCode) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("gk_uid", uid);
		row.put("department", department);
		row.put("gk_title", title);
		row.put("gk_keywords", keywords);
		row.put("gk_content", content);
		row.put("gk_ctime", System.currentTimeMillis() / 1000);
		row.put("provinces", provinceCode);
		row.put("urban", cityCode);
		row.put("county", districtCode);
		row.put("streets", streetCode);
		Map<String, Object> user = store.table(UserApi.TABLE).get(uid);
		row.put("nickname", user == null ? "" : user.get("nickname"));
		row.put("username", user == null ? "" : user.get("username"));
		row.put("tel", user == null ? "" : user.get("phone"));
		store.table(KNOWLEDGE).insert(row);
		row.put("gk_id", row.get("id"));
		return row;
	}

	// ---- options ----

	/** typeid ("" = every type): data = the release scopes, by sort. */
	private Reply releaseScopes(Request req) {
		String typeid = req.param("typeid");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(SCOPES).all()) {
			if (typeid.isEmpty() || typeid.equals(String.valueOf(row.get("typeid"))))
				rows.add(row);
		}
		rows.sort(Comparator.comparingLong(r -> number(r.get("sort"))));
		return Reply.ok("获取成功", rows);
	}

	/** type: data = the valid times of that type, by sort. */
	private Reply validTimes(Request req) {
		int type = req.intParam("type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(VALID_TIMES).all()) {
			if (number(row.get("type")) == type)
				rows.add(row);
		}
		rows.sort(Comparator.comparingLong(r -> number(r.get("sort"))));
		return Reply.ok("获取成功", rows);
	}

	// ---- searches ----

	/** The scope of rangeid, else the one of that range, else the first of all; fails with none. */
	private Map<String, Object> scope(Request req) {
		Store.Table scopes = store.table(SCOPES);
		Map<String, Object> scope = scopes.get(req.longParam("rangeid", 0));
		if (scope == null && req.longParam("range", 0) > 0)
			scope = scopes.find("range", req.longParam("range", 0));
		if (scope == null) {
			List<Map<String, Object>> all = scopes.all();
			all.sort(Comparator.comparingLong(r -> number(r.get("sort"))));
			scope = all.isEmpty() ? null : all.get(0);
		}
		if (scope == null)
			throw new Reply.Fail("暂无可用的发布范围");
		return scope;
	}

	private static Set<String> words(String keywords) {
		Set<String> words = new LinkedHashSet<>();
		for (String w : keywords.toLowerCase(Locale.ROOT).split("[\\s,，]+")) {
			if (!w.isEmpty())
				words.add(w);
		}
		return words;
	}

	private static boolean matches(Set<String> words, Object... texts) {
		for (Object t : texts) {
			String text = t == null ? "" : t.toString().toLowerCase(Locale.ROOT);
			for (String w : words) {
				if (!text.isEmpty() && text.contains(w))
					return true;
			}
		}
		return false;
	}

	/** The users (not the caller) within the scope's range of long/lat that match the keywords. */
	private List<Map<String, Object>> found(Request req, Map<String, Object> me, Map<String, Object> scope) {
		Set<String> words = words(req.require("keywords"));
		double lng = Double.parseDouble(req.require("long"));
		double lat = Double.parseDouble(req.require("lat"));
		long range = number(scope.get("range"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> user : store.table(UserApi.TABLE).all()) {
			if (user.get("id").equals(me.get("id")))
				continue;
			Double m = distance(lat, lng, user);
			if (m == null || m > range)
				continue;
			if (!matches(words, user.get("keywords"), user.get("bizkeywords"), user.get("hot_keywords"),
					user.get("company_shopname"), user.get("nickname")))
				continue;
			Map<String, Object> item = item(user, m);
			item.put("hot", matches(words, user.get("hot_keywords")));
			found.add(item);
		}
		found.sort(Comparator.comparingDouble(i -> ((Number) i.get("m")).doubleValue()));
		return found;
	}

	/** A user as a search result (ShoutSearch keys). */
	private static Map<String, Object> item(Map<String, Object> user, double m) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", user.get("id"));
		item.put("uid", user.get("id"));
		String shop = String.valueOf(user.getOrDefault("company_shopname", ""));
		String nickname = String.valueOf(user.getOrDefault("nickname", ""));
		item.put("name", !shop.isEmpty() ? shop : !nickname.isEmpty() ? nickname : user.get("username"));
		item.put("nickname", nickname);
		item.put("username", user.get("username"));
		item.put("head", user.getOrDefault("head", ""));
		item.put("sex", user.getOrDefault("sex", 0));
		item.put("lat", user.get("lat"));
		item.put("long", user.get("long"));
		item.put("m", Math.round(m));
		item.put("city", user.getOrDefault("urban_name", ""));
		item.put("company_name", shop);
		item.put("company_address", user.getOrDefault("company_address", ""));
		item.put("isbusiness", user.getOrDefault("isbusiness", 0));
		return item;
	}

	private static boolean business(Map<String, Object> item) {
		return number(item.get("isbusiness")) == 1;
	}

	private static Map<String, Object> range(Map<String, Object> scope) {
		Map<String, Object> range = new LinkedHashMap<>(scope);
		return range;
	}

	/**
	 * oauth_token, keywords, long, lat, rangeid, range, address: data.datas = {range, search_id,
	 * notin (uids already listed as hot shops), shoutGroupNode, shoutVipNode (no member levels are
	 * kept: empty), shoutBizNode (shops that bought a search word), bizList and userList (first
	 * pages, nearest first), thisPage, countPage}. The search is kept for the shouts sent from it.
	 */
	private Reply searchAll(Request req) {
		Map<String, Object> me = req.user();
		Map<String, Object> scope = scope(req);
		List<Map<String, Object>> found = found(req, me, scope);
		List<Object> hot = new ArrayList<>();
		List<String> notin = new ArrayList<>();
		List<Map<String, Object>> shops = new ArrayList<>();
		List<Map<String, Object>> persons = new ArrayList<>();
		for (Map<String, Object> item : found) {
			if (business(item) && Boolean.TRUE.equals(item.get("hot"))) {
				hot.add(item);
				notin.add(String.valueOf(item.get("uid")));
			} else if (business(item)) {
				shops.add(item);
			} else {
				persons.add(item);
			}
		}
		Map<String, Object> search = new LinkedHashMap<>();
		search.put("uid", me.get("id"));
		search.put("keywords", req.param("keywords"));
		search.put("long", req.param("long"));
		search.put("lat", req.param("lat"));
		search.put("address", req.param("address"));
		search.put("range", scope.get("id"));
		search.put("ctime", System.currentTimeMillis() / 1000);
		store.table(SEARCHES).insert(search);
		Map<String, Object> datas = new LinkedHashMap<>();
		datas.put("range", range(scope));
		datas.put("search_id", search.get("id"));
		datas.put("notin", String.join(",", notin));
		datas.put("shoutGroupNode", new ArrayList<>());
		datas.put("shoutVipNode", new ArrayList<>());
		datas.put("shoutBizNode", hot);
		datas.put("bizList", page(shops, 1, PAGE_SIZE));
		datas.put("userList", page(persons, 1, PAGE_SIZE));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("datas", datas);
		return Reply.ok("搜索成功", data);
	}

	/** As searchAll, one page (page) of shops or of persons without the uids in notin. */
	private Reply searchMore(Request req, boolean shops) {
		Map<String, Object> me = req.user();
		Set<String> notin = new LinkedHashSet<>(List.of(req.param("notin").split(",")));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> item : found(req, me, scope(req))) {
			if (business(item) == shops && !notin.contains(String.valueOf(item.get("uid"))))
				rows.add(item);
		}
		return Reply.ok("获取成功", paged(rows, req.intParam("page", 1), PAGE_SIZE));
	}

	/**
	 * oauth_token, keywords, long, lat, rangeid, range, page, pageSize, by ("price" = cheapest
	 * first, "buy_num" = most sold first, else nearest first): goods whose name or keyword holds a
	 * search word, of sellers within the range. data = {range, datas, thisPage, countPage}.
	 */
	private Reply searchProducts(Request req) {
		req.user();
		Map<String, Object> scope = scope(req);
		Set<String> words = words(req.require("keywords"));
		double lng = Double.parseDouble(req.require("long"));
		double lat = Double.parseDouble(req.require("lat"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> goods : store.table(GOODS).all()) {
			if (!matches(words, goods.get("name"), goods.get("keyword")))
				continue;
			Map<String, Object> seller = store.table(UserApi.TABLE).get(number(goods.get("uid")));
			Double m = seller == null ? null : distance(lat, lng, seller);
			if (m == null || m > number(scope.get("range")))
				continue;
			Map<String, Object> item = item(seller, m);
			item.put("id", goods.get("id"));
			item.put("name", goods.get("name"));
			item.put("price", goods.getOrDefault("price", goods.getOrDefault("list_price", 0)));
			item.put("goods_url", goods.getOrDefault("goods_url", ""));
			item.put("sell", goods.getOrDefault("sell", "0"));
			item.put("buy_num", number(goods.get("sell")));
			rows.add(item);
		}
		if ("price".equals(req.param("by")))
			rows.sort(Comparator.comparingDouble(i -> Double.parseDouble(String.valueOf(i.get("price")))));
		else if ("buy_num".equals(req.param("by")))
			rows.sort(Comparator.comparingLong(i -> -number(i.get("buy_num"))));
		else
			rows.sort(Comparator.comparingDouble(i -> ((Number) i.get("m")).doubleValue()));
		Map<String, Object> data = paged(rows, req.intParam("page", 1), req.intParam("pageSize", PAGE_SIZE));
		data.put("range", range(scope));
		return Reply.ok("获取成功", data);
	}

	/**
	 * oauth_token, keywords, page, pageSize, province_code, city_code, district_code, street_code:
	 * knowledge entries holding a search word in their title, keywords or content, of the area
	 * (an entry's code 0 covers its whole level). data = {datas, thisPage, countPage}.
	 */
	private Reply searchGov(Request req) {
		req.user();
		Set<String> words = words(req.param("keywords"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store.table(KNOWLEDGE).all()) {
			if (!words.isEmpty() && !matches(words, row.get("gk_title"), row.get("gk_keywords"), row.get("gk_content")))
				continue;
			if (!area(row.get("provinces"), req.param("province_code")) || !area(row.get("urban"), req.param("city_code"))
					|| !area(row.get("county"), req.param("district_code"))
					|| !area(row.get("streets"), req.param("street_code")))
				continue;
			Map<String, Object> item = new LinkedHashMap<>(row);
			item.remove("gk_content");
			rows.add(item);
		}
		return Reply.ok("获取成功", paged(rows, req.intParam("page", 1), req.intParam("pageSize", PAGE_SIZE)));
	}

	private static boolean area(Object rowCode, String asked) {
		long code = number(rowCode);
		return code == 0 || asked.isEmpty() || "0".equals(asked) || String.valueOf(code).equals(asked);
	}

	/** gk_id: data = the knowledge entry with its content. */
	private Reply knowledgeDetail(Request req) {
		req.user();
		Map<String, Object> row = store.table(KNOWLEDGE).get(req.longParam("gk_id", 0));
		if (row == null)
			throw new Reply.Fail("该内容不存在");
		return Reply.ok("获取成功", row);
	}

	// ---- shouts ----

	/**
	 * oauth_token, caption, speech (file), speechtime (ms), range (scope id), typeid, pubway,
	 * maxReplycount, activetime (valid time id; else the scope's), shout_uid, uids, long, lat,
	 * search_id: keeps the shout and a receipt for each uid. data = the Shout.
	 */
	private Reply sendShout(Request req) {
		Map<String, Object> me = req.user();
		List<Long> uids = new ArrayList<>();
		for (String uid : req.require("uids").split(",")) {
			Map<String, Object> to = uid.trim().isEmpty() ? null : store.table(UserApi.TABLE).get(number(uid.trim()));
			if (to == null)
				throw new Reply.Fail("接收用户不存在");
			uids.add((Long) to.get("id"));
		}
		Map<String, Object> scope = store.table(SCOPES).get(req.longParam("range", 0));
		Map<String, Object> time = store.table(VALID_TIMES).get(req.longParam("activetime", 0));
		long activetime = time != null ? number(time.get("activetime"))
				: scope != null ? number(scope.get("activetime")) : 0;
		if (activetime <= 0)
			throw new Reply.Fail("请选择有效时间");
		Request.Upload speech = req.file("speech");
		if (req.param("caption").isEmpty() && (speech == null || speech.bytes.length == 0))
			throw new Reply.Fail("请输入喊话内容");
		Map<String, Object> shout = new LinkedHashMap<>();
		shout.put("id", 0L);
		shout.put("hyhid", 0L);
		shout.put("from_uid", me.get("id"));
		shout.put("ctime", System.currentTimeMillis() / 1000);
		shout.put("activetime", activetime);
		shout.put("speech", speech == null || speech.bytes.length == 0 ? "" : req.saveFile(speech));
		shout.put("speechtime", req.intParam("speechtime", 0));
		shout.put("caption", req.param("caption"));
		shout.put("litpic", "");
		shout.put("maxReplycount", req.intParam("maxReplycount", 0));
		shout.put("head", me.getOrDefault("head", ""));
		shout.put("reply_users", new ArrayList<>());
		shout.put("range", scope == null ? 0 : scope.get("id"));
		shout.put("typeid", req.param("typeid"));
		shout.put("pubway", req.intParam("pubway", 0));
		shout.put("long", req.param("long"));
		shout.put("lat", req.param("lat"));
		shout.put("search_id", req.longParam("search_id", 0));
		shout.put("uids", req.param("uids"));
		store.table(SHOUTS).insert(shout);
		shout.put("hyhid", shout.get("id"));
		for (Long uid : uids) {
			Map<String, Object> receipt = new LinkedHashMap<>();
			receipt.put("sid", shout.get("id"));
			receipt.put("bid", uid);
			receipt.put("uid", me.get("id"));
			store.table(RECEIPTS).insert(receipt);
		}
		return Reply.ok("发送成功", shout);
	}

	/** oauth_token, id (hyhid of an own shout): removes it and its receipts. */
	private Reply deleteShout(Request req) {
		Map<String, Object> me = req.user();
		Map<String, Object> shout = store.table(SHOUTS).get(req.longParam("id", 0));
		if (shout == null || !shout.get("from_uid").equals(me.get("id")))
			throw new Reply.Fail("该喊一喊不存在");
		store.table(SHOUTS).remove((Long) shout.get("id"));
		for (Map<String, Object> receipt : store.table(RECEIPTS).all()) {
			if (number(receipt.get("sid")) == (Long) shout.get("id"))
				store.table(RECEIPTS).remove((Long) receipt.get("id"));
		}
		return Reply.ok("删除成功", null);
	}

	/** oauth_token, bid (the caller), uid (the sender), sid (hyhid): removes the caller's receipt. */
	private Reply deleteReceived(Request req) {
		Map<String, Object> me = req.user();
		if (req.longParam("bid", 0) != (Long) me.get("id"))
			throw new Reply.Fail("用户不匹配");
		for (Map<String, Object> receipt : store.table(RECEIPTS).all()) {
			if (number(receipt.get("sid")) == req.longParam("sid", 0) && number(receipt.get("bid")) == (Long) me.get("id")
					&& number(receipt.get("uid")) == req.longParam("uid", 0)) {
				store.table(RECEIPTS).remove((Long) receipt.get("id"));
				return Reply.ok("删除成功", null);
			}
		}
		throw new Reply.Fail("该喊一喊不存在");
	}

	// ---- bills ----

	/**
	 * oauth_token, tradecode (unique), uid (the payer), notes, money (> 0), activetime (seconds),
	 * litpic (file, or the URL of a template image), w, h: data = the Bill.
	 */
	private Reply createBill(Request req) {
		Map<String, Object> me = req.user();
		String tradecode = req.require("tradecode");
		if (store.table(BILLS).find("tradecode", tradecode) != null)
			throw new Reply.Fail("交易号已存在");
		Map<String, Object> payer = store.table(UserApi.TABLE).get(req.longParam("uid", 0));
		if (payer == null)
			throw new Reply.Fail("付款用户不存在");
		double money;
		try {
			money = Double.parseDouble(req.require("money"));
		} catch (NumberFormatException e) {
			throw new Reply.Fail("支付金额格式错误");
		}
		if (money <= 0)
			throw new Reply.Fail("支付金额格式错误");
		long activetime = req.longParam("activetime", 0);
		if (activetime <= 0)
			throw new Reply.Fail("有效时间未选择");
		Map<String, Object> time = store.table(VALID_TIMES).find("activetime", activetime);
		Request.Upload litpic = req.file("litpic");
		Map<String, Object> bill = new LinkedHashMap<>();
		bill.put("tradecode", tradecode);
		bill.put("tradetype", 0);
		bill.put("money", money);
		bill.put("notes", req.param("notes"));
		bill.put("typename", "账单");
		bill.put("litpicUrl", litpic != null && litpic.bytes.length > 0 ? req.saveFile(litpic) : req.param("litpic"));
		bill.put("activetime", activetime);
		bill.put("activetimeName", time == null ? "" : time.get("activetimeName"));
		bill.put("ctime", System.currentTimeMillis() / 1000);
		bill.put("uid", payer.get("id"));
		bill.put("from_uid", me.get("id"));
		bill.put("paid", 0);
		store.table(BILLS).insert(bill);
		return Reply.ok("创建成功", bill);
	}

	/**
	 * oauth_token, id, tradecode: the caller pays the unpaid, unexpired bill addressed to them
	 * from their balance ("money"), which goes to the bill's creator.
	 */
	private Reply payFree(Request req) {
		Map<String, Object> me = req.user();
		Map<String, Object> bill = store.table(BILLS).get(req.longParam("id", 0));
		if (bill == null || !req.require("tradecode").equals(bill.get("tradecode")))
			throw new Reply.Fail("账单不存在");
		if (!bill.get("uid").equals(me.get("id")))
			throw new Reply.Fail("该账单不属于您");
		synchronized (store) {
			if (number(bill.get("paid")) == 1)
				throw new Reply.Fail("该账单已支付");
			if (System.currentTimeMillis() / 1000 > number(bill.get("ctime")) + number(bill.get("activetime")))
				throw new Reply.Fail("该账单已过期");
			double money = ((Number) bill.get("money")).doubleValue();
			double balance = ((Number) me.getOrDefault("money", 0.0)).doubleValue();
			if (balance < money)
				throw new Reply.Fail("余额不足");
			Map<String, Object> payee = store.table(UserApi.TABLE).get(number(bill.get("from_uid")));
			me.put("money", balance - money);
			if (payee != null)
				payee.put("money", ((Number) payee.getOrDefault("money", 0.0)).doubleValue() + money);
			bill.put("paid", 1);
			bill.put("tradetype", 1);
		}
		return Reply.ok("支付成功", null);
	}

	/** oauth_token: data.datas = the bills the caller created, latest first. */
	private Reply billList(Request req) {
		Object uid = req.user().get("id");
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> bill : store.table(BILLS).all()) {
			if (uid.equals(bill.get("from_uid")))
				mine.add(0, bill);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("datas", mine);
		return Reply.ok("", data);
	}

	// ---- helpers ----

	/** The rows of one page (page from 1) as {datas, thisPage, countPage}. */
	static Map<String, Object> paged(List<Map<String, Object>> rows, int page, int pageSize) {
		int size = pageSize > 0 ? pageSize : PAGE_SIZE;
		int p = Math.max(page, 1);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("datas", page(rows, p, size));
		data.put("thisPage", p);
		data.put("countPage", (rows.size() + size - 1) / size);
		return data;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
		int from = Math.min((page - 1) * size, rows.size());
		return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	/** Metres from lat/lng to the user's long/lat, or null when the user has no position. */
	static Double distance(double lat, double lng, Map<String, Object> user) {
		try {
			double ulat = Double.parseDouble(String.valueOf(user.get("lat")));
			double ulng = Double.parseDouble(String.valueOf(user.get("long")));
			return metres(lat, lng, ulat, ulng);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static long number(Object value) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
