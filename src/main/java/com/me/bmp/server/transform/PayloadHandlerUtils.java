/*
 * Collects the site ids linked to one config data item, as held in an already loaded DataObject,
 * and removes the ones whose site type is 64. A single shared instance is handed out through
 * getInstance.
 */
package com.me.bmp.server.transform;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayloadHandlerUtils {
	
	private static PayloadHandlerUtils payloadHandlerUtil=null;
	
	/**
	 * The instance is created lazily on the first call and then reused.
	 */
	public static PayloadHandlerUtils getInstance(){
		if(payloadHandlerUtil ==null){
			payloadHandlerUtil=new PayloadHandlerUtils();
		}
		return payloadHandlerUtil;
	}	
	/**
	 * Reads ConfigSiteRel rows for the item and collects their SITE_ID values. It then finds which
	 * of those ids are type 64 in Sites and removes them. For example, sites {1, 2, 3} where site
	 * 2 has type 64 give [1, 3]. If the Sites lookup throws, the list still holds every linked id.
	 */
	public List getSiteUrls(DataObject dataObject, Long configdataItem){
		List siteList=new ArrayList();
		try{
		Iterator sitesItr = dataObject.getRows("ConfigSiteRel", new Criteria(Column.getColumn("ConfigSiteRel", "CONFIG_DATA_ITEM_ID"), configdataItem, QueryConstants.EQUAL));
		siteList = DBUtil.getColumnValuesAsList(sitesItr, "SITE_ID");
		// site type 64 marks group entries, which are excluded from the url list
		Iterator itr = dataObject.getRows("Sites", new Criteria(Column.getColumn("Sites","SITE_ID"),siteList.toArray(),QueryConstants.IN).and(new Criteria(Column.getColumn("Sites","SITE_TYPE"),Integer.valueOf(64),QueryConstants.EQUAL)));
		List groupList = DBUtil.getColumnValuesAsList(itr, "SITE_ID");
		siteList.removeAll(groupList);
		}catch(DataAccessException e){
			// whatever was collected so far is returned
		}
		return siteList;
	}
}
