/*
 * Holds one store's location, contact details and raw hours XML, filled from a JSON object or
 * restored from a Parcel. getStoreHours parses the XML through getHoursMap and getDomElement on
 * its first call and caches the day-to-hours map in storeHours. writeToParcel and the Parcel
 * constructor must keep the same twelve-string order. The cached map is not written to the Parcel,
 * so a restored Store parses the XML again on its first hours request.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import timber.log.Timber;

public class Store implements Parcelable {
	public static final String TAG = "Store";
	public int locationId;
	public int marketId;
	public String locationName;
	public String addressLine1;
	public String addressLine2;
	public String city;
	public String state;
	public String zip;
	public String phone;
	public double latitude;
	public double longitude;
	public String storeHoursXML;
	private Map<String, String> storeHours;

	public Store() {

	}

	/**
	 * Fields are read in order, and a missing key or wrong type throws JSONException. The
	 * exception is only printed and stops the remaining reads, so later fields keep their defaults
	 * (0, 0.0 or null).
	 */
	public Store(JSONObject obj) {
		try {
			locationId = obj.getInt("loc_id");
			marketId = obj.getInt("mkt_id");
			locationName = obj.getString("loc_name");
			addressLine1 = obj.getString("addr1");
			addressLine2 = obj.getString("addr2");
			city = obj.getString("city");
			state = obj.getString("state");
			zip = obj.getString("zip");
			phone = obj.getString("phone");

			latitude = obj.getDouble("latitude");
			longitude = obj.getDouble("longitude");
			storeHoursXML = obj.getString("store_hours");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(addressLine1);

		// The line is skipped when it is null, empty or the literal text "null", so only a real
		// second address line is added.
		if (addressLine2 != null && !addressLine2.isEmpty() && !addressLine2.equalsIgnoreCase("null")) {
			buffer.append("\n" + addressLine2);
		}

		// City, state and zip are appended unchecked, so a null one shows as "null". Example
		// output: "1 Main St\nSpringfield, IL\n62701".
		buffer.append("\n" + city + ", " + state);
		buffer.append("\n" + zip);
		return buffer.toString();
	}

	public String getEmail() {
		return "store" + locationId + "@retailer.example";
	}

	public String getStoreImageUrl() {
		return "http://www.retailer.example/ui/ecom-store-main-" + locationId + ".png";
	}

	/**
	 * The map is parsed once and then reused, so a later change to storeHoursXML is not reflected
	 * while storeHours stays set.
	 */
	public Map<String, String> getStoreHours() {
		if (this.storeHours == null) {
			this.storeHours = getHoursMap();
		}

		return this.storeHours;
	}

	/**
	 * Reads only the first <dl>. Even-indexed children are days and odd-indexed ones are their
	 * hours. Any whitespace text node between elements counts as a child and shifts the pairing.
	 * The TreeMap orders days alphabetically, and a repeated day keeps its last hours. Missing or
	 * unreadable hours, or hours without a <dl>, give an empty map.
	 */
	private Map<String, String> getHoursMap() {
		// A null XML skips parsing, and getDomElement returns null when parsing fails. Both cases
		// end in the empty map below.
		Document doc = this.storeHoursXML == null ? null : getDomElement(this.storeHoursXML);
		NodeList nl = doc == null ? null : doc.getElementsByTagName("dl");
		if (nl == null || nl.getLength() == 0) {
			return new TreeMap<String, String>();
		}
		Node n = nl.item(0);

		// Children of the <dl> alternate between day and hours
		NodeList hours = n.getChildNodes();
		Map<String, String> hoursMap = new TreeMap<String, String>();
		// Index 0 is even, so lastKey is always set before the first put. For example, children
		// [Mon, 9-5, Tue, 9-6] give {Mon=9-5, Tue=9-6}.
		String lastKey = "";
		for (int i = 0; i < hours.getLength(); i++) {
			Node subNode = hours.item(i);
			if (i % 2 == 0) {
				lastKey = subNode.getTextContent();
			} else {
				hoursMap.put(lastKey, subNode.getTextContent());
			}
		}

		Timber.d("Hours: " + hoursMap.toString());

		return hoursMap;
	}

	/**
	 * Parses a string into a DOM Document. It returns null when builder creation or parsing fails,
	 * and those errors are only logged.
	 */
	private Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Refuse DOCTYPE declarations so no external entities get resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the parser does not support this feature, the failure is logged and parsing still
			// goes ahead without it.
			Timber.e(e.getMessage());
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Timber.e(e.getMessage());
		} catch (SAXException e) {
			Timber.e(e.getMessage());
		} catch (IOException e) {
			Timber.e(e.getMessage());
		}
		return doc;

	}

	@Override
	public String toString() {
		// Reflection lists every field, including storeHours, which stays null until getStoreHours
		// has been called.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Numbers are written as strings. The array order here must match the indexes 0 to 11 read
		// by the Parcel constructor.
		dest.writeStringArray(new String[] { String.valueOf(locationId), String.valueOf(marketId), locationName, addressLine1, addressLine2, city,
				state, zip, phone, String.valueOf(latitude), String.valueOf(longitude), storeHoursXML });

	}

	public Store(Parcel in) {
		// The length must equal the twelve entries written by writeToParcel.
		String[] data = new String[12];
		in.readStringArray(data);
		// parseInt and parseDouble reverse the String.valueOf calls in writeToParcel. storeHours
		// is left null and rebuilt on demand.
		locationId = Integer.parseInt(data[0]);
		marketId = Integer.parseInt(data[1]);
		locationName = data[2];
		addressLine1 = data[3];
		addressLine2 = data[4];
		city = data[5];
		state = data[6];
		zip = data[7];
		phone = data[8];
		latitude = Double.parseDouble(data[9]);
		longitude = Double.parseDouble(data[10]);
		storeHoursXML = data[11];
	}

	/**
	 * Android uses this to rebuild a Store from a Parcel. newArray returns an array whose entries
	 * are all null.
	 */
	public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		@Override
		public Store createFromParcel(Parcel in) {
			return new Store(in);
		}

		@Override
		public Store[] newArray(int size) {
			return new Store[size];
		}
	};

}
