/*
 * Reads a collection command response from a queue item, parses its text as JSON and hands it to
 * CollectionCommandResponseHandler. Any exception is logged at SEVERE to the collection status
 * logger and not rethrown.
 */
package com.me.bmp.server.command.processors;

import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPCollectionCommandProcessor extends DCQueueDataProcessor {
	public static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
	/**
	 * Refers to the same named logger as LOGGER.
	 */
	Logger accesslogger = Logger.getLogger("BMPConfigurationLogger");
	String separator = "\t";

	public void processData(final DCQueueData qData) {
		try {
			// A fresh handler per queue item keeps items independent of each other.
			CollectionCommandResponseHandler handler = new CollectionCommandResponseHandler();
			// Payload text is converted to UTF-8 then read as UTF-8 before JSON parsing.
			handler.processResponse(new JSONObject(new String(qData.queueData.toString().getBytes("UTF-8"), "UTF-8")));
		} catch (final IllegalStateException ex) {
			Logger.getLogger("BSPCollectionStatusLogger").log(Level.SEVERE, "Exception occured while procesing the collection command", ex);
		} catch (final SecurityException ex) {
			Logger.getLogger("BSPCollectionStatusLogger").log(Level.SEVERE, "Exception occured while procesing the collection command", ex);
		} catch (Exception ex) {
			Logger.getLogger("BSPCollectionStatusLogger").log(Level.SEVERE, "Exception occured while procesing the collection command", ex);
		}
	}
}
