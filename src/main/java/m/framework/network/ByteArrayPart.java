package m.framework.network;

import m.framework.utils.Data;

/**
 * toString passes the raw bytes to Data.a and returns its result.
 */
public class ByteArrayPart extends HTTPPart {
	
	private byte[] data;

	@Override
	public String toString() {
		return Data.a(data);
	}

}
