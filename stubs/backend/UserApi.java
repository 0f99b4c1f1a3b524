// Stand-in for the app's backend HTTP API: the user paths (code, register, login, bind, password, info, avatar, logout).
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * User paths. A user is a row of table "user" whose keys are the User entity's JSON names; the keys
 * in PRIVATE stay on the server. Login, register and third-party login answer
 * data = {"user_info": {User…, "usrSig", "identifier"}, "token": {"access_token", "expires_in",
 * "refresh_token"}}.
 */
final class UserApi {

	static final String TABLE = "user";
	/** Token lifetime in seconds, sent as token.expires_in. */
	static final long TOKEN_SECONDS = 7L * 24 * 3600;
	/** How long a sent verification code can be used, in milliseconds. */
	static final long CODE_MILLIS = 10L * 60 * 1000;
	static final int CODE_REGISTER = 0;
	static final int CODE_FIND_PASSWORD = 1;
	static final int CODE_BIND = 2;

	private static final Set<String> PRIVATE = Set.of("password", "salt", "platform", "platform_uid",
			"third_oauth_token", "third_oauth_token_secret", "phone_imei", "phone_mac", "invite_uid");
	private static final String[] STRING_FIELDS = { "username", "nickname", "realname", "phone", "tel", "head",
			"address", "provinces_name", "urban_name", "county_name", "streets_name", "village_name", "inviteCode",
			"keywords", "hot_keywords", "companyTypeName", "company_address", "company_tel", "company_shopname",
			"company_license", "company_certificate", "company_userphoto", "company_placeshowone",
			"company_placeshowtwo", "company_placeshowthree", "businesstime", "touchname", "IDnumber",
			"account_name", "account_number", "account_bankname", "bizkeywords", "servicerange",
			"servicerange_name" };
	private static final String[] INT_FIELDS = { "sex", "isbusiness", "auth_type", "companyTypeId", "companystate",
			"state", "isdelivery" };
	private static final String[] DOUBLE_FIELDS = { "money", "cash", "coupon", "pay", "earn" };

	private final BackendServer server;
	private final Store.Table users;
	private final SecureRandom random = new SecureRandom();

	private UserApi(BackendServer server) {
		this.server = server;
		this.users = server.store().table(TABLE);
	}

	static void register(BackendServer server) {
		UserApi api = new UserApi(server);
		server.route("api/login/sendcode", api::sendCode);
		server.route("api/login/register", api::register);
		server.route("api/login/login", api::login);
		server.route("api/login/thirdlogin", api::thirdLogin);
		server.route("api/login/logout", api::logout);
		server.route("api/login/bind", api::bind);
		server.route("api/login/findpassword", api::findPassword);
		server.route("api/user/checkstatus", api::checkStatus);
		server.route("api/user/getuserinfo", api::getUserInfo);
		server.route("api/user/avatar", api::uploadAvatar);
	}

	/** phone, type (0 register, 1 find password, 2 bind phone): keeps a 6-digit code for the phone. */
	private Reply sendCode(Request req) {
		String phone = phone(req);
		int type = req.intParam("type", CODE_REGISTER);
		boolean taken = users.find("phone", phone) != null;
		if (type == CODE_FIND_PASSWORD && !taken)
			throw new Reply.Fail("该手机号未注册");
		if (type != CODE_FIND_PASSWORD && taken)
			throw new Reply.Fail(type == CODE_BIND ? "该手机号已被绑定" : "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		server.store().putCode(phone, new Store.Code(code, type, System.currentTimeMillis()));
		return Reply.ok("验证码已发送", null);
	}

	/**
	 * username (default phone), password, oldpassword (the repeat), phone, code, inviteCode,
	 * isbusiness, long, lat, city, phone_imei, phone_mac. Logs the new user in.
	 */
	private Reply register(Request req) {
		String phone = phone(req);
		String password = req.require("password");
		if (password.length() < 6 || password.length() > 20)
			throw new Reply.Fail("密码长度6-20位");
		if (!req.param("oldpassword").isEmpty() && !req.param("oldpassword").equals(password))
			throw new Reply.Fail("两次输入的密码不一致");
		String username = req.param("username").isEmpty() ? phone : req.param("username");
		if (users.find("phone", phone) != null)
			throw new Reply.Fail("该手机号已注册");
		if (users.find("username", username) != null)
			throw new Reply.Fail("用户名已存在");
		Map<String, Object> inviter = null;
		if (!req.param("inviteCode").isEmpty()) {
			inviter = users.find("inviteCode", req.param("inviteCode"));
			if (inviter == null)
				throw new Reply.Fail("邀请码不存在");
		}
		useCode(phone, req.require("code"), CODE_REGISTER);
		Map<String, Object> user = newUser(req, username, "", phone);
		user.put("isbusiness", req.intParam("isbusiness", 0));
		user.put("urban_name", req.param("city"));
		user.put("long", req.param("long"));
		user.put("lat", req.param("lat"));
		if (inviter != null)
			user.put("invite_uid", inviter.get("id"));
		setPassword(user, password);
		device(user, req);
		insert(user);
		return loginReply("注册成功", user);
	}

	/** username (account name or phone; phone is also taken), password, phone_imei, phone_mac. */
	private Reply login(Request req) {
		String account = req.param("username").isEmpty() ? req.param("phone") : req.param("username");
		if (account.isEmpty())
			throw new Reply.Fail("请输入账号");
		String password = req.require("password");
		Map<String, Object> user = users.find("username", account);
		if (user == null)
			user = users.find("phone", account);
		if (user == null || !user.containsKey("salt") || !hash((String) user.get("salt"), password).equals(user.get("password")))
			throw new Reply.Fail("账号或密码错误");
		device(user, req);
		return loginReply("登录成功", user);
	}

	/**
	 * platform_uid, platform, third_oauth_token, third_oauth_token_secret, nickname, phone_imei,
	 * phone_mac. The first login of a platform account creates its user (no phone, no password).
	 */
	private Reply thirdLogin(Request req) {
		String platform = req.require("platform");
		String platformUid = req.require("platform_uid");
		Map<String, Object> user = null;
		for (Map<String, Object> row : users.all()) {
			if (platform.equals(row.get("platform")) && platformUid.equals(row.get("platform_uid")))
				user = row;
		}
		if (user == null) {
			user = newUser(req, platform + "_" + platformUid, req.param("nickname"), "");
			user.put("platform", platform);
			user.put("platform_uid", platformUid);
			insert(user);
		}
		user.put("third_oauth_token", req.param("third_oauth_token"));
		user.put("third_oauth_token_secret", req.param("third_oauth_token_secret"));
		device(user, req);
		return loginReply("登录成功", user);
	}

	/** oauth_token, uid (when sent, must be the token's user): revokes the token. */
	private Reply logout(Request req) {
		Map<String, Object> user = req.user();
		long uid = req.longParam("uid", 0);
		if (uid > 0 && uid != (Long) user.get("id"))
			throw new Reply.Fail("用户不匹配");
		server.store().revokeToken(req.param("oauth_token"));
		return Reply.ok("已退出登录", null);
	}

	/**
	 * oauth_token, phone, code (sent with type 2), password (optional, 6-20): the caller's account
	 * takes the phone (and the password); answers a new login of that account.
	 */
	private Reply bind(Request req) {
		Map<String, Object> user = req.user();
		String phone = phone(req);
		String password = req.param("password");
		if (!password.isEmpty() && (password.length() < 6 || password.length() > 20))
			throw new Reply.Fail("密码长度6-20位");
		Map<String, Object> holder = users.find("phone", phone);
		if (holder != null && holder != user)
			throw new Reply.Fail("该手机号已被绑定");
		useCode(phone, req.require("code"), CODE_BIND);
		user.put("phone", phone);
		if (!password.isEmpty())
			setPassword(user, password);
		device(user, req);
		server.store().revokeToken(req.param("oauth_token"));
		return loginReply("绑定成功", user);
	}

	/** phone, code (sent with type 1), password (6-20): sets the password of the phone's account. */
	private Reply findPassword(Request req) {
		String phone = phone(req);
		String password = req.require("password");
		if (password.length() < 6 || password.length() > 20)
			throw new Reply.Fail("密码长度6-20位");
		Map<String, Object> user = users.find("phone", phone);
		if (user == null)
			throw new Reply.Fail("该手机号未注册");
		useCode(phone, req.require("code"), CODE_FIND_PASSWORD);
		setPassword(user, password);
		return Reply.ok("密码已重置", null);
	}

	/** oauth_token: data = the caller's user. */
	private Reply checkStatus(Request req) {
		return Reply.ok("获取成功", view(req.user()));
	}

	/** oauth_token, uid: data = that user. */
	private Reply getUserInfo(Request req) {
		req.user();
		Map<String, Object> user = users.get(req.longParam("uid", 0));
		if (user == null)
			throw new Reply.Fail("用户不存在");
		return Reply.ok("获取成功", view(user));
	}

	/** oauth_token, avatar (file): keeps it as the caller's head; answers top-level "head" = its URL. */
	private Reply uploadAvatar(Request req) {
		Map<String, Object> user = req.user();
		Request.Upload avatar = req.file("avatar");
		if (avatar == null || avatar.bytes.length == 0)
			throw new Reply.Fail("请选择头像");
		String url = req.saveFile(avatar);
		user.put("head", url);
		return Reply.ok("上传成功", view(user)).with("head", url);
	}

	private static String phone(Request req) {
		String phone = req.require("phone");
		if (!phone.matches("1\\d{10}"))
			throw new Reply.Fail("手机号格式错误");
		return phone;
	}

	/** Checks the code last sent to phone for this purpose, then uses it up. */
	private void useCode(String phone, String code, int type) {
		Store.Code sent = server.store().code(phone);
		if (sent == null || sent.type != type || !sent.code.equals(code)
				|| System.currentTimeMillis() - sent.sentAt > CODE_MILLIS)
			throw new Reply.Fail("验证码错误或已过期");
		server.store().removeCode(phone);
	}

	private Map<String, Object> newUser(Request req, String username, String nickname, String phone) {
		Map<String, Object> user = new LinkedHashMap<>();
		// Placeholders keep id and uid first in the JSON; insert gives their values.
		user.put("id", 0L);
		user.put("uid", 0L);
		for (String f : STRING_FIELDS)
			user.put(f, "");
		for (String f : INT_FIELDS)
			user.put(f, 0);
		for (String f : DOUBLE_FIELDS)
			user.put(f, 0.0);
		user.put("hyh_value", 0L);
		user.put("passtime", 0L);
		user.put("username", username);
		user.put("nickname", nickname);
		user.put("phone", phone);
		user.put("head", req.baseUrl + BackendServer.DEFAULT_HEAD);
		String code;
		do {
			code = Long.toString(100000 + random.nextInt(900000), 36).toUpperCase();
		} while (users.find("inviteCode", code) != null);
		user.put("inviteCode", code);
		user.put("ctime", System.currentTimeMillis() / 1000);
		return user;
	}

	private void insert(Map<String, Object> user) {
		users.insert(user);
		user.put("uid", user.get("id"));
	}

	private static void device(Map<String, Object> user, Request req) {
		user.put("phone_imei", req.param("phone_imei"));
		user.put("phone_mac", req.param("phone_mac"));
	}

	private void setPassword(Map<String, Object> user, String password) {
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		String s = new java.math.BigInteger(1, salt).toString(16);
		user.put("salt", s);
		user.put("password", hash(s, password));
	}

	private static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
			return new java.math.BigInteger(1, d).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's JSON: its row without the PRIVATE keys. */
	static Map<String, Object> view(Map<String, Object> user) {
		Map<String, Object> v = new LinkedHashMap<>(user);
		v.keySet().removeAll(PRIVATE);
		return v;
	}

	/** Issues a token and an IM signature for the user; the IM identifier is the user id as text. */
	private Reply loginReply(String msg, Map<String, Object> user) {
		String identifier = String.valueOf(user.get("id"));
		Store.Token t = new Store.Token(randomHex(), randomHex(), (Long) user.get("id"),
				System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
		server.store().putToken(t);
		Map<String, Object> info = view(user);
		info.put("identifier", identifier);
		info.put("usrSig", server.userSig(identifier));
		Map<String, Object> token = new LinkedHashMap<>();
		token.put("access_token", t.accessToken);
		token.put("expires_in", TOKEN_SECONDS);
		token.put("refresh_token", t.refreshToken);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("user_info", info);
		data.put("token", token);
		return Reply.ok(msg, data);
	}

	private String randomHex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
