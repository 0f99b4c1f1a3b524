/*
 * Holds one product variant's name, stock count and unit price, filled through its setters by
 * ItemGoodsInfo's variant parser.
 */
package com.caltevel.www.mystore.item;

public class ItemGyugyok {
	public String name;
	public long stock;
	public double price;
	
	public ItemGyugyok() {
		name  = "";
		stock = 0L;
		price = 0.0;
	}
	
	public String getName() {
		return name;
	}
	public void setPrice(double price) {
		this.price = price;
	}

	public void setStock(long stock) {
		this.stock = stock;
	}

	public void setName(String name) {
		this.name = name;
	}
	public long getStock() {
		return stock;
	}
	public double getPrice() {
		return price;
	}


}
