/*
 * Represents a card read from a JSON object, and passes it between Android components as a
 * Parcelable by writing its six fields as a string array. The parcel constructor and writeToParcel
 * must use the same positions. That order differs from the field order: type, amount left, number,
 * pin, gift flag, sharpening flag.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Card implements Parcelable {

    public int cardType;
    public int cardNumber;
    public float amountLeft;
    public int pin;
    public boolean isGiftCard;
    public boolean isSharpening;


    public Card() {

    }

    public Card(JSONObject cardObj) {
        try {
            cardType = cardObj.getInt("card_tp_id");
            cardNumber = cardObj.getInt("card_num");
            amountLeft = (float) cardObj.getDouble("amt_left");
            // pin is optional and becomes -1 when absent. Every other key is required, and a
            // missing one stops parsing, leaving the later fields at their zero or false defaults.
            pin = cardObj.optInt("pin",-1);
            int isGC = cardObj.getInt("is_gift_card");
            // The server sends these flags as integers, and only 1 counts as true; 0, 2 or -1 all
            // give false.
            if(isGC == 1) {
                isGiftCard = true;
            }
            else
            {
                isGiftCard = false;
            }
            int isSharpen = cardObj.getInt("is_sharpening");
            if(isSharpen == 1)
            {
                isSharpening = true;
            }
            else
            {
                isSharpening = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Card(Parcel in) {
        // readStringArray fills an array of the length that was written, so this size must match
        // the six entries in writeToParcel.
        String[] data = new String[6];

        in.readStringArray(data);

        this.cardType = Integer.parseInt(data[0]);
        this.amountLeft = Float.parseFloat(data[1]);
        this.cardNumber = Integer.parseInt(data[2]);
        this.pin = Integer.parseInt(data[3]);
        // The booleans were written as "true" or "false" by String.valueOf, which
        // Boolean.parseBoolean reads back unchanged.
        this.isGiftCard = Boolean.parseBoolean(data[4]);
        this.isSharpening = Boolean.parseBoolean(data[5]);
    }

    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {
                String.valueOf(this.cardType),
                String.valueOf(this.amountLeft),
                String.valueOf(this.cardNumber),
                String.valueOf(this.pin),
                String.valueOf(this.isGiftCard),
                String.valueOf(this.isSharpening)

        });
    }
}
