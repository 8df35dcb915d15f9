/*
 * Reacts to a group change by regenerating, for that group, browser router files and then web
 * isolation pages. Each step queries the collection and profile ids linked to the group through a
 * chain of joins, builds one detail JSON per result row and passes it to the matching handler.
 * Each step opens its own connection, logs any failure at SEVERE with only the exception message,
 * and closes the data set and connection in finally.
 */
package com.me.bmp.server.sites;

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
import com.me.bmp.server.browserrouter.BrowserRouterHandler;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.listeners.GroupListener;
import com.me.bmp.server.websandboxing.WebSandBoxingHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteGroupListener implements GroupListener{
    
    @Override
    public void groupChanged(JSONObject jsonObject) throws JSONException{
       // getLong throws JSONException when group_id is absent or not numeric, so neither
       // regeneration runs and the exception propagates to the caller.
       Long groupId = jsonObject.getLong("group_id");        
       regenerateRouter(groupId);  
       // regenerateRouter catches and logs its own exceptions, so this step still runs after a
       // failed router step.
       regenerateWebIsolationProfiles(groupId);
       
    }
    public void regenerateRouter(Long groupId) 
    {
        // Walks from the router-to-domain-group mapping through Router, ConfigDataItem, ConfigData
        // and CfgDataToCollection to RecentProfileToColln; only the collection id and profile id
        // are selected.
        SelectQuery browserRouterGroupSiteQuery = new SelectQueryImpl(Table.getTable("RouterGroupDomainDetails"));
        browserRouterGroupSiteQuery.addJoin(new Join("RouterGroupDomainDetails", "Router",
                new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, Join.INNER_JOIN));
        browserRouterGroupSiteQuery.addJoin(new Join("Router", "ConfigDataItem",
                new String[]{"ROUTER_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
        browserRouterGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData",
                new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        browserRouterGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection",
                new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        browserRouterGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln",
                new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        browserRouterGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        browserRouterGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        
        // Only routers mapped to the given domain group match, and each matching row triggers one
        // regeneration.
        browserRouterGroupSiteQuery.setCriteria(new Criteria(new Column("RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"), groupId ,QueryConstants.EQUAL ));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(browserRouterGroupSiteQuery, conn);
            // An exception on any row jumps to the catch, so all remaining rows are skipped.
            while (ds.next()) {
                JSONObject routerDetails = new JSONObject();
                routerDetails.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                routerDetails.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                routerDetails.put("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
                Long collectionID=routerDetails.getLong("COLLECTION_ID");
                 // A new empty DataObject for each row keeps configurations of different
                 // collections from being merged together.
                 DataObject mergedDO=DataAccess.constructDataObject();
                if(collectionID!=null){
             // Every configuration DataObject of the collection is merged into one, so the handler
             // receives them together as data_object.
             List<DataObject> configDOList=BMPConfigUtil.getConfigurations(collectionID);
             Iterator<DataObject> configDOIterator=configDOList.iterator();
              while(configDOIterator.hasNext()){
              DataObject configDO=configDOIterator.next();
              mergedDO.merge(configDO);
          }
             routerDetails.put("data_object", mergedDO);}
                // Must run before the file calls: the doc_type removal below reads router_json
                // from routerDetails, and if that key is absent getJSONObject throws and the loop
                // ends in the catch.
                BrowserRouterHandler.getInstance().getBrowserRouterDetails(routerDetails);
                BrowserRouterHandler.getInstance().createXMLRouterFile(routerDetails);               
                // doc_type is removed from each UrlsToRoute entry after the XML file call and
                // before the JSON file call, so only the JSON call sees the entries without it.
                JSONUtil.removeKeyFromJSONArray(routerDetails.getJSONObject("router_json").getJSONArray("UrlsToRoute"), "doc_type");
                BrowserRouterHandler.getInstance().createJSONRouterFile(routerDetails);
            }
        } catch (Exception ex) {
           Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
        } finally {
            // The data set is closed before its connection, each in its own try, so a failure
            // closing one still lets the other close.
            if(ds != null){
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
                }
            }
            if(conn!=null){
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
                }
            }
        }
    
    }
    
    public void regenerateWebIsolationProfiles(Long groupId) 
    {
        // Walks from WebDomainGroup through Sites, the sandboxing relation tables, ConfigDataItem,
        // ConfigData and CfgDataToCollection to RecentProfileToColln to select collection and
        // profile ids.
        SelectQuery sandBoxingGroupSiteQuery = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        sandBoxingGroupSiteQuery.addJoin(new Join("WebDomainGroup", "Sites",
                new String[]{"GROUP_ID"}, new String[]{"SITE_ID"}, Join.INNER_JOIN));
        
        sandBoxingGroupSiteQuery.addJoin(new Join("Sites", "WebSandBoxingSiteRelation",
                new String[]{"SITE_ID"}, new String[]{"SITE_ID"}, Join.INNER_JOIN)); 
        sandBoxingGroupSiteQuery.addJoin(new Join("WebSandBoxingSiteRelation", "WebSandBoxingConfigRel",
                new String[]{"WEB_SANDBOXING_ID"}, new String[]{"WEB_SANDBOXING_ID"}, Join.LEFT_JOIN));
        sandBoxingGroupSiteQuery.addJoin(new Join("WebSandBoxingConfigRel", "ConfigDataItem",
                new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
         sandBoxingGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData",
                new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        
        sandBoxingGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection",
                new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        sandBoxingGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln",
                new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        sandBoxingGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        sandBoxingGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        
        sandBoxingGroupSiteQuery.setCriteria(new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), groupId ,QueryConstants.EQUAL ));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sandBoxingGroupSiteQuery, conn);
            while (ds.next()) {
                JSONObject sandboxingDetails = new JSONObject();
                sandboxingDetails.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                sandboxingDetails.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                sandboxingDetails.put("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
                // Each row gets its own handler object for its XML and HTML steps.
                WebSandBoxingHandler sandBoxingHandler=new WebSandBoxingHandler();
                 // XML is built from the result of getWebSandBoxingDetails before the HTML step,
                 // which is given the original sandboxingDetails object.
                 sandBoxingHandler.generateXMLForTheData(sandBoxingHandler.getWebSandBoxingDetails(sandboxingDetails));
                
                sandBoxingHandler.generateHTMLFromXSLandXML(sandboxingDetails);
                 
            }
        } catch (Exception ex) {
           Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
        } finally {
            if(ds != null){
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
                }
            }
            if(conn!=null){
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE,ex.getMessage());
                }
            }
        }
    
    }
    
    
}
