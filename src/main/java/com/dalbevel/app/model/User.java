/*
 * Holds a user's name, email, phone and address read from a JSON object. getAddress joins the
 * address parts into one multiline string and leaves out the empty ones.
 */
package com.dalbevel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String firstName;
	public String lastName;
	public String email;
	public String addressLine1;
	public String addressLine2;
	public String cityStateZip;
	public String phoneNumber;
	
	/**
	 * Keys are read in order, and a JSONException is only printed. A failure stops the remaining
	 * reads and leaves those fields null.
	 */
	public User(JSONObject json){
		try {
			firstName = json.getString("firstName");
			lastName = json.getString("lastName");
			email = json.getString("email");
			addressLine1 = json.getString("addr1");
			addressLine2 = json.getString("addr2");
			cityStateZip = json.getString("csz");
			phoneNumber = json.getString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.addressLine1);

		if (this.addressLine2 != null && !this.addressLine2.isEmpty()
				&& !this.addressLine2.equalsIgnoreCase("null")) {
			buffer.append("\n" + this.addressLine2);
		}

		// cityStateZip is also skipped when it is just a comma after trimming, such as " , ". A
		// value like "Springfield, IL 62701" is appended.
		if (this.cityStateZip != null && !this.cityStateZip.isEmpty()
				&& !this.cityStateZip.equalsIgnoreCase("null") && !this.cityStateZip.trim().equalsIgnoreCase(",")) {
			buffer.append("\n" + this.cityStateZip);
		}
		return buffer.toString();
	}

}
