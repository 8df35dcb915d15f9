/*
 * Fills the placeholders of an SQL-template plugin report with one fragment per variable name.
 * SCRITERIA extends the superclass value with the unsigned-signature and managed conditions. Three
 * variables return a current-customer condition on CustomerInfo, Resource or PluginDetails, and
 * USERJOIN and USERCRITERIA return the RBCA join and condition. Only SCRITERIA and unhandled names
 * reach the (1=1) fallback at the end.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class CompliancePluginReport extends BSPEmberSqlViewController
{
	 @Override
	 @Deprecated
	 public String getVariableValue(final ViewContext viewCtx, final String variableName) {
	          String scrit = super.getVariableValue(viewCtx, variableName);
	         if (variableName.equals("SCRITERIA")) {
	        	 // Because of trim, a whitespace-only superclass value gets no " and " prefix
	        	 // before the appended conditions.
	        	 if (!scrit.trim().isEmpty()) {
	            	 scrit+=" and ";
	            }
	        	 scrit+="ResourceToPluginRel.signature = 'Unsigned' and"+BMPCriteria.getManagedCriteria().toString();
	         }
	         else if (variableName.equals("CUSTOMERCRITERIA")) {
	        	 // Returned directly, skipping the fallback; the customer id comes from
	        	 // CustomerInfoUtil, not from the request.
	        	 Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	        	 Criteria customerInfoCriteria= new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	        	 return customerInfoCriteria.toString();
	        	 }
	         
	         else if (variableName.equals("RESOURCE_CUSTOMER_CRITERIA")) {
	        	 Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	        	 Criteria customerCriteria= new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	        	 return customerCriteria.toString();
	        	 }
	         
	         else if (variableName.equals("PLUGIN_TO_CUST_CRITERIA")) {
	        	 Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	        	 Criteria customerCriteria= new Criteria(Column.getColumn("PluginDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	        	 return customerCriteria.toString();
	        	 }
	         
	         
	         else if (variableName.equals("USERJOIN")) {
	        	 try {
	        		 return RBCAUtil.getInstance().getResourceJoin("ManagedResourceBsp", "MANAGED_RESOURCE_ID");
	        	 }catch(Exception e) {
	        		 Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in usermapping",e);
	        		 // (1=2) makes the join or condition match no rows instead of leaving
	        		 // resources unrestricted.
	        		 return "(1=2)";
	        	 }
	        	 }
	         else if (variableName.equals("USERCRITERIA")) {
	        	 try {
	        		 return RBCAUtil.getInstance().getResourceCriteria();
	        	 }catch(Exception e) {
	        		 Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in user critera",e);
	        		 return "(1=2)";
	        	 }
	        	 }
	         // Unlike the check above, this one does not trim, so a whitespace-only value from the
	         // superclass is returned as it is.
	         if (scrit.isEmpty()) {
	        	  scrit = "(1=1)";
	         }
	         return scrit;
	     }
}
