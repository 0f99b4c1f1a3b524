/*
 * Declares the single no-argument callback that YMDialog2 holds in its listener field.
 */
package com.caltevel.www.widget;

/**
 * Confirm callback of YMDialog2 for callers that need no view: the dialog closes itself before it
 * calls setOnBottom3Listener.
 */
public interface OnYMDialogListener2 {
	void setOnBottom3Listener();
}
