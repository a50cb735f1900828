/*
 * Describes a market by an ID and a description, parsed from JSON under the keys mkt_id and
 * mkt_desc. Markets sort by description.
 */
package com.dalbevel.app.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class Market implements Comparable<Market> {
	public static final int SHOW_ALL_MARKET_ID = -1;
	public int marketId;

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getMarketDescription() {
		return marketDescription;
	}

	public void setMarketDescription(String marketDescription) {
		this.marketDescription = marketDescription;
	}

	public String marketDescription;
	
	public Market()
	{
		
	}
	
	public Market(JSONObject marketObject) {
		
		try{			
			marketId = marketObject.getInt("mkt_id");
			marketDescription = marketObject.getString("mkt_desc");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(Market another) {
		// Sorting uses the case-sensitive String.compareTo, so "Zeta" sorts before "alpha". A
		// market whose description is null, as after the empty constructor or a failed parse,
		// throws NullPointerException here.
		return marketDescription.compareTo(another.marketDescription);
	}

    @Override
	public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
