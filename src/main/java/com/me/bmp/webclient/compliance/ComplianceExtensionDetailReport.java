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
		String resoureid = req.getParameter("resource_id");
		String browser_type = req.getParameter("browser_type");
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		// Subquery collecting the selected permissions of extensions not installed by admin or whitelist
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstalledExtensionDetailsInResource"));
		selectQuery.addJoin(new Join("InstalledExtensionDetailsInResource", "InstalledExtensionPermissionsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("InstalledExtensionPermissionsInResource", "ExtensionPermissions", new String[]{"EXTN_PERMISSIONS"}, new String[]{"PERMISSIONS_ID"}, Join.INNER_JOIN));
		
		Criteria cri = new Criteria(Column.getColumn("InstalledExtensionPermissionsInResource", "EXTN_PERMISSIONS"), new int[]{28,55,36}, QueryConstants.IN).and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "admin", QueryConstants.NOT_EQUAL)).and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "Whitelist", QueryConstants.NOT_EQUAL));
 		selectQuery.setCriteria(cri);
		
		selectQuery.addGroupByColumn(new Column("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID"));
		selectQuery.addGroupByColumn(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"));
		
		Column col = new Column("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID");
		col.setColumnAlias("res_to_extn_id");
		
		Column col1 = new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE");
		col1.setColumnAlias("extn_install_type");
		
		Column col2 = Column.createFunction("ARRAY_STRING_ARRAY_ARG", new Object[]{Column.getColumn("ExtensionPermissions", "PERMISSIONS"), "ExtensionPermissions", "EXTN_PERMISSIONS", "PERMISSIONS_ID"});
		col2.setColumnAlias("permissions");
		col2.setType(Types.VARCHAR);
		
		selectQuery.addSelectColumn(col);
		selectQuery.addSelectColumn(col1);
		selectQuery.addSelectColumn(col2);

		DerivedTable derivedTable = new DerivedTable("subquery", selectQuery);
		sQuery.addJoin(new Join(Table.getTable("ResourceToExtensions"), derivedTable, new String[]{"RES_TO_EXTN_ID"}, new String[]{"res_to_extn_id"}, Join.INNER_JOIN));
		sQuery.addSelectColumn(new Column("subquery","permissions","ExtensionPermissions.PERMISSIONS"));
		sQuery.addSelectColumn(new Column("subquery","extn_install_type","InstalledExtnDetailsInRes.EXTN_INSTALL_TYPE"));
		
		Criteria cri1=new Criteria(Column.getColumn("ExtensionDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).and(BMPCriteria.getManagedCriteria());
		if(resoureid!=null && !resoureid.equals("all")) {
			cri1=cri1.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resoureid , QueryConstants.EQUAL));
		}
		if(browser_type!=null && !browser_type.isEmpty() && !browser_type.equalsIgnoreCase("all")) {
			cri1=cri1.and(new Criteria(Column.getColumn("ExtensionGroups", "BROWSER_TYPE"), browser_type , QueryConstants.EQUAL));
		}
		sQuery.setCriteria(cri1);
		RBCAUtil.getInstance().getRBCAQuery(sQuery);
	}
}
