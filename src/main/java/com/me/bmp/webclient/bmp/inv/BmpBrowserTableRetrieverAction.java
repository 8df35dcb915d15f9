/*
 * Filters the installed-browser table. An optional resource id is applied first, then a
 * customer-id match required on three tables, then RBCAUtil's changes. On SAS only, one search
 * value is rewritten before the superclass setCriteria runs. Each criterion is ANDed onto what the
 * query already holds rather than replacing it.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BSPApplicationVersionUtil;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.servlet.http.HttpServletRequest;

public class BmpBrowserTableRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        final String resId = request.getParameter("resource_id");
        if (resId != null) {
            final Criteria cri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
            // The resource filter is ANDed onto any existing criteria, or used alone when there
            // are none.
            selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(cri) : cri);
        }
        // The customer id is held as a primitive long and reused for all three table filters.
        final long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        final Criteria customerInfoCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        final Criteria resourceCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        final Criteria installedBrowsersCriteria = new Criteria(Column.getColumn("InstalledBrowsers", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        // Rows qualify only when CustomerInfo, Resource and InstalledBrowsers all carry the same
        // customer id.
        final Criteria custCriteria = customerInfoCriteria.and(resourceCriteria).and(installedBrowsersCriteria);
        selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(custCriteria) : custCriteria);
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        // On SAS, a search on the application-version column has its value passed through
        // BSPApplicationVersionUtil.transform. This happens before super.setCriteria is called.
        if (CustomerInfoUtil.isSAS()) {
            final String[] searchColumns = ((TableViewState) viewCtx.getViewState()).getSearchColumns();
            final String[] searchValues = ((TableViewState) viewCtx.getViewState()).getSearchValues();
            if (searchColumns.length > 0) {
                for (int i = 0; i < searchColumns.length; ++i) {
                    if (searchColumns[i].equalsIgnoreCase("InstalledBrowsers.BSP_APPLICATION_VERSION")) {
                        searchValues[i] = BSPApplicationVersionUtil.transform(searchValues[i]);
                        // Only the first column that matches, ignoring case, is transformed.
                        break;
                    }
                }
            }
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
