/*
 * Shrinks an image file for upload in two steps. It reads only the bounds and the EXIF rotation,
 * computes a scale that fits the upright image in the limits, and decodes with the largest
 * power-of-two sample that is still big enough. One matrix then rotates and scales the decoded
 * bitmap to the exact target size before it is written as a JPEG. Both bitmaps are recycled
 * afterwards, even when writing fails.
 */
package com.drabeno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compression for uploads.
 */
public class ImageUtil {

	private static final int JPEG_QUALITY = 80;

	/**
	 * Reads the image at src, scales it down (keeping its aspect ratio, turned upright by its EXIF
	 * orientation) to fit within maxWidth x maxHeight, and writes it to dst as a JPEG. Smaller
	 * images keep their size. Throws when src cannot be decoded or dst cannot be written.
	 */
	public static void compressImage(String src, String dst, float maxWidth, float maxHeight) throws IOException {
		if (src == null || dst == null) {
			throw new IOException("no source or destination");
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Decodes only the size, so no pixel memory is used yet.
		BitmapFactory.decodeFile(src, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not an image: " + src);
		}
		int degrees = readRotation(src);
		float srcW = bounds.outWidth;
		float srcH = bounds.outHeight;
		// For a quarter turn the width and height are swapped, so the limits apply to the upright
		// image.
		if (degrees == 90 || degrees == 270) {
			srcW = bounds.outHeight;
			srcH = bounds.outWidth;
		}
		// Never above 1, so images are never enlarged. For example, 4000x3000 within 1280x1280
		// gives min(0.32, 0.427) = 0.32, for a target of 1280x960.
		float scale = Math.min(1f, Math.min(maxWidth / srcW, maxHeight / srcH));

		// Decodes at the largest power-of-two reduction that still is at least the target size.
		int sample = 1;
		// With the example, 4000/2 = 2000 ≥ 1280 and 3000/2 = 1500 ≥ 960, so sample becomes 2;
		// 4000/4 = 1000 < 1280 stops the loop.
		while (srcW / (sample * 2) >= srcW * scale && srcH / (sample * 2) >= srcH * scale) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(src, options);
		if (decoded == null) {
			throw new IOException("cannot decode: " + src);
		}

		// Rounded, and never below 1, so a tiny scale cannot produce an empty bitmap.
		int targetW = Math.max(1, Math.round(srcW * scale));
		int targetH = Math.max(1, Math.round(srcH * scale));
		Matrix matrix = new Matrix();
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		boolean rotated = degrees == 90 || degrees == 270;
		// The decoded size seen upright, so each axis's scale pairs with the target side it
		// becomes; 2000x1500 scales by 0.64 in both directions.
		float decodedW = rotated ? decoded.getHeight() : decoded.getWidth();
		float decodedH = rotated ? decoded.getWidth() : decoded.getHeight();
		// Applied after the rotation, so the scale acts on the turned image.
		matrix.postScale(targetW / decodedW, targetH / decodedH);
		Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

		File out = new File(dst);
		File parent = out.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(out);
		try {
			if (!result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
				throw new IOException("cannot write: " + dst);
			}
			os.flush();
		} finally {
			os.close();
			// createBitmap may return decoded itself when the matrix changes nothing; this check
			// stops the same bitmap from being recycled twice.
			if (result != decoded) {
				result.recycle();
			}
			decoded.recycle();
		}
	}

	/**
	 * Maps only the three plain rotations; flips, missing tags and unreadable files give 0.
	 */
	private static int readRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
