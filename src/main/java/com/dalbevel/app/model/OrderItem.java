/*
 * Parses one order line from JSON. sku is read only when the key exists and otherwise stays 0, so
 * store and web item shapes both parse.
 */
package com.dalbevel.app.model;

import com.dalbevel.app.adapter.Listable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Listable {

	public String description;
	public int sku;
	
	public String itemName; 
	public int quantityOrdered;
	
	public float price;

	public OrderItem(JSONObject jsonObject) {
		try {
			description = jsonObject.getString("description");
			itemName = jsonObject.getString("item_name");
			price = (float) jsonObject.getDouble("price");
			quantityOrdered = jsonObject.getInt("qty");
			if (jsonObject.has("sku"))
				sku = jsonObject.getInt("sku");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
