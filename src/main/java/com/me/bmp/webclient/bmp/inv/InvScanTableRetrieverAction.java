/*
 * Builds the inventory scan-status list. getSelectQuery adds agent-status rows for the
 * BrowserSecurity add-on and selects their agent version. setCriteria then builds filters from the
 * request: scan status, domain, and the not-contacted and not-scanned time ranges. It adds managed
 * and customer filters and wraps everything in an add-on id check. The query's criteria are
 * replaced, not extended, and then passed to RBCAUtil and the superclass.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.device.BSPDeviceFacade;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InvScanTableRetrieverAction extends BSPEmberTableController {

    @Override
    public SelectQuery getSelectQuery(final Object customViewId, final ViewContext viewCtx) throws Exception {
        final SelectQuery sq = super.getSelectQuery(customViewId, viewCtx);
        // The add-on id is looked up by name on every call and used in the join condition.
        final Long addonId = (Long) DBUtil.getValueFromDB("AddOns", "ADD_ON_NAME", "BrowserSecurity", "ADD_ON_ID");
        final Criteria resCri = new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), new Column("UESAgentStatusToResource", "RESOURCE_ID"), QueryConstants.EQUAL).and(new Criteria(new Column("UESAgentStatusToResource", "ADD_ON_ID"), addonId, QueryConstants.EQUAL));
        // A left join is used here so resources with no matching agent status row still appear,
        // with a null version.
        sq.addJoin(new Join("ManagedResourceBsp", "UESAgentStatusToResource", resCri, Join.LEFT_JOIN));
        // The agent version is exposed under the alias BSPResource.COMPONENT_VERSION.
        sq.addSelectColumn(new Column("UESAgentStatusToResource", "AGENT_VERSION", "BSPResource.COMPONENT_VERSION"));
        return sq;
    }

    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        final String domain = request.getParameter("Domain");
        final String scanstatus = request.getParameter("scanstatus");
        final String not_contacted_computers = request.getParameter("not_contacted_computers");
        final String not_scanned_computers = request.getParameter("not_scanned_computers");
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        final Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        Criteria cri = null;
        // Rows are kept only where RESOURCE_ID is greater than 0; the other filters are ANDed onto
        // this base.
        Criteria commonCri = new Criteria(new Column("Resource", "RESOURCE_ID"), 0, QueryConstants.GREATER_THAN);
        // Only the exact, case-sensitive value "all" skips the scan-status filter.
        if (scanstatus != null && !scanstatus.equals("all")) {
            cri = new Criteria(new Column("BSPInvClientScanStatus", "REMARKS"), scanstatus, QueryConstants.EQUAL);
            commonCri = commonCri.and(cri);
        }
        if (domain != null && !domain.equals("all")) {
            cri = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false);
            commonCri = commonCri.and(cri);
        }
        if (not_contacted_computers != null && !not_contacted_computers.equals("all")) {
            JSONObject timeRange = new JSONObject();
            Criteria contactCriteria = null;
            try {
                // getInBetweenTime returns "second", "comparator" and an "interval" holding toDate
                // and fromDate. A nonzero "second" passes both bounds as [toDate, fromDate];
                // otherwise only toDate is compared.
                timeRange = new BSPDeviceFacade().getInBetweenTime(not_contacted_computers);
                if (timeRange.getInt("second") != 0) {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), new Long[] { (Long) timeRange.getJSONObject("interval").get("toDate"), (Long) timeRange.getJSONObject("interval").get("fromDate") }, timeRange.getInt("comparator"));
                } else {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), (Long) timeRange.getJSONObject("interval").get("toDate"), timeRange.getInt("comparator"));
                }
                commonCri = commonCri.and(contactCriteria);
            } catch (JSONException ex) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in adding contact time criteria", ex);
            }
        }
        if (not_scanned_computers != null && !not_scanned_computers.equals("all")) {
            JSONObject timeRange = new JSONObject();
            Criteria scanCriteria = null;
            try {
                timeRange = new BSPDeviceFacade().getInBetweenTime(not_scanned_computers);
                // Rows whose LAST_SUCCESSFUL_SCAN is -1 are excluded before the time test is
                // applied.
                scanCriteria = new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), -1L, QueryConstants.NOT_EQUAL);
                if (timeRange.getInt("second") != 0) {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), new Long[] { (Long) timeRange.getJSONObject("interval").get("toDate"), (Long) timeRange.getJSONObject("interval").get("fromDate") }, timeRange.getInt("comparator")));
                } else {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), (Long) timeRange.getJSONObject("interval").get("toDate"), timeRange.getInt("comparator")));
                }
                commonCri = commonCri.and(scanCriteria);
            } catch (JSONException ex) {
                Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in adding scan time criteria", ex);
            }
        }
        // Managed and customer filters apply whatever parameters the request carries.
        commonCri = commonCri.and(BMPCriteria.getManagedCriteria());
        commonCri = commonCri.and(BMPCriteria.getManagedCriteria());
        commonCri = commonCri.and(customerIdCriteria);
        // This replaces any criteria already on the query.
        selectQuery.setCriteria(commonCri);
        try {
            final Long addonId = (Long) DBUtil.getValueFromDB("AddOns", "ADD_ON_NAME", "BrowserSecurity", "ADD_ON_ID");
            // A resource whose left join found no agent-status row has a null ADD_ON_ID. The OR
            // null branch keeps such rows from being dropped by the WHERE clause.
            Criteria idcrit = new Criteria(new Column("UESAgentStatusToResource", "ADD_ON_ID"), addonId, QueryConstants.EQUAL).or(new Criteria(new Column("UESAgentStatusToResource", "ADD_ON_ID"), null, QueryConstants.EQUAL));
            if (selectQuery.getCriteria() != null) {
                idcrit = idcrit.and(selectQuery.getCriteria());
            }
            selectQuery.setCriteria(idcrit);
        } catch (Exception e) {
            // If the add-on lookup fails, the criteria set above stay in place without the add-on
            // check.
            Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception while getting addon id");
        }
        // RBCAUtil and the superclass run only after the criteria are final.
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        super.setCriteria(selectQuery, viewCtx);
    }
}
