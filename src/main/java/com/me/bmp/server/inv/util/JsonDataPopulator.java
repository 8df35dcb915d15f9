package com.me.bmp.server.inv.util;

import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class can be used to populate Row Objects with JSON Data using Mapper
 * Classes.
 */
public class JsonDataPopulator {
	/**
	 * This method will return Row Object after populating all the JSON Data
	 * specified in the Mapper Class
	 * 
	 * @param tableMapper
	 *            Object of the Mapper Classes.
	 * @param json
	 *            Specify JSON Data in terms of JSON Object
	 * @return Row Object will be returned by this method after populating the
	 *         column value with key value pair of JSONObject.
	 * @throws JSONException
	 */
	public static Row populate(JsonTableMapper tableMapper, JSONObject json)
			throws JSONException {
	    // If the JSON carries a "row" object, that Row is updated in place. Otherwise a new Row is
	    // made for the mapper's "Table" entry.
	    Row tableRow =null;
	    HashMap mapper = tableMapper.getMapper();
	    if(json.has("row")){
	        tableRow = (Row) json.get("row");
	    }else{
	        tableRow = new Row((String)mapper.get("Table"));
	    }
		Set keys = mapper.keySet();
		Iterator<?> keyIter = keys.iterator();
		while (keyIter.hasNext()) {
			String key = (String) keyIter.next();
			// Any key containing "Table" is skipped, not only the exact key, so a JSON key with
			// that substring would never be copied.
			if (!(key.contains("Table"))) {
				String columnKey = (String) (mapper.get(key));
				if (columnKey != null) {
					// Keys absent from the JSON leave the column untouched, so a reused Row keeps
					// its earlier values. A key present with a JSON null value is still set.
					if (json.has(key)) {
						tableRow.set(columnKey, json.opt(key));
					}
				}

			}
		}
		return tableRow;
	}

}
