/*
 * Models marketing content deserialized by Gson, where each field takes its JSON key from
 * SerializedName. Image URLs come as lists of variants for different screen densities, and
 * urlForScale picks one by filename marker. The home page ad switches from its promotion image and
 * click URL to the default ones once its end date has passed.
 */
package com.dalbevel.app.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MarketingInfo {
	@SerializedName("home_page_ad")
	private HomePageInfo homePageInfo;
	
	@SerializedName("inline_ad_urls")
	private InlineAdInfo inlineAdInfo;

	@SerializedName("gift_cards")
	private List<String> giftCardURLs;

	@SerializedName("skate_sharpen_cards")
	private List<String> skateCardURLs;
	
	public static final SimpleDateFormat iso8601DateTimeWithTimezone = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );

	public MarketingInfo() {
	}

	public String getGiftCardURL(int screenScale) {
		return urlForScale(giftCardURLs,screenScale);
	}

	public String getSkateCardURL(int screenScale) {
		return urlForScale(skateCardURLs,screenScale);
	}

	public HomePageInfo getHomePageInfo() {
		return homePageInfo;
	}

	public InlineAdInfo getInlineAdInfo() {
		return inlineAdInfo;
	}

	public class HomePageInfo {
		@SerializedName("end_date")
		private Date promotionEndDate;

		@SerializedName("image_urls")
		private List<String> promotionURLs;
		
		@SerializedName("url")
		private String promotionClickURL;

		@SerializedName("default_image_urls")
		private List<String> standardURLs;
		
		@SerializedName("default_url")
		private String standardClickURL;

		/**
		 * A missing end date counts as expired, so the default images and default URL are used.
		 */
		public boolean isAdExpired() {
			Date currentDate = new Date();
			if (promotionEndDate == null || promotionEndDate.before(currentDate)) {
				return true;
			}

			return false;
		}

		/**
		 * Both getters check expiry again on every call, so the ad can switch to its defaults
		 * while the app is running.
		 */
		public String getAdURL(int screenScale) {
			if (isAdExpired()) {
				return urlForScale(standardURLs,screenScale);
			}
			return urlForScale(promotionURLs,screenScale);
		}

		public String getClickURL() {
			if (isAdExpired()) {
				return standardClickURL;
			}
			return promotionClickURL;
		}
	}

	public class InlineAdInfo {
		@SerializedName("large")
		private List<String> largeURLs;

		@SerializedName("medium")
		private List<String> mediumURLs;

		@SerializedName("small")
		private List<String> smallURLs;

		@SerializedName("url")
		private String adClickURL;

		public String getAdClickURL() {
			return adClickURL;
		}

		public String getLargeURL(int screenScale) {
			return urlForScale(largeURLs,screenScale);
		}

		public String getMediumURL(int screenScale) {
			return urlForScale(mediumURLs,screenScale);
		}

		public String getSmallURL(int screenScale) {
			return urlForScale(smallURLs,screenScale);
		}

	}

	public static String urlForScale(List<String> urls, int screenScale) {
		switch (screenScale) {
			case 120:
				for (String url : urls) {
					// the one without an "@" suffix is the base image
					if (!url.contains("@")) {
						return url;
					}
				}
				return null;
			case 240:
				for (String url: urls) {
					if (url.contains("@3x")) {
						return url;
					}
				}
				return null;
			case 320:
			default:
				for (String url: urls) {
					if (url.contains("@2x")) {
						return url;
					}
				}
				return null;
		}

	}

}
