/*
 * Carries the cart's number of items and total quantity. It is built from JSON or passed between
 * components as a parcel of two strings, and it prints all fields through reflection.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class CartTotal implements Parcelable {
    public int totalItems;
    public int totalQuantity;




    public CartTotal() {

    }

    public CartTotal(JSONObject cartBoxObj) {
        try {
            // A missing total_items stops parsing, so totalQuantity also stays 0 even when
            // present.
            totalItems = cartBoxObj.getInt("total_items");
            totalQuantity = cartBoxObj.getInt("total_quantity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CartTotal(Parcel in) {
        // Size two matches the two values written by writeToParcel. For example, a cart of 3 items
        // totalling 5 units travels as {"3", "5"}.
        String[] data = new String[2];

        in.readStringArray(data);

        this.totalItems = Integer.parseInt(data[0]);
        this.totalQuantity = Integer.parseInt(data[1]);
    }

    public static final Parcelable.Creator<CartTotal> CREATOR = new Parcelable.Creator<CartTotal>() {
        public CartTotal createFromParcel(Parcel in) {
            return new CartTotal(in);
        }

        public CartTotal[] newArray(int size) {
            return new CartTotal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {
                String.valueOf(this.totalItems),
                String.valueOf(this.totalQuantity),

        });
    }
    //toString
    @Override
    public String toString() {
        // Builds the text by reflection, one field per line, so fields added later appear without
        // changes here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
