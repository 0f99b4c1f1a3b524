// Stand-in for the app's backend HTTP API: the shop paths (a seller's shop, its banners and goods).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop paths, answered in the status envelope (store_edit in the state one). A shop is a row of table "store" {uid, name,
 * intro, field (stored logo key), locations, location, lat, long}, opened by the admin-side
 * addStore; its banners are rows of "store_slider" {store_id, image (URL)}, at most six. Goods are
 * rows of table "goods" (the one the goods search reads) {uid, store_id, name, keyword, list_price,
 * price, content, shipping_manner, shipping_fee, status (0 off shelf, 1 on sale), images (stored
 * keys), price_name, price_value, price_stock, ...}. Only the shop's owner changes it.
 */
public final class StoreApi {

	static final String STORES = "store";
	static final String SLIDERS = "store_slider";
	static final int MAX_SLIDERS = 6;
	static final int MAX_IMAGES = 10;

	private final Store store;

	private StoreApi(BackendServer server) {
		this.store = server.store();
	}

	static void register(BackendServer server) {
		StoreApi api = new StoreApi(server);
		int flags = BackendServer.STATUS_ENVELOPE;
		server.route("api/shop/store_edit", BackendServer.NO_CLIENT, api::storeEdit);
		server.route("api/shop/store_edit_do", flags, api::storeEditDo);
		server.route("api/Shop/sliders_del_do", flags, api::sliderDel);
		server.route("api/shop/goods_edit", flags | BackendServer.NO_CLIENT, api::goodsEdit);
		server.route("api/Shop/goods_adds_do", flags, api::goodsAdd);
		server.route("api/Shop/goods_edit_do", flags, api::goodsEditDo);
		server.route("api/Shop/goods_image_del_do", flags, api::goodsImageDel);
		server.route("api/Shop/goods_del_do", flags, api::goodsDel);
	}

	// ---- admin side (tests, start command) ----

	/** Opens a shop for user uid. Returns its id. */
	public static long addStore(BackendServer server, long uid, String name, String intro) {
		if (server.store().table(UserApi.TABLE).get(uid) == null)
			throw new IllegalArgumentException("no user " + uid);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", uid);
		row.put("name", name);
		row.put("intro", intro);
		row.put("field", "");
		row.put("locations", "");
		row.put("location", "");
		row.put("lat", 0d);
		row.put("long", 0d);
		return (Long) server.store().table(STORES).insert(row).get("id");
	}

	/** The banners of shop storeId, in order. */
	public static List<Map<String, Object>> sliders(BackendServer server, long storeId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : server.store().table(SLIDERS).all()) {
			if (s.get("store_id").equals(storeId))
				list.add(s);
		}
		return list;
	}

	// ---- shop ----

	/**
	 * id: data = the shop {id, uid, name (texts), intro, photo (URL), field, locations, location,
	 * lat, long, sliders_images [{sliders_id, image}]}.
	 */
	private Reply storeEdit(Request req) {
		Map<String, Object> s = shop(req.longParam("id", 0));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", String.valueOf(s.get("id")));
		data.put("uid", String.valueOf(s.get("uid")));
		data.put("name", s.get("name"));
		data.put("intro", s.get("intro"));
		String field = (String) s.get("field");
		data.put("field", field);
		data.put("photo", field.isEmpty() ? "" : url(req, field));
		data.put("locations", s.get("locations"));
		data.put("location", s.get("location"));
		data.put("lat", s.get("lat"));
		data.put("long", s.get("long"));
		List<Object> sliders = new ArrayList<>();
		for (Map<String, Object> b : sliders(req.server, (Long) s.get("id"))) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("sliders_id", String.valueOf(b.get("id")));
			item.put("image", b.get("image"));
			sliders.add(item);
		}
		data.put("sliders_images", sliders);
		return Reply.ok("获取成功", data);
	}

	/**
	 * id, name (≤20), intro (≤150), [photo (stored key)], [sliders_add "[url, url]"], [locations,
	 * location, lat, long].
	 */
	private Reply storeEditDo(Request req) {
		Map<String, Object> s = ownShop(req, req.longParam("id", 0));
		String name = req.require("name").trim();
		if (name.length() > 20)
			throw new Reply.Fail("店铺名称不能超过20个字");
		String intro = req.param("intro");
		if (intro.length() > 150)
			throw new Reply.Fail("店铺简介不能超过150个字");
		List<String> added = list(req.param("sliders_add"));
		if (sliders(req.server, (Long) s.get("id")).size() + added.size() > MAX_SLIDERS)
			throw new Reply.Fail("海报最多" + MAX_SLIDERS + "张");
		s.put("name", name);
		s.put("intro", intro);
		if (!req.param("photo").isEmpty())
			s.put("field", req.param("photo"));
		for (String key : new String[] { "locations", "location" }) {
			if (req.params.containsKey(key))
				s.put(key, req.param(key));
		}
		if (req.params.containsKey("lat"))
			s.put("lat", number(req.param("lat")));
		if (req.params.containsKey("long"))
			s.put("long", number(req.param("long")));
		for (String image : added) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("store_id", s.get("id"));
			row.put("image", image);
			store.table(SLIDERS).insert(row);
		}
		return Reply.ok("保存成功", null);
	}

	/** sliders_id: removes a banner of the caller's shop. */
	private Reply sliderDel(Request req) {
		Map<String, Object> b = store.table(SLIDERS).get(req.longParam("sliders_id", 0));
		if (b == null)
			throw new Reply.Fail("海报不存在");
		ownShop(req, (Long) b.get("store_id"));
		store.table(SLIDERS).remove((Long) b.get("id"));
		return Reply.ok("删除成功", null);
	}

	// ---- goods ----

	/**
	 * goods_id: data = the goods, its single values as texts, images as [[url, key], ...] and the
	 * variants as the parallel lists price_name, price_value, price_stock (+ price_original,
	 * proportion when given).
	 */
	private Reply goodsEdit(Request req) {
		Map<String, Object> g = goods(req.longParam("goods_id", 0));
		Map<String, Object> data = new LinkedHashMap<>();
		for (String key : new String[] { "id", "uid", "store_id", "name", "keyword", "list_price", "shipping_fee",
				"shipping_manner", "status", "content" })
			data.put(key, String.valueOf(g.getOrDefault(key, "")));
		List<Object> images = new ArrayList<>();
		for (Object key : (List<?>) g.get("images")) {
			List<Object> pair = new ArrayList<>();
			pair.add(url(req, (String) key));
			pair.add(key);
			images.add(pair);
		}
		data.put("images", images);
		for (String key : new String[] { "price_name", "price_value", "price_stock", "price_original", "proportion" }) {
			if (g.containsKey(key))
				data.put(key, g.get(key));
		}
		return Reply.ok("获取成功", data);
	}

	/** store_id, status, name, list_price, content, shipping_manner, [shipping_fee], images, variants. */
	private Reply goodsAdd(Request req) {
		Map<String, Object> s = ownShop(req, req.longParam("store_id", 0));
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("uid", s.get("uid"));
		g.put("store_id", s.get("id"));
		g.put("sell", "0");
		fill(g, req, true);
		store.table(ShoutApi.GOODS).insert(g);
		return Reply.ok("添加成功", null);
	}

	/** id, then the fields of goods_adds_do that are sent. */
	private Reply goodsEditDo(Request req) {
		Map<String, Object> g = ownGoods(req, req.longParam("id", 0));
		Map<String, Object> copy = new LinkedHashMap<>(g);
		fill(copy, req, false);
		g.putAll(copy);
		return Reply.ok("保存成功", null);
	}

	/** id (goods), image (stored key): removes that image of the caller's goods. */
	private Reply goodsImageDel(Request req) {
		Map<String, Object> g = ownGoods(req, req.longParam("id", 0));
		List<?> images = (List<?>) g.get("images");
		String key = req.require("image");
		if (!images.contains(key))
			throw new Reply.Fail("图片不存在");
		List<Object> left = new ArrayList<>(images);
		left.remove(key);
		g.put("images", left);
		req.server.store().removeFile(key);
		return Reply.ok("删除成功", null);
	}

	/** id: removes the caller's goods. */
	private Reply goodsDel(Request req) {
		Map<String, Object> g = ownGoods(req, req.longParam("id", 0));
		store.table(ShoutApi.GOODS).remove((Long) g.get("id"));
		return Reply.ok("删除成功", null);
	}

	/** Takes the goods fields of the request into g; on add the name, price and images are required. */
	private void fill(Map<String, Object> g, Request req, boolean add) {
		if (add || req.params.containsKey("name")) {
			String name = req.require("name").trim();
			g.put("name", name);
			g.put("keyword", req.params.containsKey("keyword") ? req.param("keyword") : name);
		}
		if (add || req.params.containsKey("list_price")) {
			// The newer goods form sends no list_price: its list price is the first original price.
			List<String> originals = list(req.param("price_original"));
			double price = number(!req.params.containsKey("list_price") && !originals.isEmpty() ? originals.get(0)
					: req.require("list_price"));
			if (price < 0)
				throw new Reply.Fail("价格错误");
			g.put("list_price", price);
			g.put("price", price);
		}
		for (String key : new String[] { "content", "status", "shipping_manner", "showguangjie", "rule", "sdate",
				"edate" }) {
			if (req.params.containsKey(key))
				g.put(key, req.param(key));
		}
		g.putIfAbsent("status", "1");
		g.putIfAbsent("shipping_manner", "1");
		String manner = String.valueOf(g.get("shipping_manner"));
		g.put("shipping_fee", manner.equals("2") || manner.equals("3") ? String.format("%.2f",
				number(req.params.containsKey("shipping_fee") ? req.param("shipping_fee") : "0")) : "0");
		if (req.params.containsKey("images")) {
			// On edit the sent images join the stored ones; stored images are removed by
			// goods_image_del_do.
			List<String> images = new ArrayList<>();
			if (!add && g.get("images") != null)
				for (Object key : (List<?>) g.get("images"))
					images.add((String) key);
			for (String key : list(req.param("images")))
				if (!images.contains(key))
					images.add(key);
			if (images.size() > MAX_IMAGES)
				throw new Reply.Fail("商品图片最多" + MAX_IMAGES + "张");
			g.put("images", images);
		}
		if (add && (!g.containsKey("images") || ((List<?>) g.get("images")).isEmpty()))
			throw new Reply.Fail("请添加商品图片");
		if (req.params.containsKey("price_name")) {
			List<String> names = list(req.param("price_name"));
			List<Double> values = numbers(list(req.param("price_value")));
			List<Double> stocks = numbers(list(req.param("price_stock")));
			if (names.isEmpty() || names.size() != values.size() || names.size() != stocks.size())
				throw new Reply.Fail("规格信息不完整");
			List<Object> stockInts = new ArrayList<>();
			for (Double d : stocks)
				stockInts.add(d.intValue());
			g.put("price_name", names);
			g.put("price_value", values);
			g.put("price_stock", stockInts);
			g.put("price", values.get(0));
			for (String key : new String[] { "price_original", "proportion" }) {
				if (req.params.containsKey(key))
					g.put(key, numbers(list(req.param(key))));
			}
		}
	}

	// ---- shared ----

	private Map<String, Object> shop(long id) {
		Map<String, Object> s = store.table(STORES).get(id);
		if (s == null)
			throw new Reply.Fail("店铺不存在");
		return s;
	}

	private Map<String, Object> ownShop(Request req, long id) {
		Map<String, Object> me = req.user();
		Map<String, Object> s = shop(id);
		if (!s.get("uid").equals(me.get("id")))
			throw new Reply.Fail("无权编辑该店铺");
		return s;
	}

	private Map<String, Object> goods(long id) {
		Map<String, Object> g = store.table(ShoutApi.GOODS).get(id);
		if (g == null)
			throw new Reply.Fail("商品不存在");
		return g;
	}

	private Map<String, Object> ownGoods(Request req, long id) {
		Map<String, Object> me = req.user();
		Map<String, Object> g = goods(id);
		if (!String.valueOf(g.get("uid")).equals(String.valueOf(me.get("id"))))
			throw new Reply.Fail("无权编辑该商品");
		return g;
	}

	/** The URL an uploaded file's key is served under. */
	private static String url(Request req, String key) {
		return key.startsWith("http") ? key : req.baseUrl + "files/" + key;
	}

	/** The items of a list sent as text, e.g. [a, b] or ["a", "b"]; empty text gives none. */
	static List<String> list(String text) {
		List<String> items = new ArrayList<>();
		String t = text == null ? "" : text.trim();
		if (t.startsWith("["))
			t = t.substring(1);
		if (t.endsWith("]"))
			t = t.substring(0, t.length() - 1);
		if (t.trim().isEmpty())
			return items;
		for (String part : t.split(",")) {
			String p = part.trim();
			if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\""))
				p = p.substring(1, p.length() - 1);
			items.add(p);
		}
		return items;
	}

	private static List<Double> numbers(List<String> items) {
		List<Double> list = new ArrayList<>();
		for (String s : items)
			list.add(number(s));
		return list;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			throw new Reply.Fail("数字格式错误");
		}
	}
}
