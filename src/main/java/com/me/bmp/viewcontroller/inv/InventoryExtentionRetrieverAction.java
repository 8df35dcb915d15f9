/*
 * Filters the extension inventory table from request parameters. setCriteria always restricts rows
 * to positive managed resource ids and the current customer. It then ANDs optional filters for
 * resource, browser types, extension type, extension id and install type, and adds
 * managed-computer joins for one specific view. The combined criteria are ANDed onto any existing
 * ones and role-based restrictions are applied; only after that does the parent's setCriteria run.
 */
package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.servlet.http.HttpServletRequest;

public class InventoryExtentionRetrieverAction extends BSPEmberTableController{
    
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx)
    {
            HttpServletRequest request=viewCtx.getRequest();
            String resId=request.getParameter("resource_id");
            String state=request.getParameter("individual_extensions_type");
            String extension_id=request.getParameter("extension_id");
            String browser_type = request.getParameter("browser_type");
            String type = request.getParameter("type");
            //add to handle multicustomer support
            Long customerId=CustomerInfoUtil.getInstance().getCustomerId();

   			// Both the CustomerInfo row and the ExtensionDetails row must belong to the current
   			// customer.
   			Criteria customerIdCriteria=new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
            Criteria extensionDetailsCustomerCriteria = new Criteria(Column.getColumn("ExtensionDetails", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
        
	        // MANAGED_RESOURCE_ID greater than 0 is the base condition that every optional filter
	        // below is ANDed onto.
	        Criteria commonCri = new Criteria(new Column("ResourceToExtensions","MANAGED_RESOURCE_ID"),0,QueryConstants.GREATER_THAN).and(customerIdCriteria).and(extensionDetailsCustomerCriteria);
	        
        	if (resId != null) {
                Criteria cri=new Criteria(new Column("ResourceToExtensions","MANAGED_RESOURCE_ID"),resId,QueryConstants.EQUAL);
                commonCri = commonCri.and(cri);		
        	}
        	
        	// A comma list such as "1,3" becomes IN ("1","3"); "all" in any case, or no parameter,
        	// skips the browser filter.
        	if (browser_type != null && !browser_type.equalsIgnoreCase("all")) {
        		String [] browserTypes = browser_type.split(",");
        		Criteria cri=new Criteria(new Column("ExtensionGroups","BROWSER_TYPE"),browserTypes,QueryConstants.IN);
        		commonCri = commonCri.and(cri);
        	}
            // The same "all" rule applies to the extension type, which is matched by equality.
            if (state != null && !state.equalsIgnoreCase("all")) {
                    Criteria cri=new Criteria(new Column("ExtensionGroups","EXTENSION_TYPE"),state,QueryConstants.EQUAL);
                    commonCri = commonCri.and(cri);
            }
            if((extension_id!=null)){
                Criteria cri=new Criteria(new Column("ExtensionDetails","EXTENSION_ID"),extension_id,QueryConstants.EQUAL);
                commonCri = commonCri.and(cri);
            }
            // Only the BSPInstalledextensions view joins through ManagedComputer to
            // ManagedResourceBsp and adds the shared managed-computer criteria.
            if(viewCtx.getUniqueId().equals("BSPInstalledextensions")){
                
            	selectQuery.addJoin(new Join("Resource" ,"ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            	
 				selectQuery.addJoin(new Join("ManagedComputer" ,"ManagedResourceBsp", new String[] {"RESOURCE_ID"}, new String[] {"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
                
 				commonCri=commonCri.and(BMPCriteria.getManagedCriteria());
            }
            
           // A type of "dangerous", in any case, drops extensions whose install type is admin or
           // Whitelist.
           if(type != null && type.equalsIgnoreCase("dangerous")) {
        	   commonCri = commonCri.and(new Criteria(
        			   new Column("InstalledExtensionDetailsInResource" , "EXTN_INSTALL_TYPE"), "admin", QueryConstants.NOT_EQUAL)
        	   .and(new Criteria(
        			   new Column("InstalledExtensionDetailsInResource" , "EXTN_INSTALL_TYPE"), "Whitelist", QueryConstants.NOT_EQUAL)));
           }
           // Existing criteria are kept and ANDed with the combined filter.
           selectQuery.setCriteria(selectQuery.getCriteria() != null ?
                   selectQuery.getCriteria().and(commonCri) : commonCri);
 				
 			RBCAUtil.getInstance().getRBCAQuery(selectQuery);
        	// The parent's setCriteria runs last, after this method's criteria and the role-based
        	// restrictions are already on the query.
        	super.setCriteria(selectQuery, viewCtx);
    }
}
