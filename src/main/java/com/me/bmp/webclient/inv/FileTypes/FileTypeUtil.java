/*
 * Finds, creates and lists per-customer file type names in the FileTypes table. Every query is
 * restricted to the customer id from CustomerInfoUtil. addFileTypes returns the id of a matching
 * type, inserting it first if absent. getAvailableFileTypes counts matching names, then returns
 * one sorted page with paging details. getFileTypesAsArray resolves a list of ids to id-and-name
 * pairs.
 */
package com.me.bmp.webclient.inv.FileTypes;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.paging.PagingUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTypeUtil {
    
    public JSONObject addFileTypes (final JSONObject json) throws JSONException, DataAccessException {
       
        final String fileType = json.getString("FileType");
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("FileTypes"));
        
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE_ID"));
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE"));
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "CUSTOMER_ID"));
        
        // The trailing true makes the match case-sensitive, so types differing only in case
        // get rows of their own.
        final Criteria fileTypeCri = new Criteria(Column.getColumn("FileTypes", "FILE_TYPE"), fileType, QueryConstants.EQUAL, true);
        // Limits the lookup to the current customer, so each customer keeps its own copy of a type
        // name.
        final Criteria customerIdCri = new Criteria(Column.getColumn("FileTypes", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL, true);
        sQuery.setCriteria(fileTypeCri.and(customerIdCri));
        
        final Persistence persistence = BSPUtil.getPersistence();
        final DataObject dO = persistence.get(sQuery);
        // Stays -1 only if persistence returns null, since both branches below require a non-null
        // result.
        Long fileTypeId = -1L;
        // No match: a new row is added and saved, and the FILE_TYPE_ID generated on save is read
        // back from the same row.
        if(dO != null && (dO.isEmpty() || !dO.containsTable("FileTypes"))){
            Row row = new Row("FileTypes");
            row.set("FILE_TYPE", fileType);
            row.set("CUSTOMER_ID", customerId);
            dO.addRow(row);
            persistence.add(dO);
            fileTypeId = (Long)row.get("FILE_TYPE_ID");
        }else if(dO != null && !dO.isEmpty() && dO.containsTable("FileTypes")) {
            // A match uses the first FileTypes row found.
            Row row = dO.getRow("FileTypes");
            if(row != null){
                fileTypeId = (Long)row.get("FILE_TYPE_ID");
            }
        }
        JSONObject response = new JSONObject();
        response.put("file_type_id", fileTypeId);
        response.put("file_type", fileType);
        return response;
    }
    

    public JSONObject getAvailableFileTypes(JSONObject jsonObject) throws Exception {

        DataObject dataObject = null;
        final JSONObject response = new JSONObject();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("FileTypes"));
        
        // This distinct count of names gives the total for paging; it is removed later so the same
        // criteria then fetch the actual rows.
        Column fileTypeCount = Column.getColumn("FileTypes", "FILE_TYPE").distinct().count();
        sQuery.addSelectColumn(fileTypeCount);
        
        if (jsonObject.has("search") && !jsonObject.get("search").toString().equalsIgnoreCase("")) {
            final String search = jsonObject.getString("search");
            // A contains match is used for the optional search text; an empty or missing search
            // applies no name filter.
            final Criteria searchCri = new Criteria(Column.getColumn("FileTypes", "FILE_TYPE"), search, QueryConstants.CONTAINS);
            sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(searchCri) : searchCri);
        }
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        final Criteria customerIdCri = new Criteria(Column.getColumn("FileTypes", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL, true);
        sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(customerIdCri) : customerIdCri);
        
        // The count runs with the search and customer criteria already applied, so paging reflects
        // the filtered total.
        int count = DBUtil.getRecordCount(sQuery);
                
        PagingUtil pagingUtil = BSPAPIUtil.getNewInstance().getPagingParams(jsonObject);
        sQuery.removeSelectColumn(fileTypeCount);
        // A zero count leaves out the paging key entirely.
        if (count != 0) {
            final JSONObject pagingJSON = pagingUtil.getPagingJSON(count);
            if (pagingJSON != null) {
                response.put("paging", pagingJSON);
            }
        }
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE_ID"));
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE"));
        sQuery.addSortColumn(new SortColumn("FileTypes", "FILE_TYPE", true));
        // Rows are sorted by name ascending and cut to the page given by the paging start index
        // and limit.
        sQuery.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
        
        final JSONArray jsonArray = new JSONArray();
        final Persistence persistence = BSPUtil.getPersistence();
        dataObject = persistence.get(sQuery);
        
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator it = dataObject.getRows("FileTypes");
            while(it.hasNext()){
                final Row row = (Row) it.next();
                final JSONObject dataJSON = new JSONObject();
                // Ids and names are turned into strings here, whereas getFileTypesAsArray puts the
                // raw values.
                dataJSON.put("file_type_id", ""+row.get("FILE_TYPE_ID"));
                dataJSON.put("file_type", ""+row.get("FILE_TYPE"));
                jsonArray.put(dataJSON);
        }
        }
        response.put("fileTypes", jsonArray);
        return response;
    }

    public JSONArray getFileTypesAsArray(List<Long> fileTypeIdList) throws DataAccessException, JSONException {
        JSONArray responseArray = new JSONArray();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("FileTypes"));
        
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE_ID"));
        sQuery.addSelectColumn(Column.getColumn("FileTypes", "FILE_TYPE"));
        
        // Ids that do not belong to the current customer are filtered out and simply missing from
        // the result.
        final Criteria fileTypeIdCri = new Criteria(Column.getColumn("FileTypes", "FILE_TYPE_ID"), fileTypeIdList.toArray(), QueryConstants.IN);
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        final Criteria customerIdCri = new Criteria(Column.getColumn("FileTypes", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        sQuery.setCriteria(fileTypeIdCri.and(customerIdCri));
        
        final Persistence persistence = BSPUtil.getPersistence();
        final DataObject dO = persistence.get(sQuery);
        
        if(dO != null && !dO.isEmpty() && dO.containsTable("FileTypes")){
            Iterator it = dO.getRows("FileTypes");
            while(it.hasNext()){
                Row row = (Row)it.next();
                JSONObject json = new JSONObject();
                json.put("file_type_id", row.get("FILE_TYPE_ID"));
                json.put("file_type", row.get("FILE_TYPE"));
                responseArray.put(json);
            }
        }
        
        return responseArray;
    }
}
