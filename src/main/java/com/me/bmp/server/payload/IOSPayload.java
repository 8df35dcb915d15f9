/*
 * Builds a payload as a property-list dictionary. The five-argument constructor suffixes the
 * identifier with the type and gives each instance a fresh random UUID. getPayloadArray returns
 * the payload alone as a one-element array; subclasses holding several inner payloads override it.
 */
package com.me.bmp.server.payload;

import com.dd.plist.NSDictionary;

import java.util.UUID;

/**
 * A payload as a property-list dictionary, for the Mac agent.
 */
public class IOSPayload {

    private final NSDictionary payloadDict = new NSDictionary();

    public IOSPayload() {
    }

    public IOSPayload(int payloadVersion, String payloadType, String payloadOrganization, String payloadIdentifier, String payloadDisplayName) {
        payloadDict.put("PayloadVersion", payloadVersion);
        payloadDict.put("PayloadType", payloadType);
        payloadDict.put("PayloadOrganization", payloadOrganization);
        // For example identifier "profile1" with type "com.google.Chrome" gives
        // "profile1.com.google.Chrome".
        payloadDict.put("PayloadIdentifier", payloadIdentifier + "." + payloadType);
        payloadDict.put("PayloadDisplayName", payloadDisplayName);
        payloadDict.put("PayloadUUID", UUID.randomUUID().toString());
    }

    public NSDictionary getPayloadDict() {
        return payloadDict;
    }

    public IOSPayload[] getPayloadArray() {
        return new IOSPayload[]{this};
    }
}
