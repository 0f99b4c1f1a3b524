/*
 * Converts between parameter maps and query strings of the form key=value&key=value. toQueryString
 * joins a map, optionally in key order. parseQueryString splits a string and gives each value the
 * first type that fits, trying Boolean, Long, Integer, Float and then String. checkDigits,
 * checkNumeric, isLong and isInteger are the tests that make that choice.
 */
package com.caltevel.www.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlTransform{
	
	/**
	 * A null map gives "". Every value must be non-null, because toString is called on it.
	 * Example: {b=2, a=1} with isSort true gives "a=1&b=2"; an empty map leaves sb empty, so the
	 * result is "".
	 */
	public static String toQueryString(Map<String, Object> params,boolean isSort)	{
		String qs = "";
		if (params!=null){
			StringBuffer sb = new StringBuffer();
			List<String> keys = new ArrayList(params.keySet());
			if (isSort) Collections.sort(keys);
			for (int i=0;i<keys.size();i++){
				String key = keys.get(i);
				String value = params.get(key).toString();
				sb.append(key+"="+value);
				sb.append("&");
			}
			    qs = sb.toString();
			if (qs.endsWith("&")) qs=qs.substring(0,qs.lastIndexOf("&"));
			}
		return qs;
	}

	
	/**
	 * 解析queryString字符串成map。值将尝试自动转换成基本数据类型,失败后统一按字符串处理。
	 * @param queryString 查询字符串
	 * @return 若原始字符串为空或空串，则返回空的map。
	 */
	public static Map<String,Object> parseQueryString(String queryString){
   	 Map<String,Object> map = new HashMap<String, Object>();	
   	 if (!"".equals(queryString)&&queryString!=null){
   	 String[] array = queryString.split("&");
   	 for (int i=0;i<array.length;i++){
   	 	// A piece without "=", an empty value such as "a=", or a piece with more than one "=" does
   	 	// not split into exactly two parts and is skipped. A repeated key keeps its last value.
   	 	String[] st = array[i].split("=");
   	 	if (st.length==2) {
   	 		// Long is tried before Integer, so "42" and "-5" become Long. "3.14" fails both and
   	 		// becomes a Float through checkNumeric. ".5", "1.5.2" and "-1.5" stay as String. Only
   	 		// "true", in any case, becomes a Boolean.
   	 		String value = st[1];
   	 		//如果是boolean型
   	 		if (Boolean.parseBoolean(value)){
   	 			map.put(st[0], Boolean.valueOf(st[1]));
   	 		}else if (isLong(value)){
   	 			//如果是long型，不要转float型
   	 			map.put(st[0], Long.parseLong(st[1]));
   	 		}else if (isInteger(value)){
   	 			//如果是int型
   	 			map.put(st[0], Integer.parseInt(st[1]));
   	 		}else if (checkNumeric(value)==0){
   	 			//如果是float型
   	 			map.put(st[0], Float.parseFloat(st[1]));
   	 		}else{
   	 			//最后，还是当成String了
   	 			map.put(st[0], st[1]);
   	 		}
   	 	}
   	 }
		}
		return map;
   }
	
	
	
	
	/**
	 * 验证字符串都是数字。
	 * 
	 * @param input
	 * @return 0表示都是数字，-1表示不都是数字。
	 */
	public static int checkDigits(String input){
		int flag = 0;
		if (input.length() > 0){
			String numStr = "0123456789";
			for (int i = 0; i < input.length(); i++) {
				String tmp = input.substring(i, i + 1);
				if (!numStr.contains(tmp)) {
					flag = -1;
					break;
				}
			}
		}else{
			flag = -1;
		}
		return flag;
	}
	/**
	 * 验证是不是数字（为了便于转换成float型)。
	 * 
	 * @param input
	 * @return 0表示都是数字，-1表示不都是数字。
	 */
	public static int checkNumeric(String input) {
		int flag = 0;
		if (input.contains(".")){
			//如果有.分隔符时，分成两部分：
			String[] sa = input.split("\\.");
			// Exactly two parts are required. "5." splits into one part, because split drops
			// trailing empty strings, so it is rejected. ".5" gives an empty first part, which
			// checkDigits rejects.
			if (sa.length==2){
				//xx.xx 的情况，分别验证每个部分
				int result1 = checkDigits(sa[0]);
				int result2 = checkDigits(sa[1]);
				if (result1!=0||result2!=0){
					flag = -1;
				}
			}else{
				flag = -1;
			}
		}else{
			flag = checkDigits(input);
		}
		return flag;
    }
	
	public static boolean isLong(String value) {  
	    try {  
	        Long.parseLong(value);  
	        return true;  
	    } catch (NumberFormatException e) {  
	        return false;  
	    }  
	}  
	
	public static boolean isInteger(final String str) {   
	    if (str == null) {  
	        return false;  
	    }  
	    return str.matches("\\d+");   
	}  
	
	
}
