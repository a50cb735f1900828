// Stand-in for instance ids: id and tokens are made once locally and kept in preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	public static final String PREFS = "com.google.android.gms.iid";

	private final SharedPreferences mPrefs;

	private InstanceID(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new InstanceID(app != null ? app : context);
	}

	public String getId() {
		return get("id");
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		// Local random UUID per entity and scope; the library gets tokens from its servers and can
		// throw.
		return get("token:" + authorizedEntity + ":" + scope);
	}

	private String get(String key) {
		synchronized (InstanceID.class) {
			String value = mPrefs.getString(key, null);
			if (value == null) {
				value = UUID.randomUUID().toString();
				mPrefs.edit().putString(key, value).commit();
			}
			return value;
		}
	}
}
