/*
 * Holds one skate's product and sharpening settings, parsed from JSON, and maps the sharpening
 * type and cut to a drawable for display. The JSON constructor leaves isDefault false and
 * sharpenCutId 0. Parceling writes five strings that the Parcel constructor reads back by index.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevel.app.R;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class Skate implements Parcelable {

	public int sharpenCutId;
	public int productId;
	public String description;
	public String sharpenType;
	public String cutDescription;
	public boolean isDefault;

	public Skate() {
	}

	public Skate(JSONObject jsonObject) {

		try {
			productId = jsonObject.getInt("prod_id");
			description = jsonObject.getString("prod_desc");
			sharpenType = jsonObject.getString("skate_sharpening_tp_desc");
			cutDescription = jsonObject.getString("skate_sharpening_cut_desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First matches the type case-insensitively, then the exact cut text within that type. A known
	 * type with an unlisted cut gets that type's generic drawable. A null type gets the generic
	 * ROH drawable. An unrecognised type returns 0. When sharpenType is non-null, cutDescription
	 * must be non-null, since equalsIgnoreCase is called on it.
	 */
	public int getImageResource() {

		int resource = 0;

		if (sharpenType != null) {
			if (sharpenType.equalsIgnoreCase("FBV")) {
				if (cutDescription.equalsIgnoreCase("100/50")) {
					resource = R.drawable.fbv_5;
				} else if (cutDescription.equalsIgnoreCase("100/75")) {
					resource = R.drawable.fbv_6;
				} else if (cutDescription.equalsIgnoreCase("90/50")) {
					resource = R.drawable.fbv_1;
				} else if (cutDescription.equalsIgnoreCase("90/75")) {
					resource = R.drawable.fbv_2;
				} else {
					resource = R.drawable.sharpen_fbv;
				}
			} else if (sharpenType.equalsIgnoreCase("ROH")) {
				// ROH cuts are inch fractions whose literals include the inch mark, for example
				// 1/2" with the quote character.
				if (cutDescription.equalsIgnoreCase("1\"")) {
					resource = R.drawable.roh_2;
				} else if (cutDescription.equalsIgnoreCase("1/2\"")) {
					resource = R.drawable.roh_1;
				} else if (cutDescription.equalsIgnoreCase("3/4\"")) {
					resource = R.drawable.roh_3;
				} else if (cutDescription.equalsIgnoreCase("3/8\"")) {
					resource = R.drawable.roh_4;
				} else if (cutDescription.equalsIgnoreCase("5/8\"")) {
					resource = R.drawable.roh_5;
				} else if (cutDescription.equalsIgnoreCase("7/16\"")) {
					resource = R.drawable.roh_7;
				} else if (cutDescription.equalsIgnoreCase("7/8\"")) {
					resource = R.drawable.roh_6;
				} else if (cutDescription.equalsIgnoreCase("9/16\"")) {
					resource = R.drawable.roh_8;
				} else {
					resource = R.drawable.sharpen_roh;
				}
			} else if (sharpenType.equalsIgnoreCase("A-Trap")) {
				if (cutDescription.equalsIgnoreCase("52/22/125")) {
					resource = R.drawable.atrap_1;
				} else if (cutDescription.equalsIgnoreCase("52/32/100")) {
					resource = R.drawable.atrap_2;
				} else if (cutDescription.equalsIgnoreCase("70/40/125")) {
					resource = R.drawable.atrap_3;
				} else if (cutDescription.equalsIgnoreCase("70/50/100")) {
					resource = R.drawable.atrap_4;
				} else {
					resource = R.drawable.sharpen_atrap;
				}
			}		
		} else {
			resource = R.drawable.sharpen_roh;
		}
		
		return resource;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String productIdString = String.valueOf(productId);
		String descString = description;
		String sharpenTypeString = sharpenType;
		String cutString = cutDescription;
		String isDefaultString = String.valueOf(isDefault);

		// Index order is productId, description, sharpenType, cutDescription, isDefault, and the
		// Parcel constructor reads in that order.
		String[] array = new String[] { productIdString, descString, sharpenTypeString, cutString, isDefaultString };

		dest.writeStringArray(array);
	}

	public static final Parcelable.Creator<Skate> CREATOR = new Parcelable.Creator<Skate>() {
		@Override
		public Skate createFromParcel(Parcel source) {
			return new Skate(source);
		}

		@Override
		public Skate[] newArray(int size) {
			return new Skate[size];
		}
	};

	public Skate(Parcel source) {
		String[] array = new String[5];
		source.readStringArray(array);
		productId = Integer.parseInt(array[0]);
		description = array[1];
		sharpenType = array[2];
		cutDescription = array[3];
		// The "true" or "false" written by String.valueOf round-trips through parseBoolean. Any
		// other text gives false.
		isDefault = Boolean.parseBoolean(array[4]);
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
