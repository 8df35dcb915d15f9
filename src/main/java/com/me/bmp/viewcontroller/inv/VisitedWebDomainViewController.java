package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

/**
 * The Web Domain that the Computers have visited is displayed in this class based on the Customer
 *
 */
public class VisitedWebDomainViewController extends BSPEmberTableController{
	
    /**
	 * Criteria is put in 'WebDomains.CUSTOMER_ID'
	 */

    public void setCriteria(SelectQuery sQuery,ViewContext viewCtx) {

    	// The customer filter is always added, even when the customer id is null. Unlike the other
    	// controllers, this one does not call the parent setCriteria.
    	Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria webDomainsCustomerCriteria = new Criteria(Column.getColumn("WebDomains", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(webDomainsCustomerCriteria) : webDomainsCustomerCriteria);
    }
}
