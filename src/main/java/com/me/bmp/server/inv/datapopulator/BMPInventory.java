/*
 * Contract for handlers that take one BMPInvdetails payload and report success as a boolean.
 */
package com.me.bmp.server.inv.datapopulator;

public interface BMPInventory {
	
	public boolean populateInventoryData(BMPInvdetails inventoryObject) throws Exception;

}
