// Stand-in for the app's backend HTTP API: the pay path (balance and WeChat payments of orders, top-ups).
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Pay path. Action "consume" pays one of the caller's unpaid orders (the keyword orders of
 * KeywordApi) for exactly its price. Paytype 1 pays from the balance and goes through only when
 * the balance covers it; paytype 2 opens a WeChat payment that stays pending. Action "recharge"
 * tops up the balance by money, by WeChat only: the payment stays pending until WeChat's notice
 * (completeRecharge, a test's call) credits it. Every payment is a row of table "pay" {uid, action,
 * target_id, money, paytype, status (0 pending, 1 paid), sign, prepayid (WeChat), ctime}.
 */
public final class PayApi {

	static final String PAYMENTS = "pay";
	static final int BALANCE = 1;
	static final int WECHAT = 2;

	private final Store store;
	private final SecureRandom random = new SecureRandom();

	private PayApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		PayApi api = new PayApi(server);
		server.route("api/Pay/requestPay", api::requestPay);
	}

	/**
	 * action, id (the order), money, paytype: data = the payment {id, sign}; sign is the receipt of
	 * a balance payment, or the JSON text of the WeChat pay request.
	 */
	private Reply requestPay(Request req) {
		Map<String, Object> user = req.user();
		long uid = (Long) user.get("id");
		String action = req.param("action").isEmpty() ? "consume" : req.param("action");
		if (!"consume".equals(action) && !"recharge".equals(action))
			throw new Reply.Fail("不支持的支付类型");
		int paytype = req.intParam("paytype", 0);
		if (paytype != BALANCE && paytype != WECHAT)
			throw new Reply.Fail("请选择支付方式");
		double money;
		try {
			money = Double.parseDouble(req.require("money"));
		} catch (NumberFormatException e) {
			throw new Reply.Fail("金额错误");
		}
		Map<String, Object> pay = new LinkedHashMap<>();
		pay.put("uid", uid);
		pay.put("action", action);
		pay.put("paytype", paytype);
		if ("recharge".equals(action)) {
			if (paytype != WECHAT)
				throw new Reply.Fail("充值请使用微信支付");
			if (money < 0.01)
				throw new Reply.Fail("金额错误");
			pay.put("target_id", 0L);
			pay.put("money", money);
			return weChat(pay);
		}
		Map<String, Object> order = store.table(KeywordApi.ORDERS).get(req.longParam("id", 0));
		if (order == null || (Long) order.get("uid") != uid)
			throw new Reply.Fail("订单不存在");
		double price = ((Number) order.get("price")).doubleValue();
		if (Math.abs(price - money) >= 0.005)
			throw new Reply.Fail("支付金额与订单金额不符");
		pay.put("target_id", order.get("id"));
		pay.put("money", price);
		synchronized (order) {
			if ((Integer) order.get("status") != 0)
				throw new Reply.Fail("订单已支付");
			if (paytype == BALANCE) {
				synchronized (user) {
					double balance = ((Number) user.get("money")).doubleValue();
					if (balance + 0.005 < price)
						throw new Reply.Fail("余额不足");
					AccountApi.add(user, "money", -price);
					AccountApi.add(user, "pay", price);
				}
				long now = System.currentTimeMillis() / 1000;
				order.put("status", 1);
				order.put("paytime", now);
				order.put("payway", BALANCE);
				AccountApi.record(store, uid, price, "购买关键词" + order.get("keywords"), "消费",
						String.valueOf(order.get("tradecode")), 1, "");
				pay.put("status", 1);
				pay.put("sign", hex(16));
				pay.put("ctime", now);
				store.table(PAYMENTS).insert(pay);
				return Reply.ok("支付成功", view(pay));
			}
		}
		return weChat(pay);
	}

	/**
	 * WeChat's notice that the top-up it was asked to pay (its prepayid) is paid: the balance grows
	 * by its money. The WeChat stand-in never pays, so only a test calls this.
	 */
	public static void completeRecharge(BackendServer server, String prepayid) {
		Map<String, Object> pay = server.store().table(PAYMENTS).find("prepayid", prepayid);
		if (pay == null || !"recharge".equals(pay.get("action")))
			throw new IllegalArgumentException("no top-up " + prepayid);
		synchronized (pay) {
			if ((Integer) pay.get("status") != 0)
				throw new IllegalStateException("top-up already paid: " + prepayid);
			pay.put("status", 1);
		}
		AccountApi.deposit(server, (Long) pay.get("uid"), ((Number) pay.get("money")).doubleValue(), "微信充值");
	}

	/**
	 * WeChat: the request the app hands to the WeChat SDK; the payment stays pending until WeChat
	 * confirms it, which for an order this stand-in does not do.
	 */
	private Reply weChat(Map<String, Object> pay) {
		Map<String, Object> wx = new LinkedHashMap<>();
		wx.put("appid", setting("drabeno.wx.appId"));
		wx.put("partnerid", "stand-in");
		// The prepay id is made here from random hex, while with WeChat Pay it is issued by WeChat
		// in answer to the merchant's unified order request, and the app can only pay against an
		// id that WeChat issued.
		wx.put("prepayid", "wx" + hex(14));
		pay.put("prepayid", wx.get("prepayid"));
		wx.put("package", "Sign=WXPay");
		wx.put("noncestr", hex(16));
		wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The sign is random hex and is not derived from the other fields. WeChat Pay instead
		// requires it to be computed over the request fields with the merchant's API key.
		wx.put("sign", hex(16).toUpperCase());
		pay.put("status", 0);
		pay.put("sign", Json.write(wx));
		pay.put("ctime", System.currentTimeMillis() / 1000);
		store.table(PAYMENTS).insert(pay);
		return Reply.ok("请在微信中完成支付", view(pay));
	}

	private static Map<String, Object> view(Map<String, Object> pay) {
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("id", pay.get("id"));
		v.put("sign", pay.get("sign"));
		return v;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** A value of the app's settings file, "" when it is absent. */
	private static String setting(String key) {
		Properties p = new Properties();
		try (InputStream in = PayApi.class.getResourceAsStream("/drabeno.properties")) {
			if (in != null)
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p.getProperty(key, "").trim();
	}
}
