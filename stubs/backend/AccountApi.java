// Stand-in for the app's backend HTTP API: the account paths (figures, records, income).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Account paths. The figures live in the user row (money = balance, coupon = activity coupon,
 * pay = spent, earn = income, cash = withdrawable); every change adds a row to table
 * "account_record" {uid, money, notes, typename, tradecode, tradetype (0 received, 1 paid),
 * invite_username, ctime}. Income from invited users is table "invite_income". Money comes in
 * through the admin-side methods below and goes out through payments (PayApi).
 */
public final class AccountApi {

	static final String RECORDS = "account_record";
	static final String INVITE_INCOME = "invite_income";

	private final Store store;

	private AccountApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		AccountApi api = new AccountApi(server);
		server.route("api/account/info", api::info);
		server.route("api/account/activitytopup", api::activityTopup);
		server.route("api/account/details", api::details);
		server.route("api/account/inviteincome", api::inviteIncome);
		server.route("api/account/incomelist", api::incomeList);
	}

	// ---- admin side (tests, start command) ----

	/** Adds money to user uid's balance (a top-up made outside the app). */
	public static void deposit(BackendServer server, long uid, double money, String notes) {
		Map<String, Object> user = user(server.store(), uid);
		synchronized (user) {
			add(user, "money", money);
		}
		record(server.store(), uid, money, notes, "充值", "", 0, "");
	}

	/** Gives user uid an activity coupon of this amount (moved to the balance by activitytopup). */
	public static void addCoupon(BackendServer server, long uid, double amount) {
		Map<String, Object> user = user(server.store(), uid);
		synchronized (user) {
			add(user, "coupon", amount);
		}
	}

	/**
	 * Books the income of a trade made by user inviteeUid for the user who invited them: the
	 * inviter's earn, money and cash grow by gotmoney. Returns the inviter's id.
	 */
	public static long addInviteIncome(BackendServer server, long inviteeUid, double trademoney, double gotmoney) {
		Store store = server.store();
		Map<String, Object> invitee = user(store, inviteeUid);
		Object inviterId = invitee.get("invite_uid");
		if (inviterId == null)
			throw new IllegalArgumentException("user " + inviteeUid + " was not invited");
		Map<String, Object> inviter = user(store, ((Number) inviterId).longValue());
		synchronized (inviter) {
			add(inviter, "earn", gotmoney);
			add(inviter, "money", gotmoney);
			add(inviter, "cash", gotmoney);
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", inviter.get("id"));
		row.put("invite_uid", inviteeUid);
		row.put("isbusiness", invitee.get("isbusiness"));
		row.put("company_name", invitee.get("company_shopname"));
		row.put("invite_username", invitee.get("username"));
		row.put("invite_nickname", invitee.get("nickname"));
		row.put("trademoney", trademoney);
		row.put("gotmoney", gotmoney);
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(INVITE_INCOME).insert(row);
		record(store, (Long) inviter.get("id"), gotmoney, "推广收益", "收益", "", 0, String.valueOf(invitee.get("username")));
		return (Long) inviter.get("id");
	}

	// ---- paths ----

	/** data = the caller's user row (with the account figures). */
	private Reply info(Request req) {
		return Reply.ok("获取成功", UserApi.view(req.user()));
	}

	/** Moves the whole activity coupon into the balance. */
	private Reply activityTopup(Request req) {
		Map<String, Object> user = req.user();
		double coupon;
		synchronized (user) {
			coupon = ((Number) user.get("coupon")).doubleValue();
			if (coupon <= 0)
				throw new Reply.Fail("没有可转入的活动金");
			user.put("coupon", 0.0);
			add(user, "money", coupon);
		}
		record(store, (Long) user.get("id"), coupon, "活动金转入余额", "活动金", "", 0, "");
		return Reply.ok("活动金" + coupon + "元已转入余额", null);
	}

	/** page, pageSize: the caller's account records, newest first. */
	private Reply details(Request req) {
		long uid = (Long) req.user().get("id");
		return Reply.ok("获取成功", NearApi.page(records(uid), req, 20));
	}

	/**
	 * page, pageSize, kind (0 from invited businesses, 1 from invited persons), invite_uid (>0:
	 * that invitee only): the caller's invite income rows, newest first.
	 */
	private Reply inviteIncome(Request req) {
		long uid = (Long) req.user().get("id");
		int business = req.intParam("kind", 0) == 0 ? 1 : 0;
		long invitee = req.longParam("invite_uid", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : incomes(uid)) {
			if (((Number) row.get("isbusiness")).intValue() == business
					&& (invitee <= 0 || invitee == (Long) row.get("invite_uid")))
				list.add(row);
		}
		return Reply.ok("获取成功", NearApi.page(list, req, 20));
	}

	/**
	 * page, pageSize, uid: the caller's own id or -1 gives the caller's trade records (rows with a
	 * trade code); 0 or 1 gives the income summed per invited person (0) or business (1), each row
	 * with invite_uid, invite_nickname, invite_money and the time of the latest income.
	 */
	private Reply incomeList(Request req) {
		long me = (Long) req.user().get("id");
		long uid = req.longParam("uid", -1);
		List<Map<String, Object>> list = new ArrayList<>();
		if (uid == me || uid == -1) {
			for (Map<String, Object> r : records(me)) {
				if (!String.valueOf(r.get("tradecode")).isEmpty())
					list.add(r);
			}
		} else if (uid == 0 || uid == 1) {
			Map<Object, Map<String, Object>> sums = new LinkedHashMap<>();
			for (Map<String, Object> row : incomes(me)) {
				if (((Number) row.get("isbusiness")).intValue() != uid)
					continue;
				Map<String, Object> sum = sums.get(row.get("invite_uid"));
				if (sum == null) {
					sum = new LinkedHashMap<>();
					sum.put("id", row.get("invite_uid"));
					sum.put("invite_uid", row.get("invite_uid"));
					sum.put("invite_nickname", row.get("invite_nickname"));
					sum.put("invite_money", 0.0);
					sum.put("ctime", row.get("ctime"));
					sums.put(row.get("invite_uid"), sum);
				}
				sum.put("invite_money", (Double) sum.get("invite_money") + ((Number) row.get("gotmoney")).doubleValue());
			}
			list.addAll(sums.values());
		} else {
			throw new Reply.Fail("参数错误");
		}
		return Reply.ok("获取成功", NearApi.page(list, req, 20));
	}

	// ---- shared ----

	private List<Map<String, Object>> records(long uid) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : store.table(RECORDS).all()) {
			if ((Long) r.get("uid") == uid)
				list.add(r);
		}
		Collections.reverse(list);
		return list;
	}

	private List<Map<String, Object>> incomes(long uid) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : store.table(INVITE_INCOME).all()) {
			if ((Long) r.get("uid") == uid)
				list.add(r);
		}
		Collections.reverse(list);
		return list;
	}

	/** Adds an account record; money is the amount moved, tradetype 0 in, 1 out. */
	static void record(Store store, long uid, double money, String notes, String typename, String tradecode,
			int tradetype, String counterpart) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("money", money);
		row.put("notes", notes);
		row.put("typename", typename);
		row.put("tradecode", tradecode);
		row.put("tradetype", tradetype);
		row.put("invite_username", counterpart);
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(RECORDS).insert(row);
	}

	static void add(Map<String, Object> user, String field, double amount) {
		double now = user.get(field) instanceof Number ? ((Number) user.get(field)).doubleValue() : 0;
		// Amounts are kept to the cent.
		user.put(field, Math.round((now + amount) * 100) / 100.0);
	}

	private static Map<String, Object> user(Store store, long uid) {
		Map<String, Object> user = store.table(UserApi.TABLE).get(uid);
		if (user == null)
			throw new IllegalArgumentException("no user " + uid);
		return user;
	}
}
