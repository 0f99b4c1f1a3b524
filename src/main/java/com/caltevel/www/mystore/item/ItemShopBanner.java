/*
 * One shop slider entry: its sliders_id and image string, both empty until parseJson reads them.
 */
package com.caltevel.www.mystore.item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemShopBanner {
	public String id;
	public String image;
	
	public ItemShopBanner() {
		id    = "";
		image = "";
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Both keys must be present and hold strings, since get throws JSONException on a missing key
	 * and the casts need strings; a null object leaves the fields untouched.
	 */
	public void parseJson(JSONObject obj) throws JSONException {
		if (obj != null) {
			id    = (obj.get("sliders_id") == null ? "" : (String)obj.get("sliders_id"));
			image = (obj.get("image") == null ? "" : (String)obj.get("image"));
		}
	}


	public String getImage() {
	    return image;
    }
	
	
}
