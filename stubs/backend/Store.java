// Stand-in for the app's backend HTTP API: the in-memory data behind it.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Everything the stand-in remembers between calls: tables of rows (one row = the JSON object of an
 * entity, keyed by field name, with a server-given "id"), the verification codes sent per phone,
 * the issued tokens and the uploaded files. Nothing is written to disk.
 */
public class Store {

	private final Map<String, Table> tables = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	private long fileCount;

	/** The table of that name, created empty on first use. */
	public synchronized Table table(String name) {
		return tables.computeIfAbsent(name, n -> new Table());
	}

	public synchronized void putCode(String phone, Code code) {
		codes.put(phone, code);
	}

	public synchronized Code code(String phone) {
		return codes.get(phone);
	}

	public synchronized void removeCode(String phone) {
		codes.remove(phone);
	}

	public synchronized void putToken(Token token) {
		tokens.put(token.accessToken, token);
	}

	/** The token if it was issued and has not expired or been revoked, else null. */
	public synchronized Token token(String accessToken) {
		Token t = accessToken == null ? null : tokens.get(accessToken);
		return t != null && t.expiresAt > System.currentTimeMillis() / 1000 ? t : null;
	}

	public synchronized void revokeToken(String accessToken) {
		tokens.remove(accessToken);
	}

	/** Keeps the bytes and returns the key they are served under (files/KEY). */
	public synchronized String saveFile(String fileName, String contentType, byte[] bytes) {
		String safe = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String key = (++fileCount) + "-" + (safe.isEmpty() ? "file" : safe);
		files.put(key, new StoredFile(key, contentType, bytes));
		return key;
	}

	public synchronized StoredFile file(String key) {
		return files.get(key);
	}

	/** Forgets an uploaded file; it is no longer served. */
	public synchronized boolean removeFile(String key) {
		return files.remove(key) != null;
	}

	/** Rows of one kind in insertion order; ids start at 1. */
	public static class Table {
		private final LinkedHashMap<Long, Map<String, Object>> rows = new LinkedHashMap<>();
		private long nextId = 1;

		/** Gives the row the next id (key "id") and keeps it. */
		public synchronized Map<String, Object> insert(Map<String, Object> row) {
			long id = nextId++;
			row.put("id", id);
			rows.put(id, row);
			return row;
		}

		public synchronized Map<String, Object> get(long id) {
			return rows.get(id);
		}

		/** The first row whose value under key has the same text as value, else null. */
		public synchronized Map<String, Object> find(String key, Object value) {
			for (Map<String, Object> row : rows.values()) {
				if (row.containsKey(key) && Objects.equals(String.valueOf(row.get(key)), String.valueOf(value)))
					return row;
			}
			return null;
		}

		public synchronized List<Map<String, Object>> all() {
			return new ArrayList<>(rows.values());
		}

		public synchronized boolean remove(long id) {
			return rows.remove(id) != null;
		}
	}

	/** A verification code sent to a phone: the code, its purpose (type) and when it was sent (ms). */
	public static class Code {
		public final String code;
		public final int type;
		public final long sentAt;

		public Code(String code, int type, long sentAt) {
			this.code = code;
			this.type = type;
			this.sentAt = sentAt;
		}
	}

	/** An issued access token; expiresAt is in epoch seconds. */
	public static class Token {
		public final String accessToken;
		public final String refreshToken;
		public final long uid;
		public final long expiresAt;

		public Token(String accessToken, String refreshToken, long uid, long expiresAt) {
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.uid = uid;
			this.expiresAt = expiresAt;
		}
	}

	/** An uploaded file as received. */
	public static class StoredFile {
		public final String key;
		public final String contentType;
		public final byte[] bytes;

		public StoredFile(String key, String contentType, byte[] bytes) {
			this.key = key;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}
}
