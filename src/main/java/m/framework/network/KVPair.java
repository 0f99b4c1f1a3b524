/*
 * Generic key/value pair printed as "key = value", null showing as "null".
 */
package m.framework.network;

public class KVPair<T> {
	
	public String key;
	
	public T value;

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(key)).append(" = ").append(value).toString();
	}
}
