/*
 * Narrows a table view's query to unsigned plugins, optionally on one resource, for the current
 * customer on both PluginDetails and Resource, plus the managed criteria. The new conditions are
 * ANDed onto any criteria already set. The RBCA step then runs, and the superclass setCriteria is
 * called last with the altered query.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.servlet.http.HttpServletRequest;

public class CompliancePluginDetailReport extends BSPEmberTableController
{
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
		HttpServletRequest request = viewCtx.getRequest();
		String resourceId = request.getParameter("resource_id");
		Criteria cr = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "Unsigned", QueryConstants.EQUAL);
		// A null resource_id, or exactly "all", leaves every resource in.
		if (resourceId != null && !resourceId.equals("all")) {
			Criteria resourceCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			cr = (cr == null) ? resourceCriteria : cr.and(resourceCriteria);
		}
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria pluginCustomerCriteria = new Criteria(Column.getColumn("PluginDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		Criteria resourceCustomerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		
		Criteria finalCriteria = cr.and(resourceCustomerCriteria.and(pluginCustomerCriteria)).and(BMPCriteria.getManagedCriteria());
		// Existing criteria are kept and extended rather than replaced; when there are none,
		// finalCriteria is used alone.
		selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(finalCriteria) : finalCriteria);
		RBCAUtil.getInstance().getRBCAQuery(selectQuery);
		super.setCriteria(selectQuery,viewCtx);
	}
}
