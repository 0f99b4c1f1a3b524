package com.drabeno.widget;

import java.util.HashMap;

/**
 * Called with the dialog's own selection map after dismiss.
 */
public abstract interface OptionDialog$DialogSelectDataCallBack {
	public abstract void onDataSelected(HashMap<String, String> map);
}
