/*
 * Holds a shop's profile fields and its slider banners, filled from JSON by parseJson and reset by
 * clear. parseBanners clears the list and turns each sliders_images element into an
 * ItemShopBanner, so parsing again replaces the banners.
 */
package com.caltevel.www.mystore.item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemShopInfo {
	public String id;
	public String uid;
	public String name;
	public String intro;
	public String photo;
	public ArrayList<ItemShopBanner> banners;

	/**
	 * The strings are shared, and banners receives the same ItemShopBanner objects as src, so
	 * editing a banner through either copy shows in both; src must not be null.
	 */
	public static ItemShopInfo copy(ItemShopInfo src) {
		ItemShopInfo info = new ItemShopInfo();
		info.setId(src.getId());
		info.setIntro(src.getIntro());
		info.setName(src.getName());
		info.setPhoto(src.getPhoto());
		info.setUid(src.getUid());
		info.banners.addAll(src.banners);
		return info;
	}
	
	public ItemShopInfo() {
		id      = "";
		uid     = "";
		name    = "";
		intro   = "";
		photo   = "";
		banners = new ArrayList<ItemShopBanner>();
	}
	
	private void parseBanners(JSONArray array) throws JSONException {
		banners.clear();
		if (array != null) {
			for (int i = 0 ; i < array.length() ; i++) {
				ItemShopBanner bn = new ItemShopBanner();
				bn.parseJson((JSONObject) array.get(i));
				banners.add(bn);
			}
		}
	}
	
	public void clear() {
		id      = "";
		uid     = "";
		name    = "";
		intro   = "";
		photo   = "";
		banners.clear();
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void parseJson(JSONObject obj) throws JSONException {
		if (obj != null) {
			id    = (obj.get("id") == null) ? "" : (String)obj.get("id");
			uid   = (obj.get("uid") == null) ? "" : (String)obj.get("uid");
			name  = (obj.get("name") == null) ? "" : (String)obj.get("name");
			// intro may be missing or JSON null and then becomes empty; a present non-null value
			// must be a string.
			intro = (obj.has("intro") && !obj.isNull("intro")) ? (obj.get("intro") == null ? "" : (String)obj.get("intro")) : "";
			// A missing photo gives an empty string; a present value must be a string.
			photo = obj.has("photo")? (obj.get("photo") == null ? "" : (String)obj.get("photo")) : "";
			// Without sliders_images the null argument leaves banners empty; each element that is
			// present must be a JSONObject.
			parseBanners((JSONArray) (obj.has("sliders_images") ? obj.get("sliders_images") : null));
		}
	}

	public String getId() {
    	return id;
    }

	public void setUid(String uid) {
    	this.uid = uid;
    }

	public String getUid() {
    	return uid;
    }

	public void setName(String name) {
    	this.name = name;
    }

	public String getName() {
    	return name;
    }

	public void setIntro(String intro) {
    	this.intro = intro;
    }

	public String getIntro() {
    	return intro;
    }

	public void setPhoto(String photo) {
    	this.photo = photo;
    }

	public String getPhoto() {
    	return photo;
    }
}
