// Stand-in for analytics hit builders: an event is a plain map of its fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	/**
	 * Plain keys here; the library stores events under &ec, &ea and &el.
	 */
	public static final String CATEGORY = "category";
	public static final String ACTION = "action";
	public static final String LABEL = "label";

	public static class EventBuilder {
		private final Map<String, String> mMap = new LinkedHashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mMap.put(CATEGORY, category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mMap.put(ACTION, action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mMap.put(LABEL, label);
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(mMap);
		}
	}
}
