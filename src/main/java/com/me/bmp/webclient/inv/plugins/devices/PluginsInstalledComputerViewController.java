/*
 * Narrows a device list to computers that have, or lack, plugins whose version-group names are
 * given in the request. setCriteria builds a subquery over ResourceToPluginRel, joined through
 * PluginDetails to PluginVersionGroups, for the current customer. It left-joins that subquery to
 * Resource as "subQuery" and keeps rows whose joined id is null or not null, depending on the
 * search type. Customer and managed-device criteria are added, the query is handed to RBCAUtil,
 * and the parent controller's setCriteria runs last.
 */
package com.me.bmp.webclient.inv.plugins.devices;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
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

public class PluginsInstalledComputerViewController extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String pluginName = request.getParameter("names");
        String searchType = request.getParameter("search_type");
        Criteria managedCriteria = BMPCriteria.getManagedCriteria();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria pluginCriteria = new Criteria( Column.getColumn("PluginDetails","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
        if (pluginName != null) {
            // A <...> pair anywhere causes the whole parameter to be HTML-encoded before
            // splitting, so the encoded text is matched against PLUGIN_NAME.
            boolean match = Pattern.matches("(.*)<(.*)>(.*)", pluginName);
            if (match) {
                //script is detected
                pluginName = IAMEncoder.encodeHTML(pluginName);
            }
            String pluginList[] = pluginName.split(",");
            
            // A names value made only of commas splits to an empty array and takes the null-name
            // branch; otherwise each piece must match exactly through IN.
            if (pluginList != null && pluginList.length > 0) {
                pluginCriteria = pluginCriteria.and( new Criteria( new Column("PluginVersionGroups", "PLUGIN_NAME"), pluginList, QueryConstants.IN) ); 
            } else {
                pluginCriteria = pluginCriteria.and(new Criteria( new Column("PluginVersionGroups", "PLUGIN_NAME"), null, QueryConstants.EQUAL));
            }
        }
        else {
            pluginCriteria = pluginCriteria.and(new Criteria( new Column("PluginVersionGroups", "PLUGIN_NAME"), null, QueryConstants.EQUAL));
        }
        
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
        // Filtering happens on PLUGIN_NAME of the version group, so any installed plugin whose
        // PluginDetails row belongs to a matching group counts.
        sq.addJoin(new Join("ResourceToPluginRel","PluginDetails", new String[]{"INSTALLED_PLUGIN_ID"}, new String[]{"PLUGIN_ID"},Join.INNER_JOIN));
        sq.addJoin(new Join("PluginDetails","PluginVersionGroups", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"},Join.INNER_JOIN));
        // The subquery yields one row per resource-plugin link, so a device with several matching
        // plugins would appear several times after the join.
        sq.addSelectColumn(new Column("ResourceToPluginRel", "RESOURCE_PLUGIN_REL_ID"));
        sq.addSelectColumn(new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID"));
        sq.setCriteria(pluginCriteria);
        DerivedTable derivedTable = new DerivedTable("subQuery",sq);
        selectQuery.addJoin (new Join(Table.getTable("Resource"),derivedTable,new String[]{"RESOURCE_ID"},new String[]{"MANAGED_RESOURCE_ID"},Join.LEFT_JOIN));
        // Grouping by the outer query's current select columns collapses those repeated join rows
        // back to one row per distinct set of selected values.
        selectQuery.setGroupByClause(new GroupByClause(selectQuery.getSelectColumns()));
        if (managedCriteria != null) {
            selectQuery.setCriteria(managedCriteria);
        }
        // "not_in" keeps devices with no matching plugin link, where the subQuery id is null. Any
        // other value keeps devices that have one.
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
        // The customer id must match on both Resource and CustomerInfo, and the pair is ANDed onto
        // the criteria built so far.
        Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        selectQuery.setCriteria(selectQuery.getCriteria() != null ? selectQuery.getCriteria().and(customerCri):customerCri);
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        super.setCriteria(selectQuery, viewCtx);
    } 
}
