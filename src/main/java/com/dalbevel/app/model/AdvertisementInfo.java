/*
 * Collects advertisement settings from an XML document, acting as a SAX handler and exposing them
 * through getters and setters. The parser drives startElement, characters and endElement. Text
 * inside an element is accumulated, a "key" element records the current key, and the text of the
 * next non-key element is stored in the field that matches that key. isAdExpired then parses the
 * stored home page end date to decide whether the ad has run out.
 */
package com.dalbevel.app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdvertisementInfo extends DefaultHandler {
	private String adPlacementUrl;
	private String homePageEndDate;
	private String homePageImageUrl;
	private String homePageClickUrl;
	private String defaultHomePageImageUrl;
	private String defaultHomePageClickUrl;
	private String skateSharpenCardUrl;
	private String giftCardUrl;
	/**
	 * The trailing 'Z' is matched as a literal letter, not parsed as a zone, so the zone is set to UTC.
	 */
	public static final SimpleDateFormat iso8601DateTimeWithTimezone = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
	static {
		// Without this, parse would read the time in the device's default zone and shift the
		// expiry by the zone offset.
		iso8601DateTimeWithTimezone.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public String getAdPlacementUrl() {
		return adPlacementUrl;
	}

	public void setAdPlacementUrl(String adPlacementUrl) {
		this.adPlacementUrl = adPlacementUrl;
	}

	public String getHomePageEndDate() {
		return homePageEndDate;
	}

	public void setHomePageEndDate(String homePageEndDate) {
		this.homePageEndDate = homePageEndDate;
	}

	public String getHomePageImageUrl() {
		return homePageImageUrl;
	}

	public void setHomePageImageUrl(String homePageImageUrl) {
		this.homePageImageUrl = homePageImageUrl;
	}

	public String getHomePageClickUrl() {
		return homePageClickUrl;
	}

	public void setHomePageClickUrl(String homePageClickUrl) {
		this.homePageClickUrl = homePageClickUrl;
	}

	public String getDefaultHomePageImageUrl() {
		return defaultHomePageImageUrl;
	}

	public void setDefaultHomePageImageUrl(String defaultHomePageImageUrl) {
		this.defaultHomePageImageUrl = defaultHomePageImageUrl;
	}

	public String getDefaultHomePageClickUrl() {
		return defaultHomePageClickUrl;
	}

	public void setDefaultHomePageClickUrl(String defaultHomePageClickUrl) {
		this.defaultHomePageClickUrl = defaultHomePageClickUrl;
	}

	public String getSkateSharpenCardUrl() {
		return skateSharpenCardUrl;
	}

	public void setSkateSharpenCardUrl(String skateSharpenCardUrl) {
		this.skateSharpenCardUrl = skateSharpenCardUrl;
	}

	public String getGiftCardUrl() {
		return giftCardUrl;
	}

	public void setGiftCardUrl(String giftCardUrl) {
		this.giftCardUrl = giftCardUrl;
	}

	/**
	 * Parsing state shared across the SAX callbacks: whether the parser is inside an element, the
	 * text gathered so far, and the most recent key.
	 */
	Boolean currentElement = false;
	String currentValue = "", currentKey = "";

	/**
	 * A missing end date, or one that fails to parse, leaves endDate null, so the ad is reported
	 * expired. An end date in the past also counts as expired.
	 */
	public Boolean isAdExpired() {
		Date currentDate = new Date();
		Date endDate = null;

		try {
			if (getHomePageEndDate() != null) {
				// The string must match the pattern yyyy-MM-dd'T'HH:mm:ss'Z' exactly, including
				// the literal T and Z. Any other shape throws ParseException.
				endDate = iso8601DateTimeWithTimezone.parse(getHomePageEndDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (endDate == null || endDate.before(currentDate)) {
			return true;
		}

		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentElement = true;

		// Clearing here keeps only the text after the most recent start tag, so text a container
		// element had gathered before a child starts is dropped.
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;

		// In a pair such as a key element holding gift_card followed by another element, the key's
		// text is remembered here. The next element's text is then assigned to giftCardUrl.
		if(localName.equalsIgnoreCase("key"))
		{
			currentKey = currentValue;
		}
		else
		{
			// Keys match ignoring case, and unknown keys are ignored. A value element that comes
			// before any key matches nothing, because currentKey starts empty.
			if(currentKey.equalsIgnoreCase("ad_placement_url"))
			{
				adPlacementUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("home_page_end_date"))
			{
				homePageEndDate = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("home_page_image_url"))
			{
				homePageImageUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("home_page_click_url"))
			{
				homePageClickUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("default_home_page_image_url"))
			{
				defaultHomePageImageUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("default_home_page_click_url"))
			{
				defaultHomePageClickUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("skate_sharpen_card"))
			{
				skateSharpenCardUrl = currentValue;
			}
			else if(currentKey.equalsIgnoreCase("gift_card"))
			{
				giftCardUrl = currentValue;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if(currentElement){
			// characters may be called several times for one text node, so the chunks are appended
			// rather than replacing the value. After an end tag currentElement is false, so
			// whitespace between elements is ignored until the next start tag.
			currentValue = currentValue + new String(ch, start, length);

		}

	}

}
