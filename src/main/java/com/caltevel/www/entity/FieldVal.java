/*
 * Static helpers that turn raw values into display strings: null-like text becomes empty, and
 * numeric sex and delivery codes become Chinese labels.
 */
package com.caltevel.www.entity;

public class FieldVal {

	/**
	 * Null, empty or "null" in any letter case all give ""; for example "NULL" gives "", while a
	 * single space is returned unchanged.
	 */
	public static String value(String val){
		if(val==null||val.equals("")||val.equalsIgnoreCase("null")){
			val="";
		}
		return val;
	}
	
	
	/**
	 * Any code other than 1 or 2, including negatives, falls back to the 请选择 label.
	 */
	public static String getSex(int sex){
		String sexname="请选择";
		if(sex==0){
			sexname="请选择";
		}else if(sex==1){
			sexname="男";
		}else if(sex==2){
			sexname="女";
		}
		return sexname;
	}
	
	/**
	 * Only 0 and 1 have labels; getSend(2) returns 请选择, because every branch overwrites the
	 * starting 否.
	 */
	public static String getSend(int isdelivery){
		String isdeliverystring="否";
		if(isdelivery==0){
			isdeliverystring="否";
		}else if(isdelivery==1){
			isdeliverystring="是";
		}else{
			isdeliverystring="请选择";
		}
		return isdeliverystring;
	}
}
