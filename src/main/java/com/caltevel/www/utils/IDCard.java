/*
 * Validates an identity card number through checks in a fixed order and returns the first failure
 * message, or "" when every check passes. Input is trimmed and upper-cased, so a lower-case "x"
 * check character is accepted. In the 15-digit form the birth year has two digits and is read as
 * 19xx. Only the 18-digit form is checked against the weighted check character.
 */
package com.caltevel.www.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks a resident identity card number (15-digit old form or 18-digit form with check
 * character).
 */
public class IDCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	private static final Set<String> AREA_CODES = new HashSet<String>(Arrays.asList(
			"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
			"65", "71", "81", "82", "91"));

	/**
	 * Returns "" for a valid number, otherwise the reason it is not valid.
	 */
	public String validate(String idNumber) {
		if (idNumber == null) {
			return "身份证号码不能为空。";
		}
		String id = idNumber.trim().toUpperCase(Locale.US);
		String body;
		String birth;
		if (id.length() == 18) {
			body = id.substring(0, 17);
			birth = id.substring(6, 14);
		} else if (id.length() == 15) {
			body = id;
			birth = "19" + id.substring(6, 12);
		} else {
			return "身份证号码长度应该为15位或18位。";
		}
		// Only the 17- or 15-digit body must be digits; the 18th character is compared later with
		// the check code table.
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		if (!isValidBirthday(birth)) {
			return "身份证出生日期无效。";
		}
		// The first two digits must be one of the listed area codes.
		if (!AREA_CODES.contains(id.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum of the first 17 digits modulo 11 picks the expected last character:
			// a remainder of 2 needs 'X', and 0 needs '1'.
			if (id.charAt(17) != CHECK_CODES[sum % 11]) {
				return "身份证校验码无效，不是合法的身份证号码。";
			}
		}
		return "";
	}

	private boolean isValidBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects dates such as 19990230 instead of rolling them over into March.
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(yyyyMMdd);
		} catch (ParseException e) {
			return false;
		}
		Calendar earliest = Calendar.getInstance();
		earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		// The birth date must not be in the future or before the start of 1900.
		return !date.after(new Date()) && !date.before(earliest.getTime());
	}
}
