/*
 * Groups HTTPPart items in order; the string form joins each part's string without separators,
 * empty when there are none.
 */
package m.framework.network;

import java.util.ArrayList;

public class MultiPart extends HTTPPart {

	private ArrayList<HTTPPart> parts = new ArrayList<HTTPPart>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (HTTPPart part : parts) {
			sb.append(part.toString());
		}
		return sb.toString();
	}
}
