/*
 * Adds filters to a table view's query so it lists installed extensions that hold any of a fixed
 * set of permission ids, along with their permission names and install type. A grouped subquery
 * with one row per installed extension is built first. It is inner-joined to ResourceToExtensions
 * as the derived table "subquery", and its two extra columns are selected. The customer,
 * BMPCriteria.getManagedCriteria(), resource and browser filters follow, and the RBCA call comes
 * last so it sees the finished criteria.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class ComplianceExtensionDetailReport extends BSPEmberTableController
{

	@Override
	@Deprecated
	public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
		super.setCriteria(sQuery, viewCtx);
		HttpServletRequest req = viewCtx.getRequest();
		String resourceId = req.getParameter("resource_id");
		String browser_type = req.getParameter("browser_type");
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		// Subquery collecting the selected permissions of extensions not installed by admin or whitelist
		SelectQuery subQuery = new SelectQueryImpl(Table.getTable("InstalledExtensionDetailsInResource"));
		// Inner joins drop extensions with no permission rows, and permissions with no
		// ExtensionPermissions entry, from the subquery.
		subQuery.addJoin(new Join("InstalledExtensionDetailsInResource", "InstalledExtensionPermissionsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
		subQuery.addJoin(new Join("InstalledExtensionPermissionsInResource", "ExtensionPermissions", new String[]{"EXTN_PERMISSIONS"}, new String[]{"PERMISSIONS_ID"}, Join.INNER_JOIN));
		
		// Only the listed permission ids count, and installs typed exactly admin or Whitelist are
		// excluded; an extension matching none of the ids yields no subquery row and so disappears
		// from the report through the inner join below.
		Criteria permissionCriteria = new Criteria(Column.getColumn("InstalledExtensionPermissionsInResource", "EXTN_PERMISSIONS"), new int[]{28,55,36}, QueryConstants.IN).and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "admin", QueryConstants.NOT_EQUAL)).and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "Whitelist", QueryConstants.NOT_EQUAL));
 		subQuery.setCriteria(permissionCriteria);
		
		// Grouping on both columns gives one row per installed extension while letting the install
		// type be selected next to the combined permissions.
		subQuery.addGroupByColumn(new Column("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID"));
		subQuery.addGroupByColumn(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"));
		
		Column resToExtnIdColumn = new Column("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID");
		resToExtnIdColumn.setColumnAlias("res_to_extn_id");
		
		Column installTypeColumn = new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE");
		installTypeColumn.setColumnAlias("extn_install_type");
		
		// Builds the permissions column from each group's PERMISSIONS values with the
		// ARRAY_STRING_ARRAY_ARG function; the VARCHAR type lets the result be read as a string.
		Column permissionsColumn = Column.createFunction("ARRAY_STRING_ARRAY_ARG", new Object[]{Column.getColumn("ExtensionPermissions", "PERMISSIONS"), "ExtensionPermissions", "EXTN_PERMISSIONS", "PERMISSIONS_ID"});
		permissionsColumn.setColumnAlias("permissions");
		permissionsColumn.setType(Types.VARCHAR);
		
		subQuery.addSelectColumn(resToExtnIdColumn);
		subQuery.addSelectColumn(installTypeColumn);
		subQuery.addSelectColumn(permissionsColumn);

		DerivedTable derivedTable = new DerivedTable("subquery", subQuery);
		// The join column name res_to_extn_id must match the alias set on resToExtnIdColumn, or
		// the derived table column is not found.
		sQuery.addJoin(new Join(Table.getTable("ResourceToExtensions"), derivedTable, new String[]{"RES_TO_EXTN_ID"}, new String[]{"res_to_extn_id"}, Join.INNER_JOIN));
		// Both columns are read from the derived table but exposed under the table.column names
		// given as the third argument.
		sQuery.addSelectColumn(new Column("subquery","permissions","ExtensionPermissions.PERMISSIONS"));
		sQuery.addSelectColumn(new Column("subquery","extn_install_type","InstalledExtnDetailsInRes.EXTN_INSTALL_TYPE"));
		
		Criteria reportCriteria=new Criteria(Column.getColumn("ExtensionDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).and(BMPCriteria.getManagedCriteria());
		// A missing resource_id or exactly "all" keeps every resource; this check is
		// case-sensitive, unlike the browser check below.
		if(resourceId!=null && !resourceId.equals("all")) {
			reportCriteria=reportCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId , QueryConstants.EQUAL));
		}
		// Skipped when browser_type is null, empty or "all" in any case, so ALL and All also mean
		// no browser filter.
		if(browser_type!=null && !browser_type.isEmpty() && !browser_type.equalsIgnoreCase("all")) {
			reportCriteria=reportCriteria.and(new Criteria(Column.getColumn("ExtensionGroups", "BROWSER_TYPE"), browser_type , QueryConstants.EQUAL));
		}
		// The built criteria is set as it stands, without combining it with any criteria already
		// on sQuery.
		sQuery.setCriteria(reportCriteria);
		// Its return value is unused, so this step depends on it changing sQuery in place.
		RBCAUtil.getInstance().getRBCAQuery(sQuery);
	}
}
