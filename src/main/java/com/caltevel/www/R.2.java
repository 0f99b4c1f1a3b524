/*
 * Declares class R, which is final and has no members.
 */
package com.caltevel.www;

public final class R {
}
