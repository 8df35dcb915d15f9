/*
 * Queues inventory scan commands for a list of resource IDs and marks them as scan initiated.
 * scanDevice first passes the list through scanAllowedList. That query finds the given resources
 * whose scan status is 1 and whose process start time falls within the last ten minutes, and
 * removes them. The remaining IDs go to the command repository and then to the inventory data
 * populator with status 1.
 */
package com.me.bmp.server.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BMPInvCommandHandler {
	private static BMPInvCommandHandler bmpInvHandler = null;
	private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

	/**
	 * Built on the first call, and later calls return the same instance.
	 */
	public static BMPInvCommandHandler getInstance() {
		if (bmpInvHandler == null) {
			bmpInvHandler = new BMPInvCommandHandler();
		}
		return bmpInvHandler;
	}

	public void scanDevice(List resourceIDs) {
		resourceIDs = scanAllowedList(resourceIDs);
		BMPCommandRepository.getInstance().addscancommand(resourceIDs);
		// Status 1 is the same value scanAllowedList treats as a recent scan, so these resources
		// are skipped by calls in the next ten minutes.
		final int scanStatus = 1;
		final String remarks = "Scan Initiated";
		BMPInvDataPopulator.getInstance().updateInvStatusList(resourceIDs, scanStatus, remarks);
	}

	// Drops resources whose scan was already initiated within the last ten minutes
	private List scanAllowedList(List resourceIDs) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BSPInvClientScanStatus"));
			// The cutoff is now minus 1000*60*10 = 600000 ms; a scan started at now minus 300000
			// ms is newer than this and gets excluded.
			final Long calcTime = System.currentTimeMillis() - 1000 * 60 * 10;
			Criteria excludeCri = new Criteria(Column.getColumn("BSPInvClientScanStatus", "SCAN_STATUS"), Integer.valueOf(1), QueryConstants.EQUAL)
					.and(new Criteria(Column.getColumn("BSPInvClientScanStatus", "PROCESS_START_TIME"), calcTime, QueryConstants.GREATER_THAN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("BSPInvClientScanStatus", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN)
					.and(excludeCri));
			selectQuery.addSelectColumn(Column.getColumn("BSPInvClientScanStatus", "*"));
			final DataObject dataObject = DataAccess.get(selectQuery);
			final Iterator iterator = dataObject.getRows("BSPInvClientScanStatus");
			final List excludeList = DBUtil.getColumnValuesAsList(iterator, "RESOURCE_ID");
			// removeAll changes the caller's list itself, not a copy.
			resourceIDs.removeAll(excludeList);
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception occurred while checking the scanAllowedList", ex);
		}
		return resourceIDs;
	}
}
