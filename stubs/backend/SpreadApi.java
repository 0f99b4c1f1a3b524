// Stand-in for the app's backend HTTP API: the "me" tab's paths (agent check, promotion income,
// rebates, own data, a person's posts, far-range prices).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "me" tab's paths. Promotion income is kept in table "spread_income" {uid (who earns),
 * invite_uid (whose trade brought it), name, username, type (0 personal, 1 business, 2 service),
 * money, bid, ctime}; rebates in "rebate" {uid, name, money, buyuid, ctime}; far-range prices in
 * "price_range" {typeid, price, description, days, sort}. A user is an agent when its "isagent" is 1.
 * The promotion lists answer with "status" besides "state", as the app reads it there.
 */
public final class SpreadApi {

	static final String INCOME = "spread_income";
	static final String REBATES = "rebate";
	static final String PRICES = "price_range";

	private final Store store;

	private SpreadApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		SpreadApi api = new SpreadApi(server);
		server.route("api/Agent/isagent", api::isAgent);
		server.route("api/spread/index", api::index);
		server.route("api/spread/incomeindex", api::incomeIndex);
		server.route("api/spread/incomedetail", api::incomeDetail);
		server.route("api/spread/incomelist", api::incomeList);
		server.route("api/account/rebatelist", api::rebateList);
		server.route("api/user/editinfo", api::editInfo);
		server.route("api/Nearby/getUserPosts", api::userPosts);
		server.route("api/Nearby/getPriceRanges", api::priceRanges);
	}

	// ---- admin side (tests, start command) ----

	/** Makes user uid an agent (or not). */
	public static void setAgent(BackendServer server, long uid, boolean agent) {
		server.store().table(UserApi.TABLE).get(uid).put("isagent", agent ? 1 : 0);
	}

	/** Books promotion income of kind type (0 personal, 1 business, 2 service) for uid from inviteUid's trade. */
	public static long addSpreadIncome(BackendServer server, long uid, long inviteUid, int type, double money) {
		Map<String, Object> invitee = server.store().table(UserApi.TABLE).get(inviteUid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("invite_uid", inviteUid);
		row.put("name", invitee == null ? "" : invitee.get("nickname"));
		String username = invitee == null ? "" : String.valueOf(invitee.get("username"));
		row.put("username", username.matches("\\d{1,18}") ? Long.parseLong(username) : 0L);
		row.put("type", type);
		row.put("money", money);
		row.put("ctime", System.currentTimeMillis() / 1000);
		return (Long) server.store().table(INCOME).insert(row).get("id");
	}

	/** Books a rebate of money for uid on what buyuid bought (name). */
	public static void addRebate(BackendServer server, long uid, String name, double money, long buyuid) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("name", name);
		row.put("money", money);
		row.put("buyuid", buyuid);
		row.put("ctime", System.currentTimeMillis() / 1000);
		server.store().table(REBATES).insert(row);
	}

	/** Adds a price of far range typeid: price for days days. */
	public static void addPriceRange(BackendServer server, long typeid, double price, long days, String description) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("typeid", typeid);
		row.put("price", price);
		row.put("days", days);
		row.put("description", description);
		row.put("sort", days);
		server.store().table(PRICES).insert(row);
	}

	// ---- paths ----

	private Reply isAgent(Request req) {
		Object agent = req.user().get("isagent");
		if (agent == null || ((Number) agent).intValue() != 1)
			throw new Reply.Fail("不是代理");
		return Reply.ok("是代理", null);
	}

	private List<Map<String, Object>> income(long uid) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : store.table(INCOME).all()) {
			if ((Long) r.get("uid") == uid)
				rows.add(r);
		}
		Collections.reverse(rows);
		return rows;
	}

	/** Totals of the caller's promotion income. */
	private Reply index(Request req) {
		long uid = (Long) req.user().get("id");
		double[] byType = new double[3];
		double total = 0;
		java.util.Set<Object> people = new java.util.HashSet<>();
		for (Map<String, Object> r : income(uid)) {
			double money = ((Number) r.get("money")).doubleValue();
			int type = (Integer) r.get("type");
			if (type >= 0 && type < 3)
				byType[type] += money;
			total += money;
			people.add(r.get("invite_uid"));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("people", (long) people.size());
		data.put("money", total);
		data.put("spread_money", total);
		data.put("personal_income", byType[0]);
		data.put("business_income", byType[1]);
		data.put("service_income", byType[2]);
		return Reply.ok("获取成功", data);
	}

	/** page, pageSize: one row per invited person, with how many bookings and their sum. */
	private Reply incomeIndex(Request req) {
		long uid = (Long) req.user().get("id");
		Map<Object, Map<String, Object>> byPerson = new LinkedHashMap<>();
		for (Map<String, Object> r : income(uid)) {
			Map<String, Object> p = byPerson.get(r.get("invite_uid"));
			if (p == null) {
				p = new LinkedHashMap<>();
				p.put("id", r.get("invite_uid"));
				p.put("invite_uid", r.get("invite_uid"));
				p.put("name", r.get("name"));
				p.put("username", r.get("username"));
				p.put("ctime", r.get("ctime"));
				p.put("invite_cnt", 0L);
				p.put("invite_money", 0.0);
				p.put("money", 0.0);
				byPerson.put(r.get("invite_uid"), p);
			}
			double money = ((Number) r.get("money")).doubleValue();
			p.put("invite_cnt", (Long) p.get("invite_cnt") + 1);
			p.put("invite_money", (Double) p.get("invite_money") + money);
			p.put("money", (Double) p.get("money") + money);
		}
		return paged(req, new ArrayList<>(byPerson.values()));
	}

	/** id (the invited person), page, pageSize: that person's bookings, ctime formatted. */
	private Reply incomeDetail(Request req) {
		long uid = (Long) req.user().get("id");
		long inviteUid = req.longParam("id", 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : income(uid)) {
			if ((Long) r.get("invite_uid") != inviteUid)
				continue;
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("ctime", format.format(new Date((Long) r.get("ctime") * 1000)));
			d.put("invite_money1", r.get("money"));
			d.put("invite_uid", r.get("invite_uid"));
			d.put("name", r.get("name"));
			rows.add(d);
		}
		return paged(req, rows);
	}

	/** type, page, pageSize: the caller's bookings of that kind. */
	private Reply incomeList(Request req) {
		long uid = (Long) req.user().get("id");
		int type = req.intParam("type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : income(uid)) {
			if ((Integer) r.get("type") != type)
				continue;
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", r.get("id"));
			d.put("bid", r.get("id"));
			d.put("buyuid", r.get("invite_uid"));
			d.put("ctime", r.get("ctime"));
			d.put("gotmoney", r.get("money"));
			d.put("name", r.get("name"));
			rows.add(d);
		}
		return paged(req, rows);
	}

	private Reply paged(Request req, List<Map<String, Object>> rows) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("thisPage", (long) Math.max(1, req.intParam("page", 1)));
		data.put("list", NearApi.page(rows, req, 20));
		return Reply.ok("获取成功", data).with("status", 1);
	}

	private Reply rebateList(Request req) {
		long uid = (Long) req.user().get("id");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : store.table(REBATES).all()) {
			if ((Long) r.get("uid") == uid)
				rows.add(r);
		}
		Collections.reverse(rows);
		return Reply.ok("获取成功", NearApi.page(rows, req, 20));
	}

	/** nickname, sex (0, 1 male, 2 female): the caller's own data. */
	private Reply editInfo(Request req) {
		Map<String, Object> user = req.user();
		String nickname = req.param("nickname").trim();
		if (nickname.isEmpty())
			throw new Reply.Fail("请填写昵称");
		int sex = req.intParam("sex", 0);
		if (sex < 0 || sex > 2)
			throw new Reply.Fail("性别错误");
		user.put("nickname", nickname);
		user.put("sex", sex);
		return Reply.ok("保存成功", UserApi.view(user));
	}

	/** uid, page, pageSize: the nearby posts uid published, newest first. */
	private Reply userPosts(Request req) {
		req.user();
		long uid = req.longParam("uid", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : store.table(NearApi.POSTS).all()) {
			if (((Number) r.get("uid")).longValue() == uid)
				rows.add(r);
		}
		Collections.reverse(rows);
		return Reply.ok("获取成功", NearApi.page(rows, req, 15));
	}

	/** typeid: the prices of that far range, by days. */
	private Reply priceRanges(Request req) {
		req.user();
		long typeid = req.longParam("typeid", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : store.table(PRICES).all()) {
			if ((Long) r.get("typeid") == typeid)
				rows.add(r);
		}
		rows.sort((a, b) -> Long.compare((Long) a.get("sort"), (Long) b.get("sort")));
		return Reply.ok("获取成功", rows);
	}
}
