// Stand-in for the app's backend HTTP API: the wallet paths (balance, withdrawals, verification, bank cards).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet paths. A user's balance is a row of table "wallet" {uid, takeit_money (withdrawable),
 * frozen_money (withdrawals being paid out), total_takeit (paid out)}, set by the admin-side
 * setBalance. Withdrawals are rows of "takeit" {uid, card_no, bank_id, money, status (1 applied,
 * 2 paid, 3 refused), notes, create_time, update_time}. Real-name applications are rows of
 * "realname" {uid, real_name, id_number, pictures, status (2 submitted, 1 approved, 3 refused)},
 * decided by the admin-side reviewRealName. A user has at most one bank card, a row of "bankcard"
 * {uid, card_type, bank_name, branch_info, real_name, card_no, status (1 bound)}. Card numbers are
 * recognised by the prefixes of table "card_bin" {prefix, bankname, cardtype}.
 */
public final class WalletApi {

	static final String WALLETS = "wallet";
	static final String TAKEITS = "takeit";
	static final String REALNAMES = "realname";
	static final String CARDS = "bankcard";
	static final String BINS = "card_bin";

	static final int TAKEIT_APPLIED = 1;
	static final int TAKEIT_PAID = 2;
	static final int TAKEIT_REFUSED = 3;
	static final int REALNAME_APPROVED = 1;
	static final int REALNAME_SUBMITTED = 2;
	static final int REALNAME_REFUSED = 3;

	private final BackendServer server;
	private final Store store;

	private WalletApi(BackendServer server) {
		this.server = server;
		this.store = server.store();
	}

	static void register(BackendServer server) {
		WalletApi api = new WalletApi(server);
		server.route("api/takeit/index", api::index);
		server.route("api/takeit/submit", api::submitTakeit);
		server.route("api/takeit/getlist", api::takeitList);
		server.route("api/user/authinfo", api::authinfo);
		server.route("api/user/getrealname", api::getRealName);
		server.route("api/realname/submit", api::submitRealName);
		server.route("api/login/bindphone", api::bindPhone);
		server.route("api/common/cardbin", BackendServer.STATUS_ENVELOPE, api::cardBin);
		server.route("api/bankcard/submit", api::submitCard);
		server.route("api/bankcard/getlist", api::getCard);
		server.route("api/bankcard/delete", api::deleteCard);
	}

	// ---- admin side (tests, start command) ----

	/** Sets the withdrawable amount of user uid. */
	public static void setBalance(BackendServer server, long uid, double takeitMoney) {
		new WalletApi(server).wallet(uid).put("takeit_money", takeitMoney);
	}

	/** The wallet row of user uid {takeit_money, frozen_money, total_takeit}. */
	public static Map<String, Object> wallet(BackendServer server, long uid) {
		return new WalletApi(server).wallet(uid);
	}

	/** Approves (or refuses) the last real-name application of user uid. */
	public static void reviewRealName(BackendServer server, long uid, boolean approve) {
		Map<String, Object> row = new WalletApi(server).realName(uid);
		if (row == null)
			throw new IllegalArgumentException("no application of " + uid);
		row.put("status", approve ? REALNAME_APPROVED : REALNAME_REFUSED);
	}

	/** Records an approved real name of user uid (as if applied for and reviewed). */
	public static void addRealName(BackendServer server, long uid, String realName, String idNumber) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("real_name", realName);
		row.put("id_number", idNumber);
		row.put("status", REALNAME_APPROVED);
		server.store().table(REALNAMES).insert(row);
	}

	/** Records a withdrawal of user uid to card cardNo in that state (1 applied, 2 paid, 3 refused). */
	public static long addTakeit(BackendServer server, long uid, String cardNo, double money, int status) {
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("bank_id", 0L);
		row.put("card_no", cardNo);
		row.put("money", money);
		row.put("status", status);
		row.put("notes", "");
		row.put("create_time", now);
		row.put("update_time", now);
		return (Long) server.store().table(TAKEITS).insert(row).get("id");
	}

	/** Binds a debit card of bank bankName to user uid in its approved real name. Returns its id. */
	public static long addCard(BackendServer server, long uid, String bankName, String cardNo) {
		Map<String, Object> rn = new WalletApi(server).realName(uid);
		if (rn == null || (Integer) rn.get("status") != REALNAME_APPROVED)
			throw new IllegalArgumentException("no approved real name of " + uid);
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("card_type", 1);
		row.put("bank_name", bankName);
		row.put("branch_info", "");
		row.put("real_name", rn.get("real_name"));
		row.put("card_no", cardNo);
		row.put("status", 1);
		row.put("create_time", now);
		row.put("update_time", now);
		return (Long) server.store().table(CARDS).insert(row).get("id");
	}

	/** Card numbers starting with prefix belong to bankname; cardtype 1 debit, 2 credit. */
	public static void addCardBin(BackendServer server, String prefix, String bankname, int cardtype) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("prefix", prefix);
		row.put("bankname", bankname);
		row.put("cardtype", cardtype);
		server.store().table(BINS).insert(row);
	}

	// ---- balance, withdrawals ----

	private Reply index(Request req) {
		Map<String, Object> user = req.user();
		return Reply.ok("获取成功", wallet((Long) user.get("id")));
	}

	/**
	 * money, bank_id: takes money from the withdrawable amount into the frozen one, when the phone
	 * is bound, the real name approved and bank_id is the caller's bound card.
	 */
	private Reply submitTakeit(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		double money;
		try {
			money = Double.parseDouble(req.require("money"));
		} catch (NumberFormatException e) {
			throw new Reply.Fail("提现金额错误");
		}
		if (!(money > 0))
			throw new Reply.Fail("提现金额必须大于0");
		if (phone(user).isEmpty())
			throw new Reply.Fail("请先绑定手机");
		Map<String, Object> rn = realName(uid);
		if (rn == null || (Integer) rn.get("status") != REALNAME_APPROVED)
			throw new Reply.Fail("请先完成实名认证");
		Map<String, Object> card = card(uid);
		if (card == null || !String.valueOf(card.get("id")).equals(req.param("bank_id")))
			throw new Reply.Fail("请先绑定银行卡");
		synchronized (store) {
			Map<String, Object> w = wallet(uid);
			double left = number(w.get("takeit_money"));
			if (money > left)
				throw new Reply.Fail("可提现金额不足");
			w.put("takeit_money", round(left - money));
			w.put("frozen_money", round(number(w.get("frozen_money")) + money));
		}
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("bank_id", card.get("id"));
		row.put("card_no", card.get("card_no"));
		row.put("money", money);
		row.put("status", TAKEIT_APPLIED);
		row.put("notes", "");
		row.put("create_time", now);
		row.put("update_time", now);
		store.table(TAKEITS).insert(row);
		return Reply.ok("提现申请已提交", null);
	}

	/** page, pageSize, type (1 being paid out, 0 finished): data = {thisPage, list}, newest first. */
	private Reply takeitList(Request req) {
		Map<String, Object> user = req.user();
		boolean applied = req.intParam("type", 1) == 1;
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> t : store.table(TAKEITS).all()) {
			if (t.get("uid").equals(user.get("id")) && ((Integer) t.get("status") == TAKEIT_APPLIED) == applied)
				all.add(0, t);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("thisPage", Math.max(1, req.intParam("page", 1)));
		data.put("list", NearApi.page(all, req, 20));
		return Reply.ok("获取成功", data);
	}

	// ---- verification ----

	/**
	 * data = {status, phone_status, phone_detail, idcard_status, idcard_detail, bankcard_status,
	 * card_detail (the card or null)}.
	 */
	private Reply authinfo(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		String phone = phone(user);
		Map<String, Object> rn = realName(uid);
		Map<String, Object> card = card(uid);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("status", 1);
		data.put("phone_status", phone.isEmpty() ? 0 : 1);
		data.put("phone_detail", phone.isEmpty() ? "" : phone.substring(0, 3) + "****" + phone.substring(7));
		data.put("idcard_status", rn == null ? 0 : rn.get("status"));
		data.put("idcard_detail", rn == null ? "" : rn.get("real_name") + " " + mask((String) rn.get("id_number")));
		data.put("bankcard_status", card == null ? 0 : 1);
		data.put("card_detail", card);
		return Reply.ok("获取成功", data);
	}

	/** data = {realname, uid}: the approved real name of the caller. */
	private Reply getRealName(Request req) {
		Map<String, Object> user = req.user();
		Map<String, Object> rn = realName((Long) user.get("id"));
		if (rn == null || (Integer) rn.get("status") != REALNAME_APPROVED)
			throw new Reply.Fail("请先完成实名认证");
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("realname", rn.get("real_name"));
		data.put("uid", user.get("id"));
		return Reply.ok("获取成功", data);
	}

	/** real_name, id_number, files id_number_pic1, id_number_pic2, hand_id_pic: a new application. */
	private Reply submitRealName(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		String name = req.require("real_name").trim();
		String idNumber = req.require("id_number").trim();
		if (!idNumber.matches("\\d{17}[\\dXx]"))
			throw new Reply.Fail("身份证号码错误");
		Map<String, Object> old = realName(uid);
		if (old != null && (Integer) old.get("status") != REALNAME_REFUSED)
			throw new Reply.Fail((Integer) old.get("status") == REALNAME_APPROVED ? "您已通过实名认证" : "您的申请正在审核中");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("real_name", name);
		row.put("id_number", idNumber);
		for (String f : new String[] { "id_number_pic1", "id_number_pic2", "hand_id_pic" }) {
			Request.Upload upload = req.file(f);
			if (upload == null || upload.bytes.length == 0)
				throw new Reply.Fail("请上传身份证照片");
			row.put(f, req.saveFile(upload));
		}
		row.put("status", REALNAME_SUBMITTED);
		if (old != null)
			store.table(REALNAMES).remove((Long) old.get("id"));
		store.table(REALNAMES).insert(row);
		return Reply.ok("提交成功,请等待审核", null);
	}

	/** phone, code (sent with type 2): binds the phone to the caller. */
	private Reply bindPhone(Request req) {
		Map<String, Object> user = req.user();
		String phone = req.require("phone");
		if (!phone.matches("1\\d{10}"))
			throw new Reply.Fail("手机号格式错误");
		Map<String, Object> other = store.table(UserApi.TABLE).find("phone", phone);
		if (other != null && other != user)
			throw new Reply.Fail("该手机号已被绑定");
		Store.Code sent = store.code(phone);
		if (sent == null || sent.type != UserApi.CODE_BIND || !sent.code.equals(req.require("code"))
				|| System.currentTimeMillis() - sent.sentAt > UserApi.CODE_MILLIS)
			throw new Reply.Fail("验证码错误或已过期");
		store.removeCode(phone);
		user.put("phone", phone);
		return Reply.ok("绑定成功", null);
	}

	// ---- bank cards ----

	/** card_no: data = {bankname, cardtype, branch_info} of the card's bank (status envelope). */
	private Reply cardBin(Request req) {
		Map<String, Object> bin;
		try {
			req.user();
			bin = bin(req.require("card_no"));
		} catch (Reply.Fail e) {
			return Reply.fail(e.getMessage()).with("msg", e.getMessage());
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("bankname", bin.get("bankname"));
		data.put("cardtype", bin.get("cardtype"));
		data.put("branch_info", "");
		// The app reads "status" with "msg" here.
		return Reply.ok("获取成功", data).with("msg", "获取成功");
	}

	/**
	 * card_no, bank_name, branch_info, real_name, card_type: binds the card, once the phone is bound
	 * and the real name approved; the card must be in that name. data = {id}.
	 */
	private Reply submitCard(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		if (phone(user).isEmpty())
			throw new Reply.Fail("请先绑定手机");
		Map<String, Object> rn = realName(uid);
		if (rn == null || (Integer) rn.get("status") != REALNAME_APPROVED)
			throw new Reply.Fail("请先完成实名认证");
		if (!rn.get("real_name").equals(req.require("real_name").trim()))
			throw new Reply.Fail("持卡人与实名认证姓名不一致");
		if (card(uid) != null)
			throw new Reply.Fail("您已绑定银行卡");
		String cardNo = req.require("card_no").replace(" ", "");
		Map<String, Object> bin = bin(cardNo);
		String bankName = req.require("bank_name").trim();
		String branch = req.require("branch_info").trim();
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("card_type", req.intParam("card_type", (Integer) bin.get("cardtype")));
		row.put("bank_name", bankName);
		row.put("branch_info", branch);
		row.put("real_name", rn.get("real_name"));
		row.put("card_no", cardNo);
		row.put("status", 1);
		row.put("create_time", now);
		row.put("update_time", now);
		store.table(CARDS).insert(row);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", row.get("id"));
		return Reply.ok("绑定成功", data);
	}

	/** data = the caller's card, or null when none is bound. */
	private Reply getCard(Request req) {
		Map<String, Object> user = req.user();
		return Reply.ok("获取成功", card((Long) user.get("id")));
	}

	/** id: unbinds the caller's card. */
	private Reply deleteCard(Request req) {
		Map<String, Object> user = req.user();
		Map<String, Object> card = card((Long) user.get("id"));
		if (card == null || !String.valueOf(card.get("id")).equals(req.require("id")))
			throw new Reply.Fail("银行卡不存在");
		store.table(CARDS).remove((Long) card.get("id"));
		return Reply.ok("删除成功", null);
	}

	// ---- shared ----

	private Map<String, Object> wallet(long uid) {
		synchronized (store) {
			Map<String, Object> w = store.table(WALLETS).find("uid", uid);
			if (w == null) {
				w = new LinkedHashMap<>();
				w.put("uid", uid);
				w.put("takeit_money", 0d);
				w.put("frozen_money", 0d);
				w.put("total_takeit", 0d);
				store.table(WALLETS).insert(w);
			}
			return w;
		}
	}

	private Map<String, Object> realName(long uid) {
		return store.table(REALNAMES).find("uid", uid);
	}

	private Map<String, Object> card(long uid) {
		return store.table(CARDS).find("uid", uid);
	}

	private Map<String, Object> bin(String cardNo) {
		if (!cardNo.matches("\\d{15,19}"))
			throw new Reply.Fail("银行卡号错误");
		for (Map<String, Object> b : store.table(BINS).all()) {
			if (cardNo.startsWith((String) b.get("prefix")))
				return b;
		}
		throw new Reply.Fail("无法识别该银行卡");
	}

	private static String phone(Map<String, Object> user) {
		Object phone = user.get("phone");
		return phone == null ? "" : String.valueOf(phone);
	}

	private static String mask(String idNumber) {
		return idNumber.length() < 8 ? idNumber
				: idNumber.substring(0, 4) + "**********" + idNumber.substring(idNumber.length() - 4);
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100d;
	}
}
