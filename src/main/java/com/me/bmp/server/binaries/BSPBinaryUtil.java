/*
 * Inserts one Binaries row whose BINARY_TYPE comes from "binary_type" (default 1), then reads the
 * row's BINARY_ID after DataAccess.add and writes it into the caller's JSON as "binary_id".
 */
package com.me.bmp.server.binaries;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONException;
import org.json.JSONObject;

public class BSPBinaryUtil {

    public void addNewBinaries(JSONObject json) throws DataAccessException, JSONException {
        Row binaries = new Row("Binaries");
        DataObject dO = DataAccess.constructDataObject();
        binaries.set("BINARY_TYPE", json.optInt("binary_type", 1));
        dO.addRow(binaries);
        DataAccess.add(dO);
        json.put("binary_id", binaries.get("BINARY_ID"));
    }
}
