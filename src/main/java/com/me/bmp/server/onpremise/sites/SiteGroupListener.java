/*
 * Regenerates the rules-manager artifacts for a web-domain group whenever the group changes. After
 * the parent listener has handled the event, one joined query resolves the group to the
 * collections and profiles that carry its rules-manager configuration. For each result row, a
 * detail JSON with that collection's merged configuration is built and passed through three
 * handler steps. The database resources are opened and closed inside the regeneration call.
 */
package com.me.bmp.server.onpremise.sites;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteGroupListener extends com.me.bmp.server.sites.SiteGroupListener {

    @Override
    public void groupChanged(JSONObject groupJson) throws JSONException {
        // The parent handling runs first. If the JSON has no "group_id", getLong throws
        // JSONException before any regeneration starts.
        super.groupChanged(groupJson);
        Long groupID = groupJson.getLong("group_id");
        regenerateJavaRulesManager(groupID);
    }
    
    /**
     * Runs one query and rebuilds artifacts once per matching collection/profile row. It logs
     * failures instead of throwing them, so groupChanged cannot fail on database or build errors.
     */
    public void regenerateJavaRulesManager(Long groupID) {
        
        SelectQuery jrmGroupSiteQuery = new SelectQueryImpl(Table.getTable("JRMForGroupDomains"));
        // The join chain goes from the group-domain mapping through its config data item and
        // config data to the collection and that collection's current profile. This yields the
        // COLLECTION_ID and PROFILE_ID pairs the handler needs.
        jrmGroupSiteQuery.addJoin(new Join("JRMForGroupDomains", "JRMConfigDataItems", new String[]{"JRM_COLLECTION_ID"}, new String[]{"JRM_CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
        jrmGroupSiteQuery.addJoin(new Join("JRMConfigDataItems", "ConfigDataItem", new String[]{"JRM_CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
        jrmGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        jrmGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        jrmGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        jrmGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        jrmGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        // Only rows mapped to this group are selected. If no configuration references the group,
        // the loop body never runs and nothing is rebuilt.
        jrmGroupSiteQuery.setCriteria(new Criteria(new Column("JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"), groupID,QueryConstants.EQUAL));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            // The connection is held for the whole loop, because the DataSet is read row by row
            // from it.
            conn = rapi.getConnection();
            ds = rapi.executeQuery(jrmGroupSiteQuery, conn);
            while(ds.next()){
                // A new detail object is built for each row, so values from one collection never
                // leak into the next.
                JSONObject jrmDetail= new JSONObject();
                jrmDetail.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                jrmDetail.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                // The customer comes from the current context, not from the row, so every row in
                // this call gets the same customer ID.
                jrmDetail.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                // Collection ID of the JRM row
                Long collectionID = jrmDetail.getLong("COLLECTION_ID");
                // All configuration DataObjects of the collection are merged into one object. For
                // example, two configurations become a single data_object holding the rows of
                // both.
                DataObject dataObject = DataAccess.constructDataObject();
                if(collectionID != null) {
                    List<DataObject> configurations = BMPConfigUtil.getConfigurations(collectionID);
                    for(Iterator<DataObject> configIterator = configurations.iterator(); configIterator.hasNext(); ) {
                        dataObject.merge(configIterator.next());
                    }
                    jrmDetail.put("data_object", dataObject);
                }
                // The handler is called in this order: browser router details, then the XML file
                // and jar, then signing. The later steps work from the same jrmDetail the earlier
                // ones received.
                JavaRulesManagerHandler.getInstance().getBrowserRouterDetails(jrmDetail);
                JavaRulesManagerHandler.getInstance().createJRMXMLFileAndJar(jrmDetail);
                JavaRulesManagerHandler.getInstance().createAndSignJar(jrmDetail);
            }
        }
        catch(Exception ex){
            // The try covers the whole loop, so one failing row stops processing of the rows after
            // it. Only the message is logged, without the stack trace.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
        } 
        finally {
            // Each close has its own try, so a failure closing the DataSet still lets the
            // connection be closed.
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (final SQLException ex) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (final SQLException ex) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
            }
        }
    }

}
