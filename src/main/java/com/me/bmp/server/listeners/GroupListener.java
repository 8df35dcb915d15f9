/*
 * Callback contract that receives a group change as a JSON object and may throw JSONException.
 */
package com.me.bmp.server.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public interface GroupListener {
    void groupChanged(JSONObject jsonObject) throws JSONException;
}
