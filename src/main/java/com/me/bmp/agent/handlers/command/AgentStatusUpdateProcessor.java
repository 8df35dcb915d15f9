/*
 * Hands each received JSON payload to a new AgentServerStatusUpdateHandler and logs at SEVERE,
 * rather than passes on, any Exception that handler throws, so callers get no failure signal.
 */
package com.me.bmp.agent.handlers.command;

import com.me.bmp.agent.handlers.AgentServerStatusUpdateHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentStatusUpdateProcessor {

    Logger logger = Logger.getLogger("BSPAgentStatusUpdateLogger");

    public AgentStatusUpdateProcessor() {
    }

    public void processResponse(JSONObject dataReceived) {
        try {
            new AgentServerStatusUpdateHandler().processData(dataReceived);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception occured while updating the patch data \n\n", ex);
        }
    }

}
