/*
 * Renders cells of a computer management table, giving each cell a PAYLOAD JSON object with the
 * computer's OS platform and a flag telling the client whether row actions are disabled. The flag
 * is derived from three status columns of the same row. For the associated-group column it also
 * replaces the displayed VALUE with a count computed by the private helper through its own
 * database query.
 */
package com.me.bmp.webclient.transformers.manage.computer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.server.status.StatusConstants;
import com.me.bmp.webclient.transformers.common.BSPRoleCheckTransformer;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ManageComputerActionTransformer extends BSPRoleCheckTransformer
{
   public Logger logger=Logger.getLogger("BMPConfigurationLogger");
   @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
        // Each status is turned into text by concatenation before parsing, so a null column value
        // becomes "null" and parseInt throws NumberFormatException; renderCell has no catch, so
        // that exception reaches its caller.
        Integer dc_managedstatus = Integer.parseInt("" + tableContext.getAssociatedPropertyValue("ManagedComputer.MANAGED_STATUS"));
        Integer bsp_managedstatus = Integer.parseInt("" + tableContext.getAssociatedPropertyValue("ManagedResourceBsp.MANAGED_STATUS"));
        Integer bsp_installationstatus = Integer.parseInt("" + tableContext.getAssociatedPropertyValue("ManagedResourceBsp.INSTALLATION_STATUS"));
        Integer os_platform = Integer.parseInt("" + tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM"));
        String columnAlias = tableContext.getPropertyName();
        HashMap columnProperties = tableContext.getRenderedAttributes();
        if(columnAlias.equals("AssociatedGroup.ASSOCIATEDGROUPCOUNT"))
        {
           Long resourceId = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
			Object value = getAssociatedGroupCount(resourceId);
			int groupCount = value == null ? 0 : Integer.valueOf(value.toString());
			columnProperties.put("VALUE", groupCount);
        }
        JSONObject response = new JSONObject();
        // True when any one of the three checks fails; for example, a computer managed in both
        // tables whose installation status is not AGENT_INSTALLED still gets the flag set to true.
        Boolean disableStatus = (dc_managedstatus != StatusConstants.MANAGED_BY_DC || bsp_managedstatus != StatusConstants.MANAGED_BY_DC || bsp_installationstatus != StatusConstants.AGENT_INSTALLED);
        // The checkbox column receives the flag under isDisabled and every other column under
        // disable, so the client reads a different key per column kind.
        if(columnAlias.equalsIgnoreCase("Checkbox"))
        {
            response.put("isDisabled", disableStatus);
        }
        else{
           response.put("disable", disableStatus); 
        }
		response.put("platform_type",os_platform);
		columnProperties.put("PAYLOAD", response);
        
    }
    
    /**
     * Counts the distinct custom groups a resource sits in, directly or through ancestry: each
     * group row found adds itself plus the groups from CustomGroupUtil.getAllMappedCGParentTree
     * into one set. If that call returns P for both direct groups A and B, the set is {A, B, P}
     * and the count is 3. Any exception is logged and 0 is returned.
     */
    private int getAssociatedGroupCount(Long resourceId) {
		int result = 0;
		try{
		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
		Column resourceColumn = Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID", "RESOURCE_ID");
		sQuery.addSelectColumn(resourceColumn);
		Column groupResource =  Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID");
		sQuery.addSelectColumn(groupResource);

		Join groupJoin = new Join("CustomGroupMemberRel", "CustomGroup", new String []{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

		Join resourceJoin = new Join("CustomGroupMemberRel", "Resource", new String []{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

		// Inner joins drop membership rows whose group has no CustomGroup row or whose resource's
		// customer has no CustomerInfo row.
		Join customerInfoJoin = new Join("Resource", "CustomerInfo", new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN);

		sQuery.addJoin(groupJoin);
		sQuery.addJoin(resourceJoin);
		sQuery.addJoin(customerInfoJoin);
		Criteria resourceIdCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		Criteria resourceCustomerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
		sQuery.setCriteria(resourceIdCriteria.and(resourceCustomerCriteria));
		Set<Long> groupIds = new TreeSet<>();

		// The return value is discarded, so only changes this call makes to sQuery itself affect
		// the query run below.
		RBCAUtil.getInstance().getRBCAQuery(sQuery);
		DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(sQuery);
		while(ds.next()) {
			Long groupId = (Long)ds.getValue("GROUP_RESOURCE_ID");
			groupIds.add(groupId);
			groupIds.addAll(CustomGroupUtil.getAllMappedCGParentTree(groupId));
		}
		result = groupIds.size();
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "Exception while fetching members present in number of customgroup count....", e);
		}
		return result;
	}
    
}
