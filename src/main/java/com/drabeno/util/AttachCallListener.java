/*
 * Declares an empty interface with no methods to implement.
 */
package com.drabeno.util;

public interface AttachCallListener {

}
