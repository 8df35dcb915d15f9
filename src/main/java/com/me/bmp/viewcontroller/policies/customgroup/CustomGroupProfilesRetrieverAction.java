/*
 * Narrows a profile table query to one custom group and its customer. The group id, profile type
 * and browser type request parameters each become an optional criterion, and these are ANDed
 * together. The result is then ANDed onto whatever criteria the query already carries, followed by
 * a customer-id filter. The query goes through RBCAUtil and then the superclass setCriteria, in
 * that order, only after every filter is attached.
 */
package com.me.bmp.viewcontroller.policies.customgroup;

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

public class CustomGroupProfilesRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        Criteria cr = null;
        final String grpId = request.getParameter("customGroupId");
        final String profiletype = request.getParameter("profiletype");
        final String browser_type = request.getParameter("browser_type");
        if (grpId != null) {
            final Criteria cri = new Criteria(new Column("RecentProfileForGroup", "GROUP_ID"), grpId, QueryConstants.EQUAL);
            // cr is still null at this point, so cri simply becomes the running criterion.
            cr = ((cr == null) ? cri : cr.and(cri));
        }
        if (profiletype != null) {
            if (profiletype.equalsIgnoreCase("extension")) {
                Criteria cri;
                // A missing, empty or "all" browser_type matches every extension type through IN.
                // Any other value must equal PROFILE_TYPE exactly, so browser_type=X keeps only
                // rows with PROFILE_TYPE = X.
                if (browser_type == null || browser_type.isEmpty() || browser_type.equalsIgnoreCase("all")) {
                    cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN);
                }
                else {
                    cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), browser_type, QueryConstants.EQUAL);
                }
                cr = ((cr == null) ? cri : cr.and(cri));
            }
            else {
                // Any profiletype other than "extension" (case-insensitive) does not select types.
                // It excludes the BSP_DEFAULT_PROFILE_EXCLUDE types instead.
                final Criteria cri = new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN);
                cr = ((cr == null) ? cri : cr.and(cri));
            }
        }
        // With none of the three parameters present, cr stays null and the query's existing
        // criteria are untouched at this step.
        if (cr != null) {
            selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(cr) : cr);
        }
        // The customer filter is added even when no request parameter was given.
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        final Criteria customerCriteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        selectQuery.setCriteria((selectQuery.getCriteria() != null) ? selectQuery.getCriteria().and(customerCriteria) : customerCriteria);
        RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        super.setCriteria(selectQuery, viewCtx);
    }
}
