/*
 * Keeps one shared handler, created on first request, and hands its JSON details object, built
 * empty here, to the inherited server-certificate keystore generation.
 */
package com.me.bmp.server.javarulesmanager.keystore;

import com.me.bmp.server.keystore.KeyStoreHandler;

import org.json.JSONObject;

public class JRMKeyStoreHandler extends KeyStoreHandler {

    private JSONObject jrmDetails = new JSONObject();
    private static JRMKeyStoreHandler jrmKSHandler = null;

    public static JRMKeyStoreHandler getInstance() {
	if (jrmKSHandler == null) {
	    jrmKSHandler = new JRMKeyStoreHandler();
	}
	return jrmKSHandler;
    }

    public void generateKeyStoreForJRM() {
	generateKeyStoreForServerCertificate(jrmDetails);
    }
}
