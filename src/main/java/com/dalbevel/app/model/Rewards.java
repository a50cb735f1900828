/*
 * Parses a rewards card from JSON and derives display values from its string fields. Points are
 * split by modulo 300 into a current remainder and a pending whole-multiple part. The available
 * amount is formatted as US currency.
 */
package com.dalbevel.app.model;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class Rewards {

	public int rewardsType;
	public String rewardsDescription;
	public String rewardsNumber;
	public String rewardsPoints;
	public String rewardsNextLevel;
	public String rewardsAvailable;

	public Rewards(JSONObject jsonObject) {
		try {
			rewardsType = jsonObject.getInt("card_tp_id");
			rewardsDescription = jsonObject.getString("card_tp_desc");
			rewardsNumber = jsonObject.getString("card_num");
			rewardsPoints = jsonObject.getString("breakaway_points");
			rewardsNextLevel = jsonObject.getString("next_reward_level");
			rewardsAvailable = jsonObject.getString("rewards_available");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getRewardsLevel() {
		// Unknown type ids default to "Silver", the same as 10001.
		return rewardsType == 10001 ? "Silver" : rewardsType == 10002 ? "Gold" : rewardsType == 10003 ? "Platinum" : "Silver";
	}
	
	public int getCurrentRewards() {
		// Integer.valueOf throws NumberFormatException if the points string is not numeric, such
		// as "null" from a JSON null.
		int rewardPoints = rewardsPoints != null ? Integer.valueOf(rewardsPoints) : 0;
		
		// Example: 750 points gives 750 % 300 = 150.
		return rewardPoints % 300;
	}
	
	public int getPendingRewards() {
		int rewardPoints = rewardsPoints != null ? Integer.valueOf(rewardsPoints) : 0;
		// Subtracts the remainder, leaving the multiple of 300. For 750 points this gives 600.
		rewardPoints -= getCurrentRewards();
		
		return rewardPoints;
	}
	
	public String getAvailableRewards() {
		// Example: "12.5" formats as "$12.50".
		double rewardValue = rewardsAvailable != null ? Double.valueOf(rewardsAvailable).doubleValue() : 0;
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		
		return currencyFormat.format(rewardValue);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
