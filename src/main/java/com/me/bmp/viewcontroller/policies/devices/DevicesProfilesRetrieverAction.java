/*
 * Narrows a profile table query to one resource, with the same profile-type and browser-type rules
 * as the custom-group view. Request parameters become optional criteria, and a customer-id filter
 * is ANDed on last. The combined criterion replaces the query's criteria rather than being ANDed
 * onto them. RBCAUtil then adjusts the query before the superclass setCriteria runs.
 */
package com.me.bmp.viewcontroller.policies.devices;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.servlet.http.HttpServletRequest;

public class DevicesProfilesRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        Criteria cr = null;
        final String resourceId = request.getParameter("resource_id");
        final String profiletype = request.getParameter("profiletype");
        final String browser_type = request.getParameter("browser_type");
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // This filter is built before the parameters are read, but it is applied after all of
        // them.
        final Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        if (resourceId != null) {
            final Criteria cri = new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // cr is always null here, so the resource criterion becomes the start of the chain.
            if (cr == null) {
                cr = cri;
            }
            else {
                cr = cr.and(cri);
            }
        }
        if (profiletype != null) {
            if (profiletype.equalsIgnoreCase("extension")) {
                Criteria cri;
                // A null, empty or "all" browser_type matches all extension types with IN. Any
                // other value is compared to PROFILE_TYPE for equality.
                if (browser_type == null || browser_type.isEmpty() || browser_type.equalsIgnoreCase("all")) {
                    cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN);
                }
                else {
                    cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), browser_type, QueryConstants.EQUAL);
                }
                if (cr == null) {
                    cr = cri;
                }
                else {
                    cr = cr.and(cri);
                }
            }
            else {
                // Non-extension profile types exclude the BSP_DEFAULT_PROFILE_EXCLUDE set.
                final Criteria cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN);
                if (cr == null) {
                    cr = cri;
                }
                else {
                    cr = cr.and(cri);
                }
            }
        }
        // From here on cr holds at least the customer filter. With no parameters it is just
        // customerIdCriteria.
        cr = (cr == null) ? customerIdCriteria : cr.and(customerIdCriteria);
        if (cr != null) {
            // setCriteria overwrites any criteria already on selectQuery, so filters set earlier
            // by the framework are not kept.
            selectQuery.setCriteria(cr);
        }
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        super.setCriteria(selectQuery, viewCtx);
    }
}
