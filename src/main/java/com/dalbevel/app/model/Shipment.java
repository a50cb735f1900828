/*
 * Parses one shipment from JSON, turning its ship date text into a Date with a fixed US-locale
 * pattern. Parse failure yields a null shipDate, not an exception.
 */
package com.dalbevel.app.model;

import com.dalbevel.app.adapter.Listable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class Shipment implements Listable {

	public String shipMethod;
	public String trackingNumber;
	public Date shipDate;

	public Shipment(JSONObject jsonObject) {
		try {
			shipMethod = jsonObject.getString("ship_method");
			trackingNumber = jsonObject.getString("tracking_no");
			shipDate = getShipmentDateFromString(jsonObject.getString("ship_dt"));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static Date getShipmentDateFromString(String dateString) {

		Date shipmentDate;		
		
		// The pattern expects a full weekday name, a full month name, day, year, and 12-hour time
		// with AM/PM. A new formatter is made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a", Locale.US);

		try {
			shipmentDate = sdf.parse(dateString);
		} catch (ParseException e) {
			// Unparseable text, such as "null" from a JSON null, gives null.
			shipmentDate = null;
			e.printStackTrace();
		}

		return shipmentDate;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
