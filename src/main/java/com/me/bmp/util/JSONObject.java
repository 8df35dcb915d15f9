/*
 * Extends the org.json object so that putOnce delegates to put and overwrites an existing key.
 */
package com.me.bmp.util;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject
{
    public JSONObject(String str)
    {
        super(str);
    }

    @Override
    public JSONObject putOnce(String key, Object value) throws JSONException
    {
        this.put(key, value);
        return this;
    }
}
