/*
 * Holds text in a StringBuilder as an HTTPPart; its string form is that text.
 */
package m.framework.network;

public class StringPart extends HTTPPart {

	private StringBuilder content = new StringBuilder();

	@Override
	public String toString() {
		return content.toString();
	}

}
