/*
 * Adds a current-customer filter on CustomerInfo.CUSTOMER_ID to the parent table controller's
 * query.
 */
package com.me.bmp.viewcontroller.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

public class CustomerCriteriaViewController extends BSPEmberTableController
{

    @Override
    public void setCriteria(SelectQuery sQuery,ViewContext viewCtx) {

	    // The parent's criteria are set first, so the customer filter is ANDed onto them instead
	    // of replacing them; with no customer id, the query stays as the parent built it.
	    super.setCriteria(sQuery, viewCtx);

	    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerId != null) {
            Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            sQuery.setCriteria(sQuery.getCriteria() != null ?
                            sQuery.getCriteria().and(customerIdCriteria) : customerIdCriteria);
        }

    }

}
