/*
 * Plain holder for a device's identifiers, OS type, name, model and system version, with no
 * parsing of its own.
 */
package com.dalbevel.app.model;

public class Device {
	public int deviceId;
	public int osTypeId;
	public String name;
	public String model;
	public String systemVersion;
	public String udid;
	
	
	public Device()
	{
		
	}
	
}
