/*
 * Declares an interface with no methods; implementing it adds no behavior.
 */
package com.caltevel.www.interfaces;

public interface OnActivityExitListener {
}
