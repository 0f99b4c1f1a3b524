/*
 * Holds the image picker's state in static lists shared by every screen of the process: dirs of
 * MyDir folders and files of MyFile images, linked by MyFile.dirId matching MyDir.getId. Selection
 * lives on each MyFile, so counts and selected paths are recomputed by scanning files on every
 * call. maxCount is only stored here; nothing in this class limits how many files are selected.
 * The class never resets the lists, so callers fill and clear them.
 */
package com.caltevel.www.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * State of the local image picker: the image folders and files found, which files are selected
 * and how many may be selected.
 */
public class FileContainer {

	/**
	 * Public and static, so every caller reads and changes the same list.
	 */
	public static List<MyFile> files = new ArrayList<MyFile>();
	public static Vector<MyDir> dirs = new Vector<MyDir>();

	/**
	 * 9 until setMaxCount changes it for the whole process.
	 */
	private static int maxCount = 9;

	/**
	 * The id of the folder with this path, or -1 when it is not in dirs.
	 */
	public static int getDirId(String dirPath) {
		if (dirPath == null) {
			return -1;
		}
		// The first match wins; a later folder with the same path is never returned.
		for (MyDir dir : dirs) {
			if (dirPath.equals(dir.getPath())) {
				return dir.getId();
			}
		}
		return -1;
	}

	public static int getMaxCount() {
		return maxCount;
	}

	public static void setMaxCount(int count) {
		maxCount = count;
	}

	public static int getSelectedCount() {
		int count = 0;
		for (MyFile f : files) {
			if (f.isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Marks the file with this id as selected or not.
	 */
	public static void setSelected(int fileId, boolean selected) {
		for (MyFile f : files) {
			// Every file with this id is changed, not just the first, so files with duplicate ids
			// toggle together.
			if (f.getId() == fileId) {
				f.setSelected(selected);
			}
		}
	}

	/**
	 * Paths of the selected files, in list order.
	 */
	public static List<String> getSelectedPaths() {
		List<String> paths = new ArrayList<String>();
		for (MyFile f : files) {
			if (f.isSelected()) {
				paths.add(f.getPath());
			}
		}
		return paths;
	}

	/** An image folder. */
	public static class MyDir {
		private int id;
		private String path = "";
		private long size;
		private String coverPath = "";
		private int coverId;
		private int count;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/** The folder's own name, the last part of its path. */
		public String getName() {
			if (path == null) {
				return "";
			}
			// One trailing slash is dropped first, so "/sdcard/DCIM/" and "/sdcard/DCIM" both give
			// "DCIM"; a path with no slash is returned whole.
			String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			return p.substring(p.lastIndexOf('/') + 1);
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getCoverPath() {
			return coverPath;
		}

		public void setCoverPath(String coverPath) {
			this.coverPath = coverPath;
		}

		public void setCoverId(int coverId) {
			this.coverId = coverId;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	/** An image file. */
	public static class MyFile {
		private int id;
		private String path = "";
		private String name = "";
		private long size;
		/**
		 * -1 until a folder is assigned, the same value getDirId returns when no folder is found.
		 */
		private int dirId = -1;
		private boolean selected;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPath() {
			return path;
		}

		public String getName() {
			return name;
		}

		/**
		 * Sets the path and the file name taken from it. Returns false, leaving the file
		 * unchanged, when the path is empty or no file is there.
		 */
		public boolean setPath(String path) {
			if (path == null || path.equals("")) {
				return false;
			}
			File file = new File(path);
			// Checked on disk at call time, so a folder or a file that no longer exists is
			// refused.
			if (!file.isFile()) {
				return false;
			}
			this.path = path;
			this.name = file.getName();
			return true;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public int getDirId() {
			return dirId;
		}

		public void setDirId(int dirId) {
			this.dirId = dirId;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
