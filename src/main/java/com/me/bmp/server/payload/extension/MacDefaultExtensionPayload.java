/*
 * Builds one inner payload per browser instead of filling its own dictionary, which the
 * no-argument super constructor leaves empty. The constructor only stores header values. Each
 * browser setter makes a separate IOSPayload with that browser's type and a DefaultExtension
 * entry, and getPayloadArray returns these in call order. Calling the same setter twice adds two
 * payloads for that browser.
 */
package com.me.bmp.server.payload.extension;

import com.me.bmp.server.payload.IOSPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * One inner payload per browser whose default extension is switched on.
 */
public class MacDefaultExtensionPayload extends IOSPayload {

    int payloadVersion;
    String payloadOrganization;
    String payloadIdentifier;
    String payloadDisplayName;
    List<IOSPayload> payloads = new ArrayList<>();

    public MacDefaultExtensionPayload(int payloadVersion, String payloadOrganization, String payloadIdentifier, String payloadDisplayName) {
        this.payloadVersion = payloadVersion;
        this.payloadOrganization = payloadOrganization;
        this.payloadIdentifier = payloadIdentifier;
        this.payloadDisplayName = payloadDisplayName;
    }

    private void addBrowser(String payloadType, String value) {
        // Every inner payload gets its own random UUID and an identifier suffixed with its browser
        // type.
        IOSPayload payload = new IOSPayload(payloadVersion, payloadType, payloadOrganization, payloadIdentifier, payloadDisplayName);
        payload.getPayloadDict().put("DefaultExtension", value);
        payloads.add(payload);
    }

    public void setChromeExtension(String value) {
        addBrowser("com.google.Chrome", value);
    }

    public void setEdgeExtension(String value) {
        addBrowser("com.microsoft.Edge", value);
    }

    public void setFirefoxExtension(String value) {
        addBrowser("org.mozilla.firefox", value);
    }

    @Override
    public IOSPayload[] getPayloadArray() {
        // Returns an empty array when no browser setter has been called.
        return payloads.toArray(new IOSPayload[0]);
    }
}
