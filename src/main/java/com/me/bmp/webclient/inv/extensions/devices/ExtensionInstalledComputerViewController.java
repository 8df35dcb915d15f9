/*
 * Narrows a device list to computers that have, or lack, browser extensions named in the request.
 * setCriteria builds a subquery of distinct managed resource ids linked to matching
 * ExtensionDetails rows for the current customer. It left-joins that subquery to Resource as
 * "subQuery", then filters on whether the joined id is null. Managed-device and customer criteria
 * are combined with that filter, the query is handed to RBCAUtil, and the parent controller's
 * setCriteria runs last.
 */
package com.me.bmp.webclient.inv.extensions.devices;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ExtensionInstalledComputerViewController extends BSPEmberTableController {

    /**
     * The "names" parameter is a comma-separated list. A "search_type" of "not_in", in any case,
     * selects devices without those extensions; any other value, or none, selects devices with
     * them.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String extensionName = request.getParameter("names");
        String searchType = request.getParameter("search_type");
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria managedCriteria = BMPCriteria.getManagedCriteria();
        Criteria extensionCriteria = new Criteria(Column.getColumn("ExtensionDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        if (extensionName != null) {
            // If the text holds a <...> pair anywhere, the whole parameter is HTML-encoded before
            // splitting, so the encoded form is what gets compared with NAME.
            boolean match = Pattern.matches("(.*)<(.*)>(.*)", extensionName);
            if (match) {
                //script is detected
                extensionName = IAMEncoder.encodeHTML(extensionName);
            }
            String[] extensionList = extensionName.split(",");
            // split drops trailing empty strings, so names="," yields an empty array and takes the
            // null NAME branch, while names="" yields one empty name.
            if (extensionList != null && extensionList.length > 0) {
                extensionCriteria = extensionCriteria.and(new Criteria(new Column("ExtensionDetails", "NAME"), extensionList, QueryConstants.IN));
            } else {
                extensionCriteria = extensionCriteria.and(new Criteria(new Column("ExtensionDetails", "NAME"), null, QueryConstants.EQUAL));
            }
        } else {
            extensionCriteria = extensionCriteria.and(new Criteria(new Column("ExtensionDetails", "NAME"), null, QueryConstants.EQUAL));
        }


        SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
        sq.addJoin(new Join("ResourceToExtensions", "ExtensionDetails", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
        // distinct keeps one row per resource, so a device with several matching extensions is not
        // repeated by the left join.
        Column resourceColumn = new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID").distinct();
        // The alias gives the derived column the name that the join and the "subQuery" filters
        // below refer to.
        resourceColumn.setColumnAlias("MANAGED_RESOURCE_ID");
        sq.addSelectColumn(resourceColumn);
        sq.setCriteria(extensionCriteria);
        DerivedTable derivedTable = new DerivedTable("subQuery", sq);
        // The left join keeps every Resource row, so devices without a match get a null subQuery id
        // that the criteria below test.
        selectQuery.addJoin(new Join(Table.getTable("Resource"), derivedTable, new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.LEFT_JOIN));

        if (managedCriteria != null) {
            selectQuery.setCriteria(managedCriteria);
        }
        if (searchType != null && searchType.equalsIgnoreCase("not_in")) {
            Criteria excludeList = new Criteria(new Column("subQuery", "MANAGED_RESOURCE_ID"), null, QueryConstants.EQUAL);
            if (managedCriteria != null) {
                selectQuery.setCriteria(managedCriteria.and(excludeList));
            } else {
                selectQuery.setCriteria(excludeList);
            }
        } else {
            Criteria excludeList = new Criteria(new Column("subQuery", "MANAGED_RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
            if (managedCriteria != null) {
                selectQuery.setCriteria(managedCriteria.and(excludeList));
            } else {
                selectQuery.setCriteria(excludeList);
            }
        }
        // The customer filter is ANDed onto whatever criteria were set above, or used alone if
        // there were none.
        Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        selectQuery.setCriteria(selectQuery.getCriteria() != null ? selectQuery.getCriteria().and(custCri) : custCri);
        // RBCAUtil receives the query only after every filter above is in place, and the parent's
        // setCriteria runs after it.
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        super.setCriteria(selectQuery, viewCtx);
    }
}
