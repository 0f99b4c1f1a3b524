/*
 * Declares an empty class with no fields or methods.
 */
package com.drabeno.util;

public class EnvUtil {

}
