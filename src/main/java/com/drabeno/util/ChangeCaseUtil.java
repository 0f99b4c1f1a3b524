package com.drabeno.util;

public class ChangeCaseUtil {
	// Shifts the first character down by 32, turning an ASCII lower-case letter into upper case
	public static String capitalize(String s)    {   
        // Throws on an empty string; any character that is not a lower-case letter is still
        // shifted down by 32 and gets mangled.
        return (new StringBuilder(String.valueOf((char)(s.charAt(0) - 32)))).append(s.substring(1, s.length())).toString();   
    }   
}
