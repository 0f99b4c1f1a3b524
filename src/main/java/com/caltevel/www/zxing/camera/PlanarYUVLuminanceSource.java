package com.caltevel.www.zxing.camera;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {

	private int dataWidth;
	private int dataHeight;
	private int left;
	private int top;
	private byte[] data;

	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();

		// If the caller asks for the entire underlying image, save the copy and
		// give them the
		// original data. The docs specifically warn that result.length must be
		// ignored.
		if (width == dataWidth && height == dataHeight) {
			// The backing array itself is returned, not a copy, so callers must not modify it.
			return data;
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		// This is where the crop starts in the luminance plane, e.g. top 2, left 3, dataWidth 640
		// gives 2*640+3 = 1283.
		int inputOffset = top * dataWidth + left;

		// If the width matches the full width of the underlying data, perform a
		// single copy.
		if (width == dataWidth) {
			System.arraycopy(data, inputOffset, matrix, 0, area);
			return matrix;
		}

		// Otherwise copy one cropped row at a time.
		byte[] yuv = data;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			// Move forward one full source row for each cropped row.
			inputOffset += dataWidth;
		}
		return matrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// The caller's buffer is reused when it is long enough; otherwise a new array is
		// allocated.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	protected PlanarYUVLuminanceSource() {
		super(0, 0);
	}
}
