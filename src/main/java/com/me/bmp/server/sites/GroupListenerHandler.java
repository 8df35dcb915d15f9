/*
 * Keeps one shared list of group listeners behind a lazily created instance and forwards each
 * group-change JSON to every registered listener in registration order.
 */
package com.me.bmp.server.sites;

import com.me.bmp.server.listeners.GroupListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListenerHandler{
    private static GroupListenerHandler groupHandler = null;
    /**
     * Static, so every instance shares one list; the same listener can be added twice, and remove
     * drops only its first occurrence.
     */
    private static List<GroupListener> listeners = new ArrayList<GroupListener>();
    
    public static GroupListenerHandler getInstance() {
        if(groupHandler == null){
            groupHandler = new GroupListenerHandler();
        }
        return groupHandler;
    }
         
    public void addGroupModifiedListener(GroupListener listener) {
            listeners.add(listener);
    }
    public void removeGroupModifiedListener(GroupListener listener) {
            listeners.remove(listener);
    }
    /**
     * A JSONException from one listener ends the loop, so listeners after it are not called.
     */
    public void invokeGroupUpdate(JSONObject jsonObject) throws JSONException{ 
        for(GroupListener listener : listeners){ 
                    listener.groupChanged(jsonObject);
        }
    }
}
