/*
 * Reshapes request data for the server side: it rebuilds JSON with every key uppercased, copies
 * JAX-RS query parameters into a JSON object, and reads paging, sorting and search settings into a
 * PagingUtil. The object and array forms of wrapUserJSONToServerJSON call each other, so nesting
 * of any depth is walked. The class has no instance fields, so the shared instance from
 * getInstance and a fresh one from getNewInstance behave the same.
 */
package com.me.bmp.server.api.util;

import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.api.paging.PagingUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPAPIUtil {

    /**
     * Set by getInstance on its first call and returned on every later call.
     */
    private static BSPAPIUtil bspapiUtil = null;
    public static final String ORDER_BY = "orderby";
    public static final String SORT_ORDER = "sortorder";
    public static final String SEARCH_FIELD = "searchfield";
    public static final String SEARCH_KEY = "searchkey";
    public static final String ASC = "asc";
    public static final String DESC = "desc";

    public static BSPAPIUtil getInstance() {
        if (bspapiUtil == null) {
            bspapiUtil = new BSPAPIUtil();
        }
        return bspapiUtil;
    }

    public static BSPAPIUtil getNewInstance() {
        return new BSPAPIUtil();
    }

    /**
     * Builds a new object and leaves the input unchanged. Keys that differ only in case, such as
     * "id" and "ID", map to one key, so one value overwrites the other. Example:
     * {"name":"a","tags":"[1,2]"} becomes {"NAME":"a","TAGS":[1,2]}.
     */
    public JSONObject wrapUserJSONToServerJSON(JSONObject json) throws JSONException, Exception {
        JSONObject newJSON = new JSONObject();
        Iterator<String> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (json.get(key) instanceof JSONObject) {
                JSONObject valueJSON = wrapUserJSONToServerJSON(json.getJSONObject(key));
                newJSON.put(key.toUpperCase(), valueJSON);
            } else if (json.get(key) instanceof JSONArray) {
                JSONArray valueJSONArray = wrapUserJSONToServerJSON(json.getJSONArray(key));
                newJSON.put(key.toUpperCase(), valueJSONArray);
            } else if ((json.get(key) instanceof String) && key.equalsIgnoreCase("APP_CONFIGURATION") == false) {
                // String values holding a JSON array are expanded; anything else is kept as is
                try {
                    JSONArray array = new JSONArray(json.getString(key));
                    JSONArray valueJSONArray = wrapUserJSONToServerJSON(array);
                    newJSON.put(key.toUpperCase(), valueJSONArray);
                } catch (Exception ex) {
                    // Reached when the string does not parse as an array, e.g. "abc" or object
                    // text like "{\"x\":1}", which is kept as the original string because only
                    // array parsing is tried.
                    newJSON.put(key.toUpperCase(), json.get(key));

                }
            } else {
                // Numbers, booleans, nulls and the APP_CONFIGURATION string (key matched in any
                // letter case) land here, so only their key changes.
                newJSON.put(key.toUpperCase(), json.get(key));
            }
        }
        return newJSON;
    }

    /**
     * Keeps element order and recurses into nested objects and arrays. Unlike string values under
     * object keys, strings inside an array are never parsed as array text.
     */
    private JSONArray wrapUserJSONToServerJSON(JSONArray valueJSONArray) throws JSONException, Exception {
        JSONArray newvalueJSONArray = new JSONArray();
        for (int i = 0; i < valueJSONArray.length(); i++) {
            if (valueJSONArray.get(i) instanceof JSONObject) {
                newvalueJSONArray.put(wrapUserJSONToServerJSON(valueJSONArray.getJSONObject(i)));
            } else if (valueJSONArray.get(i) instanceof JSONArray) {
                newvalueJSONArray.put(wrapUserJSONToServerJSON(valueJSONArray.getJSONArray(i)));
            } else {
                newvalueJSONArray.put(valueJSONArray.get(i));
            }
        }
        return newvalueJSONArray;
    }

    /**
     * Keeps only the first value of each parameter, so ?a=1&a=2 yields {"a":"1"}; the raw map type
     * is why each key is cast to String.
     */
    public JSONObject getQueryParams(MultivaluedMap multivaluedMap){
         JSONObject queryParams = new JSONObject();
         Iterator itr = multivaluedMap.keySet().iterator();
         while(itr.hasNext()){
             String key = (String) itr.next();
             queryParams.put(key, multivaluedMap.getFirst(key));
         }
         return queryParams;
    }
    
    /**
     * A skip-token wins: when present, every other paging field is ignored and only the token and
     * request URL are used. Otherwise the defaults are limit 50, offset 0 and ascending order,
     * with no order field or search. Any JSONException is logged and rethrown as an APIException
     * carrying IAM0017.
     */
    public PagingUtil getPagingParams(JSONObject request) throws APIException {
        try {
            String requestURL = request.optString("request_url","");
            String skipToken = request.optString("skip-token", null);
            if (skipToken != null) {
                return new PagingUtil(skipToken, requestURL);
            }
            // A missing or non-numeric "limit" falls back to 50 through optInt, and "offset" to 0
            // in the same way.
            Integer limit = request.optInt("limit", 50);
            Integer offset = request.optInt("offset", 0);
            String orderBy = request.optString(ORDER_BY, null);
            String sortOrder = request.optString(SORT_ORDER, ASC);
            String searchField = request.optString(SEARCH_FIELD, null);
            String searchKey = request.optString(SEARCH_KEY, null);
            
            return new PagingUtil(limit, offset, orderBy, sortOrder, searchField, searchKey, requestURL);

        } catch (JSONException e) {
            Logger.getLogger("BSPApiLogger").log(Level.SEVERE, "Exception when getting paging params ", e);
            throw new APIException("IAM0017");
        }
    }
}
