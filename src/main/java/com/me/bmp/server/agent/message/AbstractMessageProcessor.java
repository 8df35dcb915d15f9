/*
 * Declares the two entry points an agent-message processor exposes, and both may throw any
 * exception.
 */
package com.me.bmp.server.agent.message;

import org.json.JSONObject;

public interface AbstractMessageProcessor {
	public void processMessage(JSONObject messageJson) throws Exception;
	public void updateMessageData(JSONObject messageJson) throws Exception;
}
