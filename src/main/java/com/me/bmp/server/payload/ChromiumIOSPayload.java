/*
 * Groups five browser-specific iOS payloads that share version, organization, identifier and
 * display name. Writing a property to the group writes it to all five. The group can also be
 * appended to an existing payload array, so the five are delivered alongside other payloads.
 */
package com.me.bmp.server.payload;

public class ChromiumIOSPayload extends IOSPayload {
    IOSPayload whalePayload = null;
    IOSPayload vivaldiPayload = null;
    IOSPayload coccocPayload = null;
    IOSPayload bravePayload = null;
    IOSPayload yandexPayload = null;

    /**
     * Each sub-payload differs only in its browser type string. All other constructor arguments
     * are passed through unchanged.
     */
    public ChromiumIOSPayload(int payloadversion, String organization,
            String payloadidentifier, String displayname) {
        this.whalePayload = new IOSPayload(payloadversion, "com.naver.Whale",
                organization, payloadidentifier, displayname);
        this.vivaldiPayload = new IOSPayload(payloadversion, "com.vivaldi.Vivaldi",
                organization, payloadidentifier, displayname);
        this.coccocPayload = new IOSPayload(payloadversion, "com.coccoc.Coccoc",
                organization, payloadidentifier, displayname);
        this.bravePayload = new IOSPayload(payloadversion, "com.brave.Browser",
                organization, payloadidentifier, displayname);
        this.yandexPayload = new IOSPayload(payloadversion, "ru.yandex.desktop.yandex-browser",
                organization, payloadidentifier, displayname);
    }

    /**
     * The key/value pair is put into each of the five payload dictionaries. Writing the same key
     * again overwrites the earlier value in all of them.
     */
    public void setProperty(String key,Object value) {
        this.whalePayload.getPayloadDict().put(key, value);
        this.vivaldiPayload.getPayloadDict().put(key, value);
        this.coccocPayload.getPayloadDict().put(key, value);
        this.bravePayload.getPayloadDict().put(key, value);
        this.yandexPayload.getPayloadDict().put(key, value);
    }
    
    /**
     * The order is fixed: Whale, Vivaldi, Coccoc, Brave, Yandex. getChromiumPayloadArray relies on
     * this order when appending.
     */
    public IOSPayload[] getPayloadArray(){
        return new IOSPayload[]{this.whalePayload,this.vivaldiPayload,this.coccocPayload,this.bravePayload,this.yandexPayload};
    }
    
    /**
     * Returns a new array with the given payloads first and the five browser payloads after them.
     * For example, 3 input payloads give an array of 8, with the browser payloads at indexes 3 to
     * 7. The input array is left unchanged.
     */
    public IOSPayload[] getChromiumPayloadArray(IOSPayload iosPayloads[]){
        int iosPayloadLength = iosPayloads.length;
        int iosArrayLength = this.getPayloadArray().length;
        IOSPayload finalArray[] = new IOSPayload[iosPayloadLength + iosArrayLength];
        System.arraycopy(iosPayloads, 0, finalArray, 0, iosPayloadLength);
        System.arraycopy(this.getPayloadArray(), 0, finalArray, iosPayloadLength, iosArrayLength);
        return finalArray;
    }
}
