/*
 * Holds one order's summary, parsed from a JSON object, and loads its line items and either
 * store-location fields or shipments from a second JSON object. The JSON constructor must run
 * first because loadOrderDetails chooses its branch from the orderType it sets. Parceling writes
 * only the nine summary fields as a string array that the Parcel constructor reads back by
 * position. Item lists, shipments, email and store fields are not written, so an unparceled Order
 * has them unset.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevel.app.utility.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Parcelable {

	public static final int TYPE_WEB = 1;
	public static final int TYPE_STORE = 2;

	public int orderId;
	public String orderNumber;
	public float orderAmount;
	public String orderStatus;
	public int locationId;
	public Date orderDate;
	public int orderType;
	public String orderEmail;
	public ArrayList<Shipment> shipments;
	public ArrayList<OrderItem> orderItems;
	public int rmsCashierId;
	public int rmsTransaction;
	
	// Store Order details
	public String locationAddr1;
	public String locationAddr2;
	public String locationCityStateZip;
	public String locationPhone;
	public String locationName;
	public int cashier;
	public int registerNumber;
	public int transactionNumber;	

	public Order() {
	}

	/**
	 * Keys are read in order. If one key is missing, JSONException stops parsing, and the fields
	 * assigned before it keep their values while the rest stay at defaults. For example, a missing
	 * "loc_id" leaves locationId, orderType and both rms fields at 0, so such an order reads as
	 * "Web" in getOrderType.
	 */
	public Order(JSONObject jsonObject) {
		try {
			orderId = jsonObject.getInt("order_id");
			orderNumber = jsonObject.getString("order_no");
			orderStatus = jsonObject.getString("order_status");
			orderDate = Utilities.getOrderDateFromString(jsonObject.getString("order_dt"));
			orderAmount = (float) jsonObject.getDouble("order_tot");
			locationId = jsonObject.getInt("loc_id");
			orderType = jsonObject.getInt("order_tp");
			rmsCashierId = jsonObject.getInt("rms_cashierid");
			rmsTransaction = jsonObject.getInt("rms_transaction"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any value other than TYPE_STORE, including 0 from a failed parse, yields "Web".
	 */
	public String getOrderType() {
		return orderType == Order.TYPE_STORE ? "Store": "Web";
	}
	
	/**
	 * Each part is skipped when null or when it is the literal text "null", which is what
	 * getString returns for a JSON null. Example: addr1 "12 Main", addr2 "null", csz "Town" gives
	 * "12 Main\nTown".
	 */
	public String getAddress() {
	    StringBuffer address = new StringBuffer();
	    address.append(locationAddr1 != null && !locationAddr1.equalsIgnoreCase("null") ? locationAddr1 + "\n": "");
	    address.append(locationAddr2 != null && !locationAddr2.equalsIgnoreCase("null") ? locationAddr2 + "\n": "");
        address.append(locationCityStateZip != null && !locationCityStateZip.equalsIgnoreCase("null") ? locationCityStateZip: "");
        return address.toString();
	}

	/**
	 * When orderType is neither TYPE_STORE nor TYPE_WEB, nothing is loaded and orderItems and
	 * shipments stay null.
	 */
	public void loadOrderDetails(JSONObject jsonObject) {

		// Check if Web or Store order
		try {

			if (orderType == Order.TYPE_STORE) {				
						JSONArray storeItemsJSONArray = jsonObject.getJSONArray("StoreItems");
						orderItems = new ArrayList<OrderItem>(storeItemsJSONArray.length());
						
						for (int i = 0; i < storeItemsJSONArray.length(); i++) {
							// The cast throws ClassCastException if an element is not an object,
							// and the catch below does not handle it.
							JSONObject storeItemJSON = (JSONObject) storeItemsJSONArray.get(i);
							orderItems.add(new OrderItem(storeItemJSON));
						}
						locationAddr1 = jsonObject.getString("loc_addr1");
						locationAddr2 = jsonObject.getString("loc_addr2");
						locationCityStateZip = jsonObject.getString("loc_csz");
						locationName = jsonObject.getString("loc_name");
						locationPhone = jsonObject.getString("loc_phone");
						registerNumber = jsonObject.getInt("register");
						cashier = jsonObject.getInt("cashier");
						transactionNumber = jsonObject.getInt("trx_no");
						// Store orders get an empty shipments list rather than null.
						shipments = new ArrayList<Shipment>();
			}
			
			else if (orderType == Order.TYPE_WEB) {
				
				JSONArray orderItemsJSONArray = jsonObject.getJSONArray("OrderItems");
				orderItems = new ArrayList<OrderItem>(orderItemsJSONArray.length());
				
				for (int i = 0; i < orderItemsJSONArray.length(); i++) {
					JSONObject orderItemJSON = (JSONObject) orderItemsJSONArray.get(i);
					orderItems.add(new OrderItem(orderItemJSON));

				}

				JSONArray shipmentsJSONArray = jsonObject.getJSONArray("Shipments");
				shipments = new ArrayList<Shipment>(shipmentsJSONArray.length());
				
				for (int i = 0; i < shipmentsJSONArray.length(); i++) {
					JSONObject shipmentsJSON = (JSONObject) shipmentsJSONArray.get(i);
					shipments.add(new Shipment(shipmentsJSON));

				}
				
				orderEmail = jsonObject.getString("order_email");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field is turned into a string so that one string array carries it all. Date is
		// stored as epoch milliseconds.
		String orderIdString = String.valueOf(orderId);
		String orderNumberString = orderNumber;
		String orderAmountString = String.valueOf(orderAmount);
		String orderStatusString = orderStatus;
		String locationIdString = String.valueOf(locationId);
		String orderDateString = String.valueOf(orderDate.getTime());
		String orderTypeString = String.valueOf(orderType);
		String rmsCashierIdString = String.valueOf(rmsCashierId);
		String rmsTransactionString = String.valueOf(rmsTransaction);
		
		// This index order is the contract the Parcel constructor reads by: 0 orderId through 8
		// rmsTransaction.
		String[] array = new String[] { orderIdString, orderNumberString, orderAmountString, orderStatusString,
				locationIdString, orderDateString, orderTypeString, rmsCashierIdString, rmsTransactionString };
		
		dest.writeStringArray(array);		
	}
	
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
	
	public Order(Parcel source) {
		// The length must equal the nine entries written by writeToParcel.
		String[] array = new String[9];
		source.readStringArray(array);
		orderId = Integer.parseInt(array[0]);
		orderNumber = array[1];
		orderAmount = Float.parseFloat(array[2]);
		orderStatus = array[3];
		locationId = Integer.parseInt(array[4]);
		orderDate = new Date(Long.parseLong(array[5]));
		orderType = Integer.parseInt(array[6]);
		rmsCashierId = Integer.parseInt(array[7]);
		rmsTransaction = Integer.parseInt(array[8]);
	}

}
