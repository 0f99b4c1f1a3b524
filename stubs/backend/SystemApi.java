// Stand-in for the app's backend HTTP API: the system paths (version check).
package backend;

import java.util.List;
import java.util.Map;

/**
 * System paths. Releases are rows of table "release" {version, url, enforce, ctime}, added with
 * BackendServer.publishRelease; the newest row is the current release.
 */
final class SystemApi {

	static final String RELEASES = "release";

	private final Store.Table releases;

	private SystemApi(BackendServer server) {
		this.releases = server.store().table(RELEASES);
	}

	static void register(BackendServer server) {
		SystemApi api = new SystemApi(server);
		server.route("api/System/checkVersion", api::checkVersion);
	}

	/**
	 * version (the client's version name): data = the download URL of a newer release, or "" when
	 * the client is up to date; top-level "enforce" (1 = the update is required) and "version".
	 */
	private Reply checkVersion(Request req) {
		String version = req.require("version");
		List<Map<String, Object>> all = releases.all();
		Map<String, Object> latest = all.isEmpty() ? null : all.get(all.size() - 1);
		if (latest == null || compare((String) latest.get("version"), version) <= 0)
			return Reply.ok("已是最新版本", "").with("enforce", 0).with("version", version);
		return Reply.ok("发现新版本" + latest.get("version"), latest.get("url"))
				.with("enforce", latest.get("enforce")).with("version", latest.get("version"));
	}

	/** Compares dotted version names part by part as numbers, e.g. "1.10" > "1.9". */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0;
			long q = i < y.length ? number(y[i]) : 0;
			if (p != q)
				return Long.compare(p, q);
		}
		return 0;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
