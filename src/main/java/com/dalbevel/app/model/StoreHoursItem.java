package com.dalbevel.app.model;

/// Simple helper object holding a day and its hours
public class StoreHoursItem {

	public String day;
	public String hour;

	/**
	 * Holds both values as given, with no checks.
	 */
	public StoreHoursItem(String day, String hour) {
		this.day = day;
		this.hour = hour;
	}
}
