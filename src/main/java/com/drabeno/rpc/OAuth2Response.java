/*
 * Serializable holder with a date-format cache shared by all instances and per-instance transient
 * cached index, offset and timestamp, each starting at -1.
 */
package com.drabeno.rpc;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class OAuth2Response  implements Serializable {
	private static Map<String, SimpleDateFormat> dateFormatCache = new HashMap<String, SimpleDateFormat>();
	
	private transient int cachedIndex = -1;
	private transient int cachedOffset = -1;
	private transient long cachedTimestamp = -1;

}
