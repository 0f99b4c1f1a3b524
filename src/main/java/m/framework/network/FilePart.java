/*
 * Wraps a File as an HTTPPart whose string form is the file path.
 */
package m.framework.network;

import java.io.File;

public class FilePart extends HTTPPart {
	
	private File file;

	@Override
	public String toString() {
		return file.toString();
	}
}
