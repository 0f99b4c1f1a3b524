/*
 * Static factories that read the shopping main answer: each wraps one JSON entry in the matching
 * entity and returns it as DrabenoEntity_I, so one list can hold either kind.
 */
package com.caltevel.www.shopping;

import org.json.JSONObject;

import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.ShoppingGoods;
import com.drabeno.contract.DrabenoEntity_I;

/**
 * Turns the entries of the shopping main answer into entities: "adv" entries into banners,
 * "spu" entries into goods rows.
 */
public class ShoppingParse {

	/** One banner of "data.adv" (ad_litpic, url, client_type). */
	public static DrabenoEntity_I parseAdv(JSONObject json) {
		return new Adv(json);
	}

	/** One goods row of "data.spu". */
	public static DrabenoEntity_I parseProduct(JSONObject json) {
		return new ShoppingGoods(json);
	}
}
