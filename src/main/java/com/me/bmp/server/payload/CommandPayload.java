/*
 * Builds a command envelope in the payload JSON: a CommandUUID, a nested Command object holding
 * RequestType and RequestData, a CommandVersion, and optional scope and platform fields. The UUID
 * is kept in a field as well, because setting the request type rewrites it.
 */
package com.me.bmp.server.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandPayload extends CommonPayload {

	String commandUUID = null;

	/**
	 * Starts with a random UUID, an empty Command object and version "1.0". The setters below fill
	 * in or override these.
	 */
	public CommandPayload() throws JSONException {
		this.commandUUID = UUID.randomUUID().toString();
		JSONObject command = new JSONObject();
		this.getPayloadJSON().put("CommandUUID", commandUUID);
		this.getPayloadJSON().put("Command", command);
		this.getPayloadJSON().put("CommandVersion", "1.0");
	}

	protected JSONObject getCommandJSON() throws JSONException {
		return (JSONObject) this.getPayloadJSON().get("Command");
	}

	/**
	 * Prefixes the stored UUID with the request type and writes it back to the JSON. For example,
	 * type "X" and UUID "u" give "X;u".
	 */
	public void setRequestType(String requestType) throws JSONException {
		this.getCommandJSON().put("RequestType", requestType);
		this.commandUUID = requestType + ";" + this.commandUUID;
		this.getPayloadJSON().put("CommandUUID", commandUUID);
	}

	public void setCommandVersion(String commandVersion) throws JSONException {
		this.getPayloadJSON().put("CommandVersion", commandVersion);
	}

	public void setRequestData(Object requestData) throws JSONException {
		this.getCommandJSON().put("RequestData", requestData);
	}

	public String getCommandUUID() {
		return commandUUID;
	}

	/**
	 * Reads RequestType from the Command object. With org.json, get throws when the key is absent,
	 * so setRequestType must be called before this.
	 */
	public void setCommandUUID(String commandUUID) throws JSONException {
		String requestType = (String) this.getCommandJSON().get("RequestType");
		if (requestType != null) {
			this.commandUUID = requestType + ";" + commandUUID;
		}
		this.getPayloadJSON().put("CommandUUID", this.commandUUID);
	}
	
	/**
	 * 1 maps to "container", -1 writes the literal "%scope%" token, and any other value maps to
	 * "Machine".
	 */
	public void setScope(int scope) throws JSONException{
		if  (scope == 1){
			this.getPayloadJSON().put("CommandScope", "container");
		}
		else if(scope == -1){
			this.getPayloadJSON().put("CommandScope", "%scope%");
		}
		else{
			this.getPayloadJSON().put("CommandScope", "Machine");
		}
	}
	
	public void setPlatform(int platformIndication){
		this.getPayloadJSON().put("Platform", platformIndication);
	}
}
