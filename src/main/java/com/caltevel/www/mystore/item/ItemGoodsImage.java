/*
 * Holds up to two image strings for one entry of a goods image list, both empty until setImages
 * fills them.
 */
package com.caltevel.www.mystore.item;

import java.util.List;

public class ItemGoodsImage {
	public String first;
	public String second;
	
	public ItemGoodsImage() {
		first  = "";
		second = "";
	}
	
	public String getFirst() {
		return first;
	}
	
	/**
	 * Takes elements 0 and 1 only; a null or shorter list leaves the missing fields as they were.
	 */
	public void setImages(List<String> values) {
		if (values == null)
			return;
		if (values.size() > 0)
			first = values.get(0);
		if (values.size() > 1)
			second = values.get(1);
	}

	public String getSecond() {
		return second;
	}
	
}
