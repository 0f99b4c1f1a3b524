// Stand-in for the app's backend HTTP API: one answer of a path, written in the app's envelope.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a handler answers. It is written as {"state": 1|0, "msg", "data"} or, for the store and
 * goods paths, {"status": 1|0, "message", "data"}; extra top-level fields (e.g. "head") go after
 * them.
 */
public class Reply {

	public final boolean success;
	public final String msg;
	public final Object data;
	private final Map<String, Object> extras = new LinkedHashMap<>();

	private Reply(boolean success, String msg, Object data) {
		this.success = success;
		this.msg = msg == null ? "" : msg;
		this.data = data;
	}

	public static Reply ok(String msg, Object data) {
		return new Reply(true, msg, data);
	}

	public static Reply fail(String msg) {
		return new Reply(false, msg, null);
	}

	/** Adds a top-level field beside state/msg/data. */
	public Reply with(String key, Object value) {
		extras.put(key, value);
		return this;
	}

	public Map<String, Object> body(boolean statusEnvelope) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put(statusEnvelope ? "status" : "state", success ? 1 : 0);
		body.put(statusEnvelope ? "message" : "msg", msg);
		body.put("data", data);
		body.putAll(extras);
		return body;
	}

	/** Thrown by handlers (and Request helpers) to answer with a failure and this message. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Fail(String msg) {
			super(msg);
		}
	}
}
