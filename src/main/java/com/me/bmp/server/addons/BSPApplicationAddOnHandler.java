/*
 * Reports the two numbers the browser add-on is measured by: how many computers carry it, counted
 * from the database, and how many the licence allows.
 */
package com.me.bmp.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computers the browser add-on is installed on, against the computers the licence allows.
 */
public class BSPApplicationAddOnHandler {

    private static final Logger logger = Logger.getLogger("SecurityAddonLogger");

    /** Computers managed by the host and by the browser agent, of every customer. */
    public int getAddOnInstalledComputersCount() {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        // The inner join leaves out browser-agent devices that have no ManagedComputer row, so
        // only computers are counted.
        sq.addJoin(new Join("ManagedResourceBsp", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        sq.setCriteria(BMPCriteria.getManagedCriteria());
        // The query selects one count column, so the record count read below is the number of
        // matching devices.
        sq.addSelectColumn(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID").count());
        try {
            return DBUtil.getRecordCount(sq);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while counting the add-on computers", ex);
            // A failure is logged and rethrown unchecked, so a caller never mistakes an error for
            // zero installed computers.
            throw new IllegalStateException(ex);
        }
    }

    /** The licensed computers; "unlimited" has no limit. */
    public int getLicensedResourceCountForAddon() {
        String count = LicenseProvider.getInstance().getNoOfComutersManaged();
        // No value from the licence gives 0 allowed computers.
        if (count == null) {
            return 0;
        }
        // "unlimited" in any case maps to Integer.MAX_VALUE so that any comparison with the
        // installed count passes; any other non-numeric text throws NumberFormatException.
        return count.equalsIgnoreCase("unlimited") ? Integer.MAX_VALUE : Integer.parseInt(count);
    }
}
