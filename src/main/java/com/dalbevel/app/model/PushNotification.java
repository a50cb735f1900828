/*
 * Wraps a push message's data Bundle, in which every value arrives as a string. Numeric ids go
 * through NumberUtils.toInt, so a missing or non-numeric value becomes 0 instead of throwing.
 * getTitle and the isUpdateFor checks classify the message by appMessageTypeId. Parceling flattens
 * all six fields into a string array in a fixed order.
 */
package com.dalbevel.app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.math.NumberUtils;

public class PushNotification implements Parcelable {

	private String alert;
	private int messageId;
	private int appMessageTypeId;
	private int orderId;
	private int serviceId;
	private int locationId;

	public PushNotification(Bundle bundle) {
		alert = bundle.getString("alert");
		// toInt(null) and toInt("abc") both return 0, so a missing message_id gives messageId 0.
		messageId = NumberUtils.toInt(bundle.getString("message_id"));
		appMessageTypeId = NumberUtils.toInt(bundle.getString("app_msg_tp_id"));
		orderId = NumberUtils.toInt(bundle.getString("ord_id"));
		serviceId = NumberUtils.toInt(bundle.getString("svc_id"));
		locationId = NumberUtils.toInt(bundle.getString("loc_id"));
	}

	public String getAlert() {
		return alert;
	}

	/**
	 * Maps type ids 0 to 4 to fixed titles. Any other id, for example 7, falls through to the last
	 * default title.
	 */
	public String getTitle() {
		return appMessageTypeId == 0 ? "Test Message" : appMessageTypeId == 1 ? "Order Update" : appMessageTypeId == 2 ? "Service Center" : appMessageTypeId == 3 ? "Breakaway Promotion"
				: appMessageTypeId == 4 ? "Marketing" : "Total Hockey";
	}

	public int getMessageId() {
		return messageId;
	}

	public int getAppMessageTypeId() {
		return appMessageTypeId;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getServiceId() {
		return serviceId;
	}
	
	public int getLocationId() {
		return locationId;
	}

	/**
	 * Type 1 only. Type 3 has a title but no matching check here.
	 */
	public boolean isUpdateForOrder() {
		return appMessageTypeId == 1;
	}

	public boolean isUpdateForServiceCenter() {
		return appMessageTypeId == 2;
	}

	public boolean isUpdateForMarketing() {
		return appMessageTypeId == 4;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String alertString = alert;
		String messageIdString = String.valueOf(messageId);
		String appMessageTypeIdString = String.valueOf(appMessageTypeId);
		String orderIdString = String.valueOf(orderId);
		String serviceIdString = String.valueOf(serviceId);
		String locationIdString = String.valueOf(locationId);

		// Order here is alert, messageId, type, orderId, serviceId, locationId, and the Parcel
		// constructor reads by the same indexes.
		String[] array = new String[] { alertString, messageIdString, appMessageTypeIdString, orderIdString, serviceIdString, locationIdString };

		dest.writeStringArray(array);
	}

	public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
		@Override
		public PushNotification createFromParcel(Parcel source) {
			return new PushNotification(source);
		}

		@Override
		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};

	public PushNotification(Parcel source) {
		String[] array = new String[6];
		source.readStringArray(array);
		alert = array[0];
		// Round-trips cleanly because the values were written by String.valueOf of ints.
		messageId = Integer.parseInt(array[1]);
		appMessageTypeId = Integer.parseInt(array[2]);
		orderId = Integer.parseInt(array[3]);
		serviceId = Integer.parseInt(array[4]);
		locationId = Integer.parseInt(array[5]);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
