package com.dalbevel.app.utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utilities {

	// How the back end writes its dates.
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The MD5 digest of the UTF-8 bytes of text, as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses a back-end date such as "2015-03-01 14:05:00". Returns null if it cannot be parsed.
	 */
	public static Date getOrderDateFromString(String date) {
		try {
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			Timber.w("Unparsable date: " + date);
			return null;
		}
	}

	/**
	 * Formats a date for a list row, e.g. "03/01/2015".
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
	}
}
