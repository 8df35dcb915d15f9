/*
 * Supplies SQL fragments for the named placeholders of an SQL-template view that reports
 * compliance per rule, choosing the fragment by variableName. SCRITERIA gets the rule, status and
 * managed filters, and the customer, MSP join and RBCA variables get their own fragments. Any
 * other name falls back to the superclass value. Every path except MSPJOIN, USERJOIN and
 * USERCRITERIA ends at the 1=1 fallback, so an empty fragment still leaves a valid condition.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class CompliancePhisingFilterReport extends BSPEmberSqlViewController {

	@Override
	@Deprecated
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		HttpServletRequest request = viewCtx.getRequest();

		String rule_id = request.getParameter("rule_id");
		String type = request.getParameter("type");
		// status is only compared with fixed words below, so its encoded form is used for matching
		// alone.
		String status = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("status"));
		// Computed for every variable: SCRITERIA extends it, and names not handled here return it
		// unchanged.
		String scrit = super.getVariableValue(viewCtx, variableName);

		if (variableName.equals("SCRITERIA")) {
			// Default rule when none is requested
			if (rule_id == null || rule_id.isEmpty()) {
				// A missing or empty rule_id means rule 5; any non-numeric value makes
				// Long.valueOf below throw NumberFormatException.
				rule_id = "5";
			}
			if (!scrit.isEmpty()) scrit = scrit + " and ";
			// Any non-empty type restricts rows to those with a positive nccount, whatever the
			// type's value.
			if (type != null && !type.isEmpty())
				scrit = scrit + "subquery.nccount>0 and";

			Criteria cr = new Criteria(new Column("subquery", "rule_id"), Long.valueOf(rule_id), QueryConstants.EQUAL);

			// For example, with an empty superclass value, no type and no status, the result is
			// the managed criteria, the rule-id condition for 5 and the excluded-rule criteria on
			// subquery.
			scrit = scrit + BMPCriteria.getManagedCriteria().toString() + "and " + cr.toString() + " and " + BMPCriteria.getExcludeRuleIdCriteria("subquery").toString();
			// Other status values, including null, add no compliance condition; compliant means an
			// nccount of zero and noncompliant a positive nccount.
			if (status != null && (status.equalsIgnoreCase("compliant") || status.equalsIgnoreCase("noncompliant"))) {
				if (!scrit.isEmpty()) {
					scrit = scrit + " and ";
				}
				if (status.equalsIgnoreCase("compliant")) {
					scrit = scrit + "subquery.nccount=0";
				}
				if (status.equalsIgnoreCase("noncompliant")) {
					scrit = scrit + "subquery.nccount>0";
				}
			}
		} else if (variableName.equals("CUSTOMERCRITERIA")) {
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			try {
				Criteria customerInfoCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

				// MSP installs also limit customers to those mapped to the logged-in user, which
				// relies on the LoginUserCustomerMapping join supplied for MSPJOIN.
				if (isMSP) {
					Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
					Criteria userIdCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userId, QueryConstants.EQUAL);
					customerInfoCriteria = customerInfoCriteria.and(userIdCriteria);
				}

				scrit = customerInfoCriteria.toString();
			} catch (Exception ex) {
				// On failure scrit keeps the superclass value, which becomes 1=1 if it is empty.
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, " *** Exception for MSP User Join/ Criteria *** ", ex);
			}
		} else if (variableName.equals("MSPJOIN")) {
			String mspJoin = "";
			if (CustomerInfoUtil.getInstance().isMSP()) {
				mspJoin = " INNER JOIN LoginUserCustomerMapping on LoginUserCustomerMapping.CUSTOMER_ID = CustomerInfo.CUSTOMER_ID ";
			}
			// Returned directly, so a non-MSP install gets an empty string rather than the 1=1
			// fallback.
			return mspJoin;
		} else if (variableName.equals("RESOURCE_CUSTOMER_CRITERIA")) {
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			scrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL).toString();
		} else if (variableName.equals("USERJOIN")) {
			try {
				return RBCAUtil.getInstance().getResourceJoin("ManagedResourceBsp", "MANAGED_RESOURCE_ID");
			} catch (Exception e) {
				Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,"exception in usermapping", e);
				// (1=2) matches no rows, so a failed RBCA lookup shows nothing rather than
				// everything.
				return "(1=2)";
			}
		} else if (variableName.equals("USERCRITERIA")) {
			try {
				return RBCAUtil.getInstance().getResourceCriteria();
			} catch (Exception e) {
				Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in user critera", e);
				return "(1=2)";
			}
		}
		if (scrit.isEmpty()) {
			scrit = "1=1";
		}
		return scrit;
	}
}
