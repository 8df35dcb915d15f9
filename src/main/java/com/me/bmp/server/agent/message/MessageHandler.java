/*
 * Routes an agent message to a processor by its Message.MessageType. getMessageProcessor picks the
 * processor class and writes the name of the method to run into the same JSON under methodName.
 * handleMessage then calls updateMessageData on that processor. Five types are recognized: two
 * share the inventory processor and two share the collection processor.
 */
package com.me.bmp.server.agent.message;

import com.me.bmp.server.agent.message.collection.CollectionMessageProcessor;
import com.me.bmp.server.agent.message.extension.ExtensionMessageProcessor;
import com.me.bmp.server.agent.message.inventory.InventoryMessageProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    public void handleMessage(JSONObject messageJson) throws Exception {
        AbstractMessageProcessor messageProcessor = getMessageProcessor(messageJson);
        // An unrecognized MessageType leaves the processor null, so this call throws a
        // NullPointerException to the caller.
        messageProcessor.updateMessageData(messageJson);
    }

    public AbstractMessageProcessor getMessageProcessor(JSONObject messageJson) throws JSONException {
        AbstractMessageProcessor messageProcessor = null;
        // Throws JSONException if the Message object or its MessageType string is absent.
        String messageType = messageJson.getJSONObject("Message").getString("MessageType");
        switch (messageType) {
            case "DisableExtension":
                // methodName is stored in the caller's JSON itself, so the choice travels with the
                // message. For example, AssetScan gets methodName updateInventoryData and an
                // InventoryMessageProcessor.
                messageJson.put("methodName", "updateDisabledExtension");
                messageProcessor = new ExtensionMessageProcessor();
                break;
            case "AssetScan":
                messageJson.put("methodName", "updateInventoryData");
                messageProcessor = new InventoryMessageProcessor();
                break;
            case "UserActivity":
                messageJson.put("methodName", "updateBrowserHistory");
                messageProcessor = new InventoryMessageProcessor();
                break;
            case "Collection":
                messageJson.put("methodName", "updateCollectionResponse");
                messageProcessor = new CollectionMessageProcessor();
                break;
            case "CollectionsRetry":
                messageJson.put("methodName", "redeployCollections");
                messageProcessor = new CollectionMessageProcessor();
                break;
            // An unknown type adds no methodName and makes the method return null.
            default:
                break;
        }
        return messageProcessor;
    }
}
