/*
 * Static string helpers: null-tolerant comparison, turning quantities and written fractions into
 * fraction characters, numeric parsing with fallback defaults, hashing, and URL and escape
 * handling, plus shared hint, swipe and key constants. The methods are independent, except that
 * several of them gate on isValidString, buildQuantityString parses through stringToInteger, and
 * compactFractions works through getMatcherReplacement.
 */
package com.taltetor.ems_grocery_shopping.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {

	public static final String SEARCH_OCCASION_HINT = "example: \"Thanksgiving\"";
	public static final String SEARCH_BONUS_HINT = "Search Collections";
	public static final String SEARCH_RECIPE_BOX_HINT = "Search your favorites";

	public static final int SWIPE_MIN_DISTANCE = 100;
	public static final int SWIPE_MAX_OFF_PATH = 250;
	public static final int SWIPE_THRESHOLD_VELOCITY = 100;

	public static boolean equals(String strValue1, String strValue2) {
		return equals(strValue1, strValue2, false);
	}

	/*
	 * Compares the two strings and returns true or false.
	 */
	public static boolean equals(String strValue1, String strValue2, boolean ignoreCase) {
		boolean bResult = true;

		// Two nulls count as equal and one null never equals a string; otherwise the strings are
		// equal when compareTo, or compareToIgnoreCase, returns zero.
		if (strValue1 == null && strValue2 == null) return true;
		if (strValue1 == null) return false;
		if (strValue2 == null) return false;

		if (ignoreCase) {
			bResult = (strValue1.compareToIgnoreCase(strValue2) != 0) ? false : true;
		} else {
			bResult = (strValue1.compareTo(strValue2) != 0) ? false : true;
		}

		return bResult;
	}

	/**
	 * Convert decimal quantity to quantity string.
	 */
	public static String buildQuantityString(final double quantity) {

		// The whole part and the thousandths are handled separately. For example, 1.5 gives "1 "
		// plus the half character, 0.25 gives only the quarter, and 2.2 gives 200 thousandths,
		// which match no case, so the result is "2".
		int whole = (int) quantity;
		String strQuantity = whole > 0 ? String.valueOf(whole) + " " : "";

		// Locale.US keeps the decimal separator a period, so the split on "." works in any default
		// locale.
		final String stringValue = String.format(Locale.US, "%.3f", quantity);
		String[] data = stringValue.split("\\.");
		int parts = 0;
		if (data.length == 2) {
			parts = stringToInteger(data[1], 0);
		}

		if (parts > 0) {
			switch (parts) {
				case 875 : strQuantity += "\u215E"; break;
				case 750 : strQuantity += "\u00BE"; break;
				case 625 : strQuantity += "\u215D"; break;
				case 500 : strQuantity += "\u00BD"; break;
				case 375 : strQuantity += "\u215C"; break;
				case 250 : strQuantity += "\u00BC"; break;
				case 125 : strQuantity += "\u215B"; break;
				case 667 :
				case 666 : strQuantity += "\u2154"; break;
				case 333 : strQuantity += "\u2153"; break;
			}
		}
		return strQuantity.trim();
	}

	/**
	 * Uppercases only the first character of each word and leaves the rest unchanged. Runs of
	 * spaces produce empty split entries, which are skipped, so "a  b" becomes "A B".
	 */
	public static String capitalizeFirstLetter(String value) {
		String[] words = value.trim().split(" ");
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < words.length; i++) {
			if (words[i].trim().length() > 0) {
				sb.append(Character.toUpperCase(words[i].trim().charAt(0)));
				sb.append(words[i].trim().substring(1));
				if (i < words.length - 1) {
					sb.append(' ');
				}
			}
		}
		return sb.toString();
	}

	public static String compactFractions(String ingredientName) {

		// Works in two passes. The first pass fuses a number followed by a fraction, such as "1
		// 1/2", into the digits plus a fraction character and drops the gap. The second pass
		// replaces any fraction text left on its own.
		if (ingredientName != null && ingredientName.length() > 0) {
			// Because [0-9]+ backtracks, "11/2" is read as 1 followed by 1/2.
			Pattern p = Pattern.compile("([0-9]+)\\s*1/2");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u00BD");

			p = Pattern.compile("([0-9]+)\\s*1/3");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u2153");

			p = Pattern.compile("([0-9]+)\\s*2/3");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u2154");

			p = Pattern.compile("([0-9]+)\\s*1/4");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u00BC");

			p = Pattern.compile("([0-9]+)\\s*3/4");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u00BE");

			p = Pattern.compile("([0-9]+)\\s*1/8");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u215B");

			p = Pattern.compile("([0-9]+)\\s*3/8");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u215C");

			p = Pattern.compile("([0-9]+)\\s*5/8");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u215D");

			p = Pattern.compile("([0-9]+)\\s*7/8");
			ingredientName = getMatcherReplacement(p, ingredientName, "\u215E");

			ingredientName = ingredientName
					.replaceAll("1/2", "\u00BD")
					.replaceAll("1/3", "\u2153")
					.replaceAll("2/3", "\u2154")
					.replaceAll("1/4", "\u00BC")
					.replaceAll("3/4", "\u00BE")
					.replaceAll("1/8", "\u215B")
					.replaceAll("3/8", "\u215C")
					.replaceAll("5/8", "\u215D")
					.replaceAll("7/8", "\u215E");
		}

		return ingredientName;
	}

	public static boolean compareString(String i, String j) {
		return (isValidString(i) && isValidString(j)) && i.compareTo(j) == 0;
	}

	/**
	 * The argument order matters: the result is true when j contains i.
	 */
	public static boolean containsString(String i, String j) {
		return (isValidString(i) && isValidString(j)) && j.contains(i);
	}

	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		// Joins the lines without their line breaks, using the platform default charset, and
		// closes the stream even if reading fails.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";

		try {
			while ((line = bufferedReader.readLine()) != null) {
				result += line;
			}
		} finally {
			inputStream.close();
		}

		return result;
	}

	public static int count(String value, String substring) {
		// Counts non-overlapping occurrences from the length removed: "banana" with "an" gives (6
		// - 2) / 2 = 2. An empty substring divides by zero.
		return (value.length() - value.replace(substring, "").length()) / substring.length();
	}

	public static String encode(String key, int prime) {
		long hash = 1L;
		String result = "";

		for (int i = 0; i < key.length(); i++) {
			// The hash is reduced below 100000 at every step and returned as unpadded decimal.
			// With key "ab" and prime 31: 31 + 97 = 128, then 128 * 31 + 98 = 4066.
			hash = (prime * hash + key.charAt(i)) % 100000L;
		}

		result = Long.toString(hash);

		return result;
	}

	public static String getBetweenStrings(String text, String textFrom, String textTo) {
		String result = "";

		try {

			// Takes the text after the first textFrom up to the next textTo: "a[b]c" with "[" and
			// "]" gives "b". If textTo occurs only before textFrom, the result is empty.
			if (text.contains(textFrom) && text.contains(textTo)) {
				result = text.substring(text.indexOf(textFrom) + textFrom.length(), text.length());
				result = result.contains(textTo) ? result.substring(0, result.indexOf(textTo)) : "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String getMatcherReplacement(final Pattern p, final String ingredientName, final String targetString) {
		Matcher m = p.matcher(ingredientName);
		StringBuffer sb = new StringBuffer();

		while (m.find()) {
			// Each match is rewritten as its captured digits plus the fraction, dropping any
			// whitespace between them.
			m.appendReplacement(sb, m.group(1) + targetString);
		}

		m.appendTail(sb);

		return sb.toString();
	}

	public static String htmlSafeString (String value) {
		try {
			// This is form-style URL encoding, in which spaces become +.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}

		return "";
	}

	public static String integerToString (int i){
		return Integer.toString(i);
	}

	public static String integerify(Float fValue) {
		// A Float of 3 prints as "3.0" and becomes "3"; 3.5 stays "3.5".
		String value = String.valueOf(fValue);
		return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
	}

	public static boolean isInteger (final String value) {
		try {
			final int requestId = Integer.parseInt(value);
			LogWrapper.v("StringUtility", value, requestId);
			return true;
		} catch (final NumberFormatException nfe) {
			return false;
		}
	}

	/*
	 * Returns true if the string is not null and is not the text "null" or "undefined".
	 */
	public static boolean isValidString(final String value) {
		// A blank string still counts as valid; after trimming, only null and those two literal
		// texts are rejected.
		boolean bResult = false;

		if (value != null) {
			String strTemp2 = value.trim();
			if (!strTemp2.equals("null") && !strTemp2.equals("undefined")) bResult = true;
		}

		return bResult;
	}

	public static String md5 (String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// Digests the bytes in the platform default charset, then writes two hex digits per
			// byte and lowercases the result.
			final byte digest[] = md.digest(text.getBytes());
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02X", digest[i]));
			}

			return sb.toString().toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String padString (final String value, final int maxStringLength) {
		int currentStringLength = value.length();
		String resultBuffer = value;
		while (currentStringLength < maxStringLength) {
			resultBuffer += " ";
			currentStringLength += 1;
		}

		return resultBuffer;
	}

	public static String remove (final String fromString, final String strToRemove) {
		return fromString.replace(strToRemove, "");
	}

	public static String removeEscapeCharacters(final String value) {
		return value.replaceAll("\\\\", "");
	}

	public static String roundCost (final double cost) {
		// The pattern always shows two decimals but no leading zero, so 0.5 gives ".50"; the
		// symbols follow the default locale.
		DecimalFormat format = new DecimalFormat("#.00");
		return format.format(cost);
	}

	public static int stringToInteger (String str, int defaultValue) {
		int value = defaultValue;

		if (isValidString(str)) {
			try {
				value = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}

		return value;
	}

	public static long stringToLong (String str, long defaultValue) {
		long value = defaultValue;

		try {
			// Unlike stringToInteger, there is no isValidString check. A null or non-numeric
			// string throws NumberFormatException, which is caught and logged, and defaultValue is
			// returned.
			value = Long.valueOf(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String toHtml (String url) {
		String rawValue = toUtf8(url);

		if (isValidString(rawValue)) {
			rawValue = rawValue.substring(1, rawValue.length() - 1).replace("\\n", "");
			rawValue = rawValue.replace("\\\"", "\"");
		} else {
			return null;
		}

		return rawValue;
	}

	public static String toUtf8 (String url) {
		String javascriptEncoding = "\\u";
		String utf8seq = url;

		int foundIndex = 0;

		// Each pass rescans from the start and replaces one escape with the character for its four
		// hex digits, so backslash-u0041 becomes A. An escape without four following characters
		// ends the loop, and non-hex digits throw NumberFormatException.
		while ((foundIndex = url.indexOf(javascriptEncoding)) > -1 && foundIndex <= url.length() - 6) {
			int code = Integer.parseInt(url.substring(foundIndex + 2, foundIndex + 6), 16);
			url = url.substring(0, foundIndex) + ((char) code) + url.substring(foundIndex + 6, url.length());
			utf8seq = url;
		}

		return utf8seq;
	}

	public static String truncate (String value, int length) {
		if (value.length() > length) return value.substring(0, length);
		return value;
	}

	public static final String SUCCESS = "success",
			RECIPE_IDS = "recipe_ids",
			PATHS = "paths",
			BUCKET = "bucket",
			SUPPORT_EMAIL = "support@app.example",
			CONTACT_SUPPORT_EMAIL_SUBJECT = "Example App for Android Support";
}
