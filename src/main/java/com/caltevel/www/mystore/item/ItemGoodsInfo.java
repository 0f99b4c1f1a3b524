/*
 * Parses one goods record from a JSON object into flat fields, a list of ItemGyugyok variants
 * built from three parallel arrays, and a list of ItemGoodsImage entries. parseJson fills the
 * scalar fields first, then calls parseVariants on the same object and parseImages on its images
 * array. Both private parsers clear their list before filling it, so parsing again replaces rather
 * than appends; clear resets everything to the constructor's defaults.
 */
package com.caltevel.www.mystore.item;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGoodsInfo {
	public String id;
	public String uid;
	public String name;
	public double price;
	public String shippingManner;
	public String content;
	public String shippingFee;
	public String status;
	public ArrayList<ItemGyugyok> variants;
	public ArrayList<ItemGoodsImage> images;
	
	public ItemGoodsInfo() {
		id             = "";
		uid            = "";
		name           = "";
		price          = 0f;
		shippingManner = "";
		content        = "";
		shippingFee    = "";
		status         = "";
		variants       = new ArrayList<ItemGyugyok>();
		images         = new ArrayList<ItemGoodsImage>();
	}
	
	/**
	 * Variant i takes price_name[i], price_stock[i] and price_value[i]; the names array sets the
	 * count, so the other two must be at least as long or JSONArray.get throws JSONException.
	 */
	private void parseVariants(JSONObject obj) throws JSONException {
		variants.clear();
		if (obj != null) {
			JSONArray names = (JSONArray)obj.get("price_name");
			JSONArray stock = (JSONArray)obj.get("price_stock");
			JSONArray price = (JSONArray)obj.get("price_value");
			for (int i = 0 ; i < names.length() ; i++) {
				ItemGyugyok gg = new ItemGyugyok();
				gg.setName((String)names.get(i));
				// An empty stock value becomes 0; otherwise its text must be a whole number for
				// Long.parseLong.
				gg.setStock(TextUtils.isEmpty(stock.get(i).toString()) ? Long.parseLong("0") : Long.parseLong(stock.get(i).toString()));
				String str = price.get(i).toString();
				if (TextUtils.isEmpty(str))
					str = "0.00";
				// Values with a dot parse as double, others as long widened to double: "12" gives
				// 12.0, "12.50" gives 12.5, and an empty value becomes "0.00" and so 0.0.
				gg.setPrice(str.contains(".") ? Double.parseDouble(str) : Long.parseLong(str));
				variants.add(gg);
			}
		}
	}
	
	/**
	 * Each images element may be an array, whose first two entries become first and second, or an
	 * object, whose JSON text becomes first; each element adds one ItemGoodsImage.
	 */
	private void parseImages(JSONArray _images) throws JSONException {
		images.clear();
		if (_images != null) {
			ArrayList<String> datas = null;
			for (int i = 0 ; _images != null && i < _images.length() ; i++) {
				Object obj = _images.get(i);
				if (obj instanceof JSONArray) {
					JSONArray data = (JSONArray) obj;
					datas = new ArrayList<String>();
					for (int j = 0 ; data != null && j < data.length() ; j++) {
						String str = data.get(j).toString();
						datas.add(str);
					}
				} else if (obj instanceof JSONObject) {
					JSONObject data = (JSONObject)obj;
					datas = new ArrayList<String>();
					datas.add(data.toString());
				}
				ItemGoodsImage gi = new ItemGoodsImage();
				gi.setImages(datas);
				images.add(gi);
			}
		}
	}	

	public void clear() {
		id             = "";
		uid            = "";
		name           = "";
		price          = 0f;
		shippingManner = "";
		content        = "";
		shippingFee    = "";
		status         = "";
		variants.clear();
		images.clear();
	}
	
	public void setShippingManner(String type) {
		this.shippingManner = type;
	}
	
	/**
	 * org.json's get throws JSONException for a missing key, so every key read here must be
	 * present, and each value cast to String must be a JSON string.
	 */
	public void parseJson(JSONObject obj) throws JSONException {
		if (obj != null) {
			id             = (obj.get("id") == null) ? "" : (String)obj.get("id");
			uid            = (obj.get("uid") == null) ? "" : (String)obj.get("uid");
			name           = (obj.get("name") == null) ? "" : (String)obj.get("name");
			// A list_price of the text "null" in any case becomes 0; other text must parse as a
			// double, e.g. "19.90" gives 19.9.
			price          = (obj.get("list_price") == null || ((String)obj.get("list_price")).equalsIgnoreCase("null")) ? 0f : Double.parseDouble((String)obj.get("list_price"));
			shippingManner = (obj.get("shipping_manner") == null) ? "1" : (String)obj.get("shipping_manner");
			content        = (obj.get("content") == null) ? "" : (String)obj.get("content");
			shippingFee    = (obj.get("shipping_fee") == null) ? "0" : (String)obj.get("shipping_fee");
			status         = (obj.get("status") == null) ? "1" : (String)obj.get("status");
			parseVariants(obj);
			// images must hold a JSON array, or the cast throws ClassCastException.
			parseImages((JSONArray)obj.get("images"));
		}
	}

	public double getPrice() {
		return price;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getShippingManner() {
		return shippingManner;
	}

	public String getContent() {
		return content;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public String getStatus() {
		return status;
	}
	
	
}
