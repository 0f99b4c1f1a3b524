/*
 * Reads a list of input streams back to back as one stream. index points at the current stream,
 * and a read that hits its end moves on to the next one until a read returns data or the list runs
 * out. close closes every stream, and skip is not supported.
 */
package m.framework.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MultiPartInputStream extends InputStream {

	/**
	 * Position in streams of the stream being read; only moves forward.
	 */
	private int index;

	private ArrayList<InputStream> streams = new ArrayList<InputStream>();

	MultiPartInputStream() {

	}

	private boolean isEmpty() {
		return streams == null || streams.size() <= 0;
	}

	@Override
	public int available() throws IOException {
		// Reports only what the current stream has available, not the total across all streams.
		return isEmpty() ? 0 : streams.get(index).available();
	}

	@Override
	public void close() throws IOException {
		for (InputStream stream : streams) {
			stream.close();
		}
	}

	@Override
	public int read() throws IOException {
		if (!isEmpty()) {
			int ret = streams.get(index).read();
			// End of the current stream (-1) moves to the next; once past the last one, -1 is
			// returned.
			while (ret < 0) {
				index++;
				if (index >= streams.size()) {
					break;
				} else {
					ret = streams.get(index).read();
				}
			}
			return ret;
		}
		return -1;
	}

	@Override
	public int read(byte[] bytes, int off, int len) throws IOException {
		if (!isEmpty()) {
			int ret = streams.get(index).read(bytes, off, len);
			// Only -1 moves on; a zero-byte read is returned as is and stays on the same stream.
			while (ret < 0) {
				index++;
				if (index >= streams.size()) {
					break;
				} else {
					ret = streams.get(index).read(bytes, off, len);
				}
			}
			return ret;
		}
		return -1;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipping is not supported; every call throws.
		throw new IOException();
	}
}
