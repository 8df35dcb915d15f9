/*
 * Holds the inventory handlers whose names match the methodName values MessageHandler assigns for
 * AssetScan and UserActivity. Each one attaches the message's RESOURCE_ID to a payload and passes
 * it to an inventory handler or a web-activity handler.
 */
package com.me.bmp.server.agent.message.inventory;

import com.me.bmp.agent.handlers.command.WebActivityCommandResponseHandler;
import com.me.bmp.server.agent.message.MessageProcessor;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryMessageProcessor extends MessageProcessor {

    public void updateInventoryData(JSONObject messageJson) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, Exception {
        // The AssetScan payload is read from top-level MessageData, and RESOURCE_ID is added into
        // that same object, which changes the caller's JSON.
        JSONObject messageBody = messageJson.getJSONObject("MessageData");
        messageBody.put("RESOURCE_ID", messageJson.getLong("RESOURCE_ID"));
        new BMPInvDataHandler().updateInventoryData(messageBody);
    }

    public void updateBrowserHistory(JSONObject messageJson) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, Exception {
        // Unlike updateInventoryData, this payload sits under Message.MessageData.
        JSONObject messageBody = messageJson.getJSONObject("Message").getJSONObject("MessageData");
        JSONObject commandJSON = new JSONObject();
        JSONObject commandResponseJSON = new JSONObject();
        // Wraps the payload as CommandResponse.ResponseData with RESOURCE_ID alongside, which is
        // the shape processResponse receives.
        commandResponseJSON.put("ResponseData", messageBody);
        commandJSON.put("CommandResponse", commandResponseJSON);
        commandJSON.put("RESOURCE_ID", messageJson.getLong("RESOURCE_ID"));
        new WebActivityCommandResponseHandler().processResponse(commandJSON);
    }
}
