/*
 * Represents an in-app message parsed from JSON, tracks whether it has been read, classifies it by
 * type ID, and passes between components as a Parcelable. Dates are sent through the parcel as
 * millisecond strings, with null for an absent date, and rebuilt when read. writeToParcel and the
 * parcel constructor must agree on the twelve positions in the string array.
 */
package com.dalbevel.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevel.app.utility.Utilities;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {

    public int messageId;
    public int appMessageTypeId;
    public int orderId;
    public int serviceId;
    public int locationId;
    public String subject;
    public String shortDescription;
    public String iconUrl;
    public String messageDetailUrl;
    public Date pushDate;
    public Date expirationDate;
    public Date viewDate;

    public Message() {

    }

    public Message(JSONObject jObj) {
        try {
            messageId = jObj.getInt("app_msg_id");
            appMessageTypeId = jObj.getInt("app_msg_tp_id");
            orderId = jObj.getInt("ord_id");
            serviceId = jObj.getInt("svc_id");
            locationId = jObj.getInt("loc_id");
            subject = jObj.getString("subj");
            shortDescription = jObj.getString("short_desc");
            iconUrl = jObj.getString("icon_url");
            messageDetailUrl = jObj.getString("content_url");
            // An empty date string leaves that date null, and a non-empty one is parsed by
            // Utilities.getOrderDateFromString. A missing key throws and ends parsing, leaving the
            // remaining fields unset.
            if(!jObj.getString("push_dt").isEmpty())
            {
                pushDate = Utilities.getOrderDateFromString(jObj.getString("push_dt"));
            }
            if(!jObj.getString("exp_dt").isEmpty())
            {
                expirationDate = Utilities.getOrderDateFromString(jObj.getString("exp_dt"));
            }
            if(!jObj.getString("view_dt").isEmpty())
            {
                viewDate = Utilities.getOrderDateFromString(jObj.getString("view_dt"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isRead()
    {
        // Read state depends only on viewDate, so a message arriving with an empty view_dt starts
        // unread.
        if(viewDate != null)
        {
            return true;
        }

        return false;
    }

    public void markAsRead()
    {
        // Sets the view time on this object only; nothing in this method contacts the server.
        viewDate = new Date();
    }

    public boolean isUpdateForOrder()
    {
        // isUpdateForOrder is true only for type 1, and isUpdateForServiceCenter only for type 2.
        // Any other type ID matches neither.
        if(appMessageTypeId == 1)
        {
            return true;
        }

        return false;
    }

    public boolean isUpdateForServiceCenter()
    {
        if(appMessageTypeId == 2)
        {
            return true;
        }

        return false;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    public Message(Parcel in) {
        // The twelve slots match the array written in writeToParcel: five ints, four strings, then
        // the push, expiration and view times.
        String[] data = new String[12];

        in.readStringArray(data);

        this.messageId = Integer.parseInt(data[0]);
        this.appMessageTypeId = Integer.parseInt(data[1]);
        this.orderId = Integer.parseInt(data[2]);
        this.serviceId = Integer.parseInt(data[3]);
        this.locationId = Integer.parseInt(data[4]);
        this.subject = data[5];
        this.shortDescription = data[6];
        this.iconUrl = data[7];
        this.messageDetailUrl = data[8];
        // A null slot means the date was absent when written. For example, an unread message has
        // data[11] null and stays unread after it is rebuilt from the parcel.
        if(data[9] != null)
        {
            // Times travel as epoch milliseconds, so each Date comes back with exactly the same
            // instant.
            long timeInMillisPush = Long.parseLong(data[9]);
            this.pushDate = new Date(timeInMillisPush);
        }
        if(data[10] != null)
        {
            long timeInMillisExpiration = Long.parseLong(data[10]);
            this.expirationDate = new Date(timeInMillisExpiration);
        }
        if(data[11] != null)
        {
            long timeInMillisView = Long.parseLong(data[11]);
            this.viewDate = new Date(timeInMillisView);
        }
    }

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public void writeToParcel(Parcel dest, int flags) {
		// Each date is written as its getTime() text or as null. Null entries are allowed in a
		// string array, which keeps an absent date apart from a real time.
		dest.writeStringArray(new String[] { 
				String.valueOf(this.messageId),
                String.valueOf(this.appMessageTypeId),
                String.valueOf(this.orderId),
                String.valueOf(this.serviceId),
                String.valueOf(this.locationId),
                this.subject,
                this.shortDescription,
                this.iconUrl,
                this.messageDetailUrl,
                (this.pushDate != null ? String.valueOf(this.pushDate.getTime()) : null),
                (this.expirationDate != null ? String.valueOf(this.expirationDate.getTime()) : null),
                (this.viewDate != null ? String.valueOf(this.viewDate.getTime()) : null)
    
		});
	}

    //toString
    @Override
    public String toString() {
        // Builds the text by reflection, with each field on its own line, dates included as their
        // Date string form.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
