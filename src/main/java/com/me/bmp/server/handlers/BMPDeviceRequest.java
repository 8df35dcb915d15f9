/*
 * Mutable holder of one device request's fields, all public; objects start as null and ints as -1
 * until a caller assigns them.
 */
package com.me.bmp.server.handlers;

import java.util.HashMap;

public class BMPDeviceRequest
{

	public HashMap requestMap = null;
	public Object deviceRequestData = null;
	public int devicePlatform = -1;
	public String deviceRequestType = null;
	public String deviceUDID = null;
	public Long customerID = null;
	public Long resourceID = null;
	public int repositoryType = -1;
	public HashMap headerMap = null;
	
	/**
	 * Lists only platform, UDID, request data and customer id.
	 */
	@Override
	public String toString() 
	{
		return "[Platform :" + devicePlatform + ", Device UDID: " + deviceUDID + ", Request Data:" + deviceRequestData + ", Customer Id :" + customerID;
	}


}
