/*
 * Reads one Calendar field from the current time, or from a given millisecond time, and returns it
 * as an int.
 */
package com.drabeno.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
	public static int getCalendarField(int field){
		return getCalendarField(field, 0);
	}
	/**
	 * A time of zero or less means now. A field not listed in the switch returns 0.
	 */
	public static int getCalendarField(int field,long time){
		Calendar calendar = Calendar.getInstance();
		if(time>0){
			calendar.setTime(new Date(time));
		}
		int timeNumber = 0;
		switch(field)    
		{   
		case  Calendar.YEAR:  
			timeNumber = calendar.get(Calendar.YEAR);
			break;
		case Calendar.MONTH:
			// Calendar.MONTH counts from zero, so January's 0 is returned as 1.
			timeNumber = calendar.get(Calendar.MONTH) + 1;    
			break;
		case Calendar.WEEK_OF_YEAR:
			timeNumber = calendar.get(Calendar.WEEK_OF_YEAR);    
			break;
		case Calendar.WEEK_OF_MONTH:
			timeNumber = calendar.get(Calendar.WEEK_OF_MONTH);    
			break;  
		case Calendar.DAY_OF_MONTH:  
			timeNumber = calendar.get(Calendar.DAY_OF_MONTH);   
			break;   
		case Calendar.DAY_OF_YEAR:
			timeNumber = calendar.get(Calendar.DAY_OF_YEAR);    
			break;   
		case Calendar.AM_PM:
			// Returns 0 for before noon and 1 for after.
			timeNumber = calendar.get(Calendar.AM_PM);   
			break; 
		case Calendar.HOUR_OF_DAY:
			timeNumber = calendar.get(Calendar.HOUR_OF_DAY);    
			break; 
		case Calendar.MINUTE:
			timeNumber = calendar.get(Calendar.MINUTE);    
			break; 
		case Calendar.SECOND:
			timeNumber = calendar.get(Calendar.SECOND);    
			break;    
		default:  
			break;    
		}  
		return timeNumber;
	}
}
