/*
 * Reads a status update from a queue item, parses its text as JSON and passes it to the agent-side
 * status update processor. Any exception is logged at SEVERE and not rethrown.
 */
package com.me.bmp.server.command.processors;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentStatusUpdateProcessor extends DCQueueDataProcessor {
	public void processData(final DCQueueData qData) {
		try {
			// A new processor is made for each queue item, so no state carries over between items.
			com.me.bmp.agent.handlers.command.AgentStatusUpdateProcessor processor = new com.me.bmp.agent.handlers.command.AgentStatusUpdateProcessor();
			// The payload is encoded and decoded as UTF-8, then parsed as JSON.
			processor.processResponse(new JSONObject(new String(qData.queueData.toString().getBytes("UTF-8"), "UTF-8")));
		} catch (final IllegalStateException ex) {
			Logger.getLogger("BSPAgentStatusUpdateLogger").log(Level.SEVERE, "Exception occured while procesing the bsp-agent status update", ex);
		} catch (final SecurityException ex) {
			Logger.getLogger("BSPAgentStatusUpdateLogger").log(Level.SEVERE, "Exception occured while procesing the bsp-agent status update", ex);
		} catch (Exception ex) {
			Logger.getLogger("BSPAgentStatusUpdateLogger").log(Level.SEVERE, "Exception occured while procesing the bsp-agent status update", ex);
		}
	}
}
