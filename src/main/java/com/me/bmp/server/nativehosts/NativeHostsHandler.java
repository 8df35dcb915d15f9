/*
 * Stores native messaging host names per customer and links chosen hosts to policy configuration
 * items. Hosts are read back as JSON objects with Id and Name keys, either as a searchable list
 * sorted by name and cut into pages, or by a list of IDs. A name is inserted only when the current
 * customer does not already have it. Policy saves place the permission row and host-link rows into
 * a data object the caller passes in, which this class does not persist, while links that are
 * dropped are deleted from the database at once.
 */
package com.me.bmp.server.nativehosts;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.paging.PagingUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeHostsHandler {


    /**
     * The same query object serves twice: first as a distinct ID count that sizes the paging
     * block, then with ID and NAME columns, limited to the requested page and sorted by name
     * ascending.
     */
    public JSONObject getNativeMessagingHosts(JSONObject message) throws DataAccessException, JSONException {
        PagingUtil pagingUtil = BSPAPIUtil.getNewInstance().getPagingParams(message);
        JSONObject response = new JSONObject();
        String criteria = "";
        // An empty search_bsp counts as no search; a non-string value makes the cast below throw
        // ClassCastException.
        if (message.has("search_bsp") && !message.get("search_bsp").toString().equalsIgnoreCase("")) {
    	criteria = (String) message.get("search_bsp");
        }
        SelectQuery sq = new SelectQueryImpl(Table.getTable("NativeMessagingHosts"));
        Criteria cr = null;
        if (!criteria.isEmpty()) {
    	cr = new Criteria(Column.getColumn("NativeMessagingHosts", "NAME"), criteria, QueryConstants.CONTAINS, false);
        }
	// With a null customer ID the customer filter is left out, and with no search text as well, cr
	// stays null.
	Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerId != null) {
	    Criteria customerCri =new Criteria(Column.getColumn("NativeMessagingHosts", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	    if(cr!=null){
		cr=cr.and(customerCri);
	    } else {
		cr=customerCri;
	    }
	}
        sq.setCriteria(cr);
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JSONArray responseJSON = new JSONArray();
	JSONObject pagingJSON = new JSONObject();
        try {
            sq.addSelectColumn(Column.getColumn("NativeMessagingHosts", "ID").distinct().count());
            // With a count of zero no paging key is written; the row query still runs.
            int count = DBUtil.getRecordCount(sq);
            if (count != 0) {
		pagingJSON = pagingUtil.getPagingJSON(count);
		if (pagingJSON != null) {
		    response.put("paging", pagingJSON);
		}
            }
            // The count column has to come off before the row columns go on, otherwise the reused
            // query would still select the aggregate.
            sq.removeSelectColumn(Column.getColumn("NativeMessagingHosts", "ID").distinct().count());
            sq.addSelectColumn(Column.getColumn("NativeMessagingHosts", "ID"));
            sq.addSelectColumn(Column.getColumn("NativeMessagingHosts", "NAME"));
            sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            sq.addSortColumn(new SortColumn("NativeMessagingHosts", "NAME", true));
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                JSONObject host = new JSONObject();
                host.put("Id", (Long) ds.getValue("ID"));
                host.put("Name", (String) ds.getValue("NAME"));
                responseJSON.put(host);
            }
	    response.put("native-hosts",responseJSON);
	    // Only on success does pagingJSON become the full response with paging and native-hosts.
	    // If an exception is caught, the value returned is whatever pagingJSON held then: the
	    // initial empty object, the bare paging object, or null when getPagingJSON returned null.
	    pagingJSON = response;
        } catch (Exception ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
        } finally {
            // Each close has its own try, so a failure closing the connection is logged and the
            // data set is still closed.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }
        return pagingJSON;
    }

    /**
     * Matches the name exactly within the current customer. An existing row is returned unchanged,
     * so adding the same name twice gives the same Id and no second row.
     */
    public JSONObject addNativeHost(JSONObject message) throws Exception {
	String nativeHost = message.getString("NAME");
	Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	Criteria customerCri = new Criteria(Column.getColumn("NativeMessagingHosts", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	Criteria cri=new Criteria(Column.getColumn("NativeMessagingHosts", "NAME"),nativeHost,QueryConstants.EQUAL,false);
	DataObject dO = DataAccess.get("NativeMessagingHosts", cri.and(customerCri));
	JSONObject response = new JSONObject();
	if (dO != null && !dO.isEmpty()) {
	    Row row = dO.getFirstRow("NativeMessagingHosts");
	    response.put("Id",(Long)row.get("ID"));
            response.put("Name",(String)row.get("NAME"));
        } else {
	    Row nativeRow = new Row("NativeMessagingHosts");
            nativeRow.set("NAME", nativeHost);
	    nativeRow.set("CUSTOMER_ID",customerId);
	    // The empty lookup result is reused to carry the new row for the update.
	    dO.addRow(nativeRow);
	    DataAccess.update(dO);
	    response.put("Id",(Long)nativeRow.get("ID"));
            response.put("Name",(String)nativeRow.get("NAME"));
	}
	return response;
    }
    
    /**
     * is_added true means a new policy: nothing is deleted and a fresh permission row is added.
     * False means an existing policy. Example for an existing policy with links 1, 2 and 3 and
     * NATIVE_IDS [2, 4]: links 1 and 3 are deleted in the database, then a link row is added to
     * the data object for each of 2 and 4 that it does not already hold. The request, which must
     * carry a DataObject under data_object, is returned as the same object.
     */
    public JSONObject addNativeHostPolicy(JSONObject request) throws Exception {
	boolean isAdded = request.getBoolean("is_added");
	Object configDataItemID = request.get("CONFIG_DATA_ITEM_ID");
	if (request.has("NATIVE_HOSTS")) {
	    JSONArray nativeIds = request.getJSONObject("NATIVE_HOSTS").getJSONArray("NATIVE_IDS");
	    int permission = request.getJSONObject("NATIVE_HOSTS").getInt("NATIVE_PERMISSION");
	    DataObject dataObject = (DataObject) request.get("data_object");
	    if (!isAdded) {
		// For an existing policy, links to IDs not in the list are deleted directly in the database;
		// the listed IDs are added to the data object below.
		Criteria cr = new Criteria(new Column("NativeMessagingIdRel", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL)
			.and(new Criteria(new Column("NativeMessagingIdRel", "ID"), JSONUtil.getInstance().convertJSONArrayTOList(nativeIds).toArray(), QueryConstants.NOT_IN));
		DataAccess.delete("NativeMessagingIdRel", cr);
		// An existing permission row is updated in place, so the data object keeps a single
		// NativeMessagingConfigRel row.
		if (dataObject.containsTable("NativeMessagingConfigRel")) {
		    Row row = dataObject.getRow("NativeMessagingConfigRel");
		    row.set("NATIVE_MESSAGING_PERMISSION", permission);
		    dataObject.updateRow(row);
		} else {
		    Row row = new Row("NativeMessagingConfigRel");
		    row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
		    row.set("NATIVE_MESSAGING_PERMISSION", permission);
		    dataObject.addRow(row);
		}
	    }else{
		Row row = new Row("NativeMessagingConfigRel");
		row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
		row.set("NATIVE_MESSAGING_PERMISSION", permission);
		dataObject.addRow(row);
	    }
	    for(int i=0;i<nativeIds.length();i++){
		// The lookup searches only the NativeMessagingIdRel rows already in the data object,
		// matching on ID alone.
		Row idRel= dataObject.getRow("NativeMessagingIdRel",new Criteria(new Column("NativeMessagingIdRel","ID"),nativeIds.getLong(i),QueryConstants.EQUAL));
		if(idRel==null){
		    idRel=new Row("NativeMessagingIdRel");
		    idRel.set("CONFIG_DATA_ITEM_ID", configDataItemID);
		    idRel.set("ID", nativeIds.getLong(i));
		    dataObject.addRow(idRel);
		}
	    }
	} else {
	    // Without NATIVE_HOSTS, an existing policy loses all its host links, and the permission
	    // row is not touched.
	    if (!isAdded) {
		Criteria cr = new Criteria(new Column("NativeMessagingIdRel", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);
		DataAccess.delete("NativeMessagingIdRel", cr);
	    }
	}
	return request;
    }
    
    /**
     * IDs with no matching host are simply absent from the result, and the array follows the order
     * of the fetched rows, not the order of nativeList.
     */
    public JSONArray getNativeHostdetails(List nativeList) throws Exception{
	Criteria cri=new Criteria(Column.getColumn("NativeMessagingHosts", "ID"),nativeList.toArray(),QueryConstants.IN);
	DataObject dataObject=DataAccess.get("NativeMessagingHosts", cri);
	Iterator itr=dataObject.getRows("NativeMessagingHosts");
	JSONArray nativeArr=new JSONArray();
	while(itr.hasNext()){
	    Row row=(Row)itr.next();
	    JSONObject host=new JSONObject();
	    host.put("Id",(Long)row.get("ID"));
	    host.put("Name",(String)row.get("NAME"));
	    nativeArr.put(host);
	}
	return nativeArr;
    }
}
