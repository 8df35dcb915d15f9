package com.me.bmp.server.agent.message;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Hands an agent message to MessageHandler, which picks the processor and names in "methodName"
 * the processor's method that takes the message.
 */
public class MessageProcessor implements AbstractMessageProcessor {

    @Override
    public void processMessage(JSONObject messageJson) throws Exception {
        new MessageHandler().handleMessage(messageJson);
    }

    @Override
    public void updateMessageData(JSONObject messageJson) throws Exception {
        try {
            // methodName must name a public method of the runtime class, inherited ones included,
            // that takes one JSONObject.
            getClass().getMethod(messageJson.getString("methodName"), JSONObject.class).invoke(this, messageJson);
        } catch (InvocationTargetException ex) {
            // The handler's own exception reaches the caller unwrapped. A cause that is an Error
            // stays wrapped.
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }
}
