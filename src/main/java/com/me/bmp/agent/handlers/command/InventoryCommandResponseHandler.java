/*
 * Handles inventory command responses: an asset scan result is tagged with the resource id, stored
 * through the inventory updater, and its pending command is then removed, while a user activity
 * result is passed whole to the web activity handler.
 */
package com.me.bmp.agent.handlers.command;

import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;

/**
 * Routes a command response by the substring found in its CommandUUID. A UUID matching neither
 * branch is ignored, and every exception reaches the caller.
 */
public class InventoryCommandResponseHandler {

    public void processResponse(JSONObject dataObj) throws Exception {
        try {
            String commandUUID = dataObj.getString("CommandUUID");
            if (commandUUID.contains("AssetScan")) {
                // The outer RESOURCE_ID is copied into ResponseData because only that inner object
                // is handed to updateInventoryData, so this is how the updater gets the resource.
                dataObj.getJSONObject("CommandResponse").getJSONObject("ResponseData").put("RESOURCE_ID", dataObj.getLong("RESOURCE_ID"));
                new BMPInvDataHandler().updateInventoryData(dataObj.getJSONObject("CommandResponse").getJSONObject("ResponseData"));
                // The lookup uses the literal "AssetScan" as COMMAND_UUID, not the received
                // commandUUID, which only has to contain that text, so it finds the row whose UUID
                // is exactly "AssetScan".
                Long commandID = (Long) DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", "AssetScan", "COMMAND_ID");
                // Deletion runs only after the inventory update returns, so if storing throws, the
                // command stays queued for the resource.
                BMPCommandRepository.getInstance().deleteResourceCommand(commandID, dataObj.getLong("RESOURCE_ID"));

            } else if (commandUUID.contains("UserActivity")) {
                new WebActivityCommandResponseHandler().processResponse(dataObj);
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
