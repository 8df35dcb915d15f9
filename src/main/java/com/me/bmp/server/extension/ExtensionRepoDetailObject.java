/*
 * Holds two public JSON fields: extensionDetail starts null and manifestJSON starts as an empty
 * object.
 */
package com.me.bmp.server.extension;

import org.json.JSONObject;

public class ExtensionRepoDetailObject {
    public JSONObject extensionDetail;
    public JSONObject manifestJSON;

    public ExtensionRepoDetailObject() {
        extensionDetail = null;
        manifestJSON = new JSONObject();
    }
}
