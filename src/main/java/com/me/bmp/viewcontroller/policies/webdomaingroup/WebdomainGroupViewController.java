/*
 * Supplies SQL text for named template variables of a web-domain-group view. SCRITERIA has a
 * group-name exclusion appended to the superclass value. MSPJOIN and MSPCRITERIA add a
 * customer-mapping join and a customer plus user filter only when isMSP is true. Every other
 * variable name returns the superclass value unchanged.
 */
package com.me.bmp.viewcontroller.policies.webdomaingroup;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WebdomainGroupViewController extends BSPEmberSqlViewController {

    @Override
    public String getVariableValue(final ViewContext viewCtx, final String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        // This is read for every variable, though only the MSP branches use it.
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (variableName.equals("SCRITERIA")) {
            // When the superclass value is empty the exclusion stands alone; otherwise it is
            // joined with " and ".
            scrit += (scrit.isEmpty() ? "" : " and ") + "WebDomainGroup.GROUP_NAME NOT LIKE '%RouterGroup%'";
        }
        else if (variableName.equals("MSPJOIN")) {
            String mspJoin = "";
            if (isMSP) {
                mspJoin = " INNER JOIN LoginUserCustomerMapping on LoginUserCustomerMapping.CUSTOMER_ID = CustomerInfo.CUSTOMER_ID ";
            }
            // Returns directly, so a non-MSP setup gets an empty string and no extra join.
            return mspJoin;
        }
        else if (variableName.equals("MSPCRITERIA")) {
            if (isMSP) {
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                final Criteria customerInfoCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                Long userId = null;
                try {
                    userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    final Criteria userIdCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userId, QueryConstants.EQUAL);
                    // LoginUserCustomerMapping is only in the query through the join that MSPJOIN
                    // supplies, so the two variables go together.
                    scrit = customerInfoCriteria.and(userIdCriteria).toString();
                }
                catch (final Exception ex) {
                    // If getting the user id fails, scrit keeps the superclass value and no
                    // customer or user filter is added.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, " *** Exception for MSP User Join/ Criteria *** ", ex);
                }
            }
            else {
                // Outside MSP, this condition matches every row.
                scrit = " (1=1) ";
            }
        }
        return scrit;
    }
}
