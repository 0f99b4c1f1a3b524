/*
 * Keeps the app's file layout under one root folder: external app storage when it can be used,
 * internal files otherwise, with temp, cache and image sub-folders made on demand. New names come
 * from the clock plus a shared counter, so calls in the same millisecond still differ. cacheUrl
 * checks for a local or already cached copy, names the cache file by the url's MD5, and otherwise
 * queues a download on a three-thread pool. That download writes a .part file and renames it into
 * place. Every outcome reaches the listener through deliver, which runs on the main thread.
 */
package com.drabeno.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.drabeno.basic.DrabenoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File helpers: the app's storage folders (root, temp, cache, images), unique temp file paths,
 * recursive delete, content Uri to file path, and a download cache for remote files.
 */
public class IOUtil {

	/** Root folder of the app's files, without a trailing slash. Set by init()/initRootPath(). */
	public static String rootPath;

	/** Callback of cacheUrl. Always called on the main thread. */
	public interface CacheCompleteListener {
		/**
		 * @param path local path of the cached file (where it would be when complete is false)
		 * @param complete true when the file is there
		 * @param type "remote" when it was just downloaded, "local" when it was already cached
		 * @param extra the url that was asked for
		 */
		void onCacheComplete(String path, boolean complete, String type, Object extra);
	}

	/**
	 * Milliseconds used by download: up to 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Shared by uniqueName and the .part names; two names made in the same millisecond end in, for
	 * example, _7 and _8.
	 */
	private static final AtomicInteger counter = new AtomicInteger();
	/**
	 * At most three downloads run at once and further ones wait in the queue; daemon threads do
	 * not keep the process alive.
	 */
	private static final ExecutorService cacheExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOUtil-cache");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Created lazily in deliver, under the class lock, the first time a worker thread has a
	 * result.
	 */
	private static Handler mainHandler;

	/**
	 * Sets up the root folder and its temp, cache and image sub-folders.
	 */
	public static void init() {
		initRootPath();
		mkdirs(rootPath + "/temp");
		mkdirs(rootPath + "/cache");
		mkdirs(rootPath + "/image");
	}

	/**
	 * Prefers the app-specific external storage and falls back to internal files when it is
	 * unavailable or cannot be created.
	 */
	public static void initRootPath() {
		Context context = DrabenoApplication.getContext();
		File dir = context.getExternalFilesDir(null);
		// Falls back when external storage gives no folder, or the folder is missing and cannot be
		// made.
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		rootPath = dir.getAbsolutePath();
	}

	private static String root() {
		// Makes every getter work even if init never ran; those getters then create their
		// sub-folder themselves.
		if (rootPath == null || rootPath.equals("")) {
			initRootPath();
		}
		return rootPath;
	}

	/**
	 * Returns the absolute path even when the folder could not be created; a failed mkdirs is not
	 * reported.
	 */
	private static String mkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	private static String uniqueName() {
		return System.currentTimeMillis() + "_" + counter.incrementAndGet();
	}

	public static String getStoragePath() {
		return root();
	}

	public static String getCacheDir() {
		return mkdirs(root() + "/cache");
	}

	public static String getImageDir() {
		return mkdirs(root() + "/image");
	}

	/**
	 * Creates a new empty folder under the temp folder and returns its path. The caller deletes it
	 * with deleteDir when done.
	 */
	public static String createTempDir() {
		// Each call gets its own folder named by uniqueName, so callers never share a temp folder.
		return mkdirs(root() + "/temp/" + uniqueName());
	}

	/**
	 * A new, not yet existing JPEG file path inside dir (the folder is created if needed).
	 */
	public static String createTempFilePath(String dir) {
		// Only builds the path; no file is created.
		mkdirs(dir);
		return new File(dir, uniqueName() + ".jpg").getAbsolutePath();
	}

	/** A new JPEG file name for getTempFilePath. */
	public static String createTempFileName() {
		return uniqueName() + ".jpg";
	}

	/** The path of the named file in the temp folder. */
	public static String getTempFilePath(String name) {
		// The name is used exactly as given, with no extension added.
		return new File(mkdirs(root() + "/temp"), name).getAbsolutePath();
	}

	/**
	 * Deletes the file or folder with everything in it. A null or missing path does nothing.
	 */
	public static void deleteDir(String path) {
		if (path == null || path.equals("")) {
			return;
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// Children are deleted first, because a folder must be empty before delete can remove it;
		// listFiles returns null on an I/O error.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The result of delete is ignored, so a file that cannot be deleted stays without notice.
		file.delete();
	}

	/**
	 * The file path behind a file:// or content:// Uri. A content Uri without a file path (for
	 * example from a documents provider) is copied into the temp folder and that copy's path is
	 * returned. Returns null when nothing can be read.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain path.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			Cursor cursor = null;
			try {
				// Asks for the DATA column; a provider without that column, or one that throws,
				// falls through to copying the stream.
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						String path = cursor.getString(index);
						// The path counts only if the file really exists; otherwise the content is
						// copied instead.
						if (path != null && new File(path).exists()) {
							return path;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				if (in != null) {
					// The copy is named by uniqueName alone, so it has no extension, and it stays
					// in the temp folder until someone deletes it.
					File out = new File(getTempFilePath(uniqueName()));
					copy(in, out);
					return out.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
		return null;
	}

	/**
	 * Saves the bitmap as a JPEG in the image folder, under name or a new name when name is null.
	 */
	public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
		if (name == null || name.equals("")) {
			// Gives the file a .jpg name; a name passed in is used as it stands and overwrites any
			// file of that name.
			name = uniqueName() + ".jpg";
		}
		File file = new File(getImageDir(), name);
		OutputStream out = new FileOutputStream(file);
		try {
			// compress returns false when it cannot encode; that becomes an IOException naming the
			// file.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("bitmap not written: " + file);
			}
			out.flush();
		} finally {
			closeQuietly(out);
		}
		return file;
	}

	/**
	 * Makes the file at url available locally. A file that is already cached (or a local path) is
	 * reported at once as "local"; otherwise it is downloaded in the background and reported as
	 * "remote". toSdcard keeps the copy in the cache folder under the root path, otherwise in the
	 * app's internal cache.
	 */
	public static void cacheUrl(final String url, boolean toSdcard, final CacheCompleteListener listener) {
		// An empty url is reported at once as not complete, with a null path.
		if (url == null || url.equals("")) {
			deliver(listener, null, false, "local", url);
			return;
		}
		if (url.startsWith("file://") || url.startsWith("/")) {
			String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
			deliver(listener, path, path != null && new File(path).exists(), "local", url);
			return;
		}
		// toSdcard puts the file under the root's cache folder; otherwise it goes to a remote
		// folder in the app's internal cache.
		String dir = toSdcard ? getCacheDir()
				: mkdirs(DrabenoApplication.getContext().getCacheDir().getAbsolutePath() + "/remote");
		final File target = new File(dir, cacheName(url));
		// A zero-length file does not count as cached, so it is downloaded again.
		if (target.exists() && target.length() > 0) {
			deliver(listener, target.getAbsolutePath(), true, "local", url);
			return;
		}
		cacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean complete = download(url, target);
				// Runs on the pool thread; deliver moves the callback to the main thread.
				deliver(listener, target.getAbsolutePath(), complete, "remote", url);
			}
		});
	}

	private static boolean download(String url, File target) {
		// The counter makes each download's .part file distinct, and target only appears, by
		// rename, once the body is complete.
		File part = new File(target.getAbsolutePath() + "." + counter.incrementAndGet() + ".part");
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			int code = connection.getResponseCode();
			// Redirects are followed before the code is read; anything but 200 counts as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			copy(in, part);
			// An empty body is a failure, matching the cache check that ignores zero-length files.
			if (part.length() == 0) {
				return false;
			}
			if (target.exists()) {
				target.delete();
			}
			// The result of the rename is the result of the download.
			return part.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
			// Removes a partial file on every failure path; after a successful rename the .part
			// file no longer exists.
			if (part.exists()) {
				part.delete();
			}
		}
	}

	private static void deliver(final CacheCompleteListener listener, final String path,
			final boolean complete, final String type, final Object extra) {
		if (listener == null) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				listener.onCacheComplete(path, complete, type, extra);
			}
		};
		// On the main thread the listener runs at once, so it can be called before cacheUrl
		// returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			// The lock stops two worker threads from each creating a Handler.
			synchronized (IOUtil.class) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mainHandler.post(task);
		}
	}

	/** The cache file name of a url: MD5 of the url plus its file extension, if any. */
	private static String cacheName(String url) {
		String name;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, giving 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			name = sb.toString();
		} catch (Exception e) {
			// Masking the sign bit keeps the fallback name non-negative.
			name = String.valueOf(url.hashCode() & 0x7fffffff);
		}
		String path = Uri.parse(url).getPath();
		if (path != null) {
			int slash = path.lastIndexOf('/');
			int dot = path.lastIndexOf('.');
			// Keeps the extension only when the last dot comes after the last slash and is at most
			// 6 characters from the end. For /a/b.jpeg the dot is at 4 of 9, so .jpeg is kept; for
			// /a.b/c the dot comes before the slash, so nothing is kept.
			if (dot > slash && path.length() - dot <= 6) {
				name += path.substring(dot);
			}
		}
		return name;
	}

	/**
	 * Writes the whole stream to out but never closes in; the caller does that.
	 */
	private static void copy(InputStream in, File out) throws IOException {
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.flush();
		} finally {
			closeQuietly(os);
		}
	}

	/**
	 * Errors on close are swallowed, so it can sit in finally blocks without hiding the first
	 * exception.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
