// Stand-in for the app's backend HTTP API: the server, its routes and its accessors for tests.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working HTTP server that answers the app's API paths from data kept in memory. Every path
 * takes GET or POST (query, form-encoded or multipart fields, merged), checks client_id and
 * client_secret unless routed with NO_CLIENT, and answers HTTP 200 with a JSON envelope (see
 * Reply). A path matches when the request path equals it or ends with "/" + it, so any API path
 * prefix of the app's settings works. Uploaded files are served back under files/KEY; a picture's
 * address also answers with "&w=..&h=.." appended, as the app asks for a picture at a size. Every
 * user's head is DEFAULT_HEAD until one is uploaded; it is served as a plain grey square. The
 * app's default picture, DEFAULT_PICTURE, is served as a plain light blue square.
 *
 * Areas add their paths in their register(BackendServer) method: UserApi, SystemApi, ShoutApi.
 */
public class BackendServer {

	/** Route flag: the path answers {"status","message","data"} instead of {"state","msg","data"}. */
	public static final int STATUS_ENVELOPE = 1;
	/** Route flag: the app calls the path with auth=false, so no client credentials come with it. */
	public static final int NO_CLIENT = 2;
	/** Path of the head picture that every user has until a head is uploaded. */
	public static final String DEFAULT_HEAD = "Public/image/head.png";
	/** Path of the picture that the app loads for whatever has no picture of its own. */
	public static final String DEFAULT_PICTURE = "Public/image/default.png";

	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	private static class Route {
		final int flags;
		final Handler handler;

		Route(int flags, Handler handler) {
			this.flags = flags;
			this.handler = handler;
		}
	}

	private final String clientId;
	private final String clientSecret;
	private final byte[] imKey = new byte[32];
	private final Store store = new Store();
	private final Map<String, Route> routes = new LinkedHashMap<>();
	private HttpServer http;

	/** Client credentials from the app's settings file, classpath resource "/drabeno.properties". */
	public BackendServer() {
		this(setting("drabeno.oauth2.clientId"), setting("drabeno.oauth2.clientSecret"));
	}

	public BackendServer(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		new SecureRandom().nextBytes(imKey);
		UserApi.register(this);
		SystemApi.register(this);
		MessageApi.register(this);
		ShoutApi.register(this);
		NearApi.register(this);
		AccountApi.register(this);
		FriendApi.register(this);
		KeywordApi.register(this);
		PayApi.register(this);
		ProfileApi.register(this);
		ChatGroupApi.register(this);
		PushApi.register(this);
		WalletApi.register(this);
		StoreApi.register(this);
		SpreadApi.register(this);
		ShoppingApi.register(this);
	}

	private static String setting(String key) {
		Properties p = new Properties();
		try (InputStream in = BackendServer.class.getResourceAsStream("/drabeno.properties")) {
			if (in == null)
				throw new IllegalStateException("drabeno.properties is not on the classpath");
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String value = p.getProperty(key);
		if (value == null || value.trim().isEmpty())
			throw new IllegalStateException(key + " is not set in drabeno.properties");
		return value.trim();
	}

	/** Adds a path answered in the state envelope, with client credentials checked. */
	public void route(String path, Handler handler) {
		route(path, 0, handler);
	}

	/** Adds a path; flags combine STATUS_ENVELOPE and NO_CLIENT. Paths match case-insensitively. */
	public void route(String path, int flags, Handler handler) {
		routes.put(path.toLowerCase(), new Route(flags, handler));
	}

	/** Starts listening on 127.0.0.1; port 0 takes a free port. */
	public BackendServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/" — the server URL for the app's settings (API path then "" ). */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public Store store() {
		return store;
	}

	/** The last verification code sent to this phone and not yet used, or null: the "SMS". */
	public String lastCode(String phone) {
		Store.Code c = store.code(phone);
		return c == null ? null : c.code;
	}

	/**
	 * Publishes a release of the app: the package is kept and served back, and the version check
	 * offers it to clients running an older version. Returns its download URL.
	 */
	public String publishRelease(String version, String fileName, byte[] apk, boolean enforce) {
		String url = getUrl() + "files/" + store.saveFile(fileName, "application/vnd.android.package-archive", apk);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("version", version);
		row.put("url", url);
		row.put("enforce", enforce ? 1 : 0);
		row.put("ctime", System.currentTimeMillis() / 1000);
		store.table(SystemApi.RELEASES).insert(row);
		return url;
	}

	/** Adds an ad of a client type (0 home, 2 shopping); gov = a government ad; "" area parts match all. */
	public void addAdv(int clientType, boolean gov, String litpic, String url, String province, String city,
			String district, String street) {
		SystemApi.addAdv(store, clientType, gov, litpic, url, province, city, district, street);
	}

	/** Adds a configuration entry (e.g. 1001 = the service phone in value). */
	public void addConfiguration(int systemId, String name, String value, String variable, String descript) {
		SystemApi.addConfiguration(store, systemId, name, value, variable, descript);
	}

	public void addCompanyType(long pid, String typename) {
		SystemApi.addCompanyType(store, pid, typename);
	}

	/** Adds a system announcement, for everyone or (userids "1,2") for those users. */
	public void addAnnouncement(String title, String content, String userids) {
		SystemApi.addAnnouncement(store, title, content, userids);
	}

	/** Adds a notice of a government user, shown to the users within range metres of lat/lng. */
	public void addGovNotice(long uid, String department, String title, String content, double lat, double lng,
			long range) {
		SystemApi.addGovNotice(store, uid, department, title, content, lat, lng, range);
	}

	/** Adds a valid time (seconds) offered for a type of item (1 = bills). */
	public void addValidTime(int type, long activetime, String name, int sort) {
		ShoutApi.addValidTime(store, type, activetime, name, sort);
	}

	/** Adds a release scope of a shout type; activetime must be an added valid time. */
	public void addReleaseScope(String typeid, long range, String rangename, int sort, long activetime,
			int maxreplycount) {
		ShoutApi.addReleaseScope(store, typeid, range, rangename, sort, activetime, maxreplycount);
	}

	/** Adds an entry to a government user's knowledge base; area codes 0 = the whole level. */
	public void addGovKnowledge(long uid, String department, String title, String keywords, String content,
			long provinceCode, long cityCode, long districtCode, long streetCode) {
		ShoutApi.addGovKnowledge(store, uid, department, title, keywords, content, provinceCode, cityCode,
				districtCode, streetCode);
	}

	/** The IM signature for an identifier: base64url("identifier:expiry:hmac"), valid 180 days. */
	public String userSig(String identifier) {
		long expiry = System.currentTimeMillis() / 1000 + 180L * 24 * 3600;
		String text = identifier + ":" + expiry;
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString((text + ":" + hmac(text)).getBytes(StandardCharsets.UTF_8));
	}

	/** True when sig was issued by this server for identifier and has not expired. */
	public boolean checkUserSig(String identifier, String sig) {
		try {
			String[] parts = new String(Base64.getUrlDecoder().decode(sig), StandardCharsets.UTF_8).split(":");
			return parts.length == 3 && parts[0].equals(identifier)
					&& Long.parseLong(parts[1]) > System.currentTimeMillis() / 1000
					&& MessageDigest.isEqual(hmac(parts[0] + ":" + parts[1]).getBytes(StandardCharsets.UTF_8),
							parts[2].getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return false;
		}
	}

	private String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(imKey, "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			// the app appends "&w=600&h=600" to a picture's address: the picture is the part before
			String picture = path.replaceFirst("&.*", "");
			if (picture.startsWith("files/")) {
				serveFile(ex, picture.substring("files/".length()));
				return;
			}
			if (picture.endsWith(DEFAULT_HEAD)) {
				send(ex, 200, "image/png", square(0xcccccc));
				return;
			}
			if (picture.endsWith(DEFAULT_PICTURE)) {
				send(ex, 200, "image/png", square(0xc5d9ec));
				return;
			}
			String key = path.toLowerCase();
			Route route = null;
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				if (key.equals(e.getKey()) || key.endsWith("/" + e.getKey())) {
					route = e.getValue();
					key = e.getKey();
					break;
				}
			}
			if (route == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request req = new Request(this, ex, key);
			Reply reply;
			if ((route.flags & NO_CLIENT) == 0
					&& !(clientId.equals(req.param("client_id")) && clientSecret.equals(req.param("client_secret")))) {
				reply = Reply.fail("客户端认证失败");
			} else {
				try {
					reply = route.handler.handle(req);
				} catch (Reply.Fail f) {
					reply = Reply.fail(f.getMessage());
				}
			}
			byte[] body = Json.write(reply.body((route.flags & STATUS_ENVELOPE) != 0)).getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/json; charset=utf-8", body);
		} catch (Exception e) {
			// A fault of the stand-in itself: answered 500 so the app sees a transport failure.
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String key) throws IOException {
		Store.StoredFile f = store.file(key);
		if (f == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(f), f.bytes);
	}

	/** A plain square of the given colour. */
	private static byte[] square(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The type by file name first, since android-async-http sends files as application/octet-stream. */
	private static String contentType(Store.StoredFile f) {
		String name = f.key.toLowerCase();
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
			return "image/jpeg";
		if (name.endsWith(".gif"))
			return "image/gif";
		if (name.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (name.endsWith(".amr"))
			return "audio/amr";
		return f.contentType != null && !f.contentType.isEmpty() ? f.contentType : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Usage: BackendServer PORT [CLIENT_ID CLIENT_SECRET]; port 0 takes a free port. Prints the URL. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer server = args.length >= 3 ? new BackendServer(args[1], args[2]) : new BackendServer();
		// -Dbackend.data=FILE: the operator's admin-side rows (see AdminData)
		if (System.getProperty("backend.data") != null)
			AdminData.load(server, java.nio.file.Paths.get(System.getProperty("backend.data")));
		server.start(port);
		System.out.println(server.getUrl());
	}
}
