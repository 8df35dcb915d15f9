package com.me.bmp.server.payload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the browser executables to block, taken from the browsers tied to a config data item.
 */
public class ManagedBrowserPayload extends CommonPayload {

    /**
     * Stays apart from the common payload until setPayloadContent hands it over.
     */
    JSONObject payload = new JSONObject();

    public ManagedBrowserPayload(String Payloadversion, String Payloadidentifier, String Payloaddisplayname) throws JSONException {
        super(Payloadversion, "MANAGED_BROWSER", Payloadidentifier, Payloaddisplayname);

    }

    public void setManagedBrowserData(Long configdataItem, int browser_permission, DataObject DO) throws JSONException, DataAccessException {
        
        Iterator itr = DO.getRows("ManagedBrowserDetails", new Criteria(Column.getColumn("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID"), configdataItem, QueryConstants.EQUAL));
        JSONObject response = new JSONObject();
        List browserList = DBUtil.getColumnValuesAsList(itr, "BROWSER_ID");
        Iterator iter = null;
        DataObject dO = new WritableDataObject();
        // The new WritableDataObject above is replaced here right away.
        dO = DataAccess.get("BrowserExtnRel", new Criteria(Column.getColumn("BrowserExtnRel", "BROWSER_ID"), browserList.toArray(), QueryConstants.IN));
        // With no matching rows, iter stays null and APPS becomes an empty object.
        if (!dO.isEmpty()) {
            iter = dO.getRows("BrowserExtnRel");
        }
        while (iter != null && iter.hasNext()) {
           Row row = (Row) iter.next();
           JSONObject json = new JSONObject();

           String name = (String) row.get("BROWSER_EXE_NAME");
           json.put("BLOCK_METHOD",1);
           json.put("EXEC_NAME",name);
           // Keys are executable names, so browsers that share a name end up as one entry, the
           // last one written.
           response.put(name,json);
        }

        payload.put("APPS", response);
        // The permission value is stored as given, with no check.
        payload.put("WHITELIST", browser_permission);
    }

    public void setPayloadContent() throws JSONException {
        super.setPayloadContent(payload);
    }

}
