/*
 * Listens for custom group events and acts only on modification, posting a JSON record of the
 * group to the bsp-som-listener-queue. Additions and deletions do nothing. The queued item holds
 * the group ID, customer ID and group properties, along with operation type 2 and a file name made
 * from customer, group and post time. Errors while building or queuing the item are logged and not
 * rethrown.
 */
package com.me.bmp.server.config;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPProfileDistributionCGMemberListener implements CustomGroupListener {
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
   
	public void customGroupAdded(CustomGroupEvent customGroupEvent) {
    }

	public void customGroupDeleted(CustomGroupEvent customGroupEvent) 
	{
    }

	public void customGroupModified(CustomGroupEvent customGroupEvent) {
        // The 2 is stored as the queued item's queueDataType.
        int operationType = 2;
        addToBSPSomListenerQueue(customGroupEvent, operationType);
    }

    private void addToBSPSomListenerQueue(CustomGroupEvent customGroupEvent, int operationType) {
        // A null event posts nothing.
        if (customGroupEvent == null) {
            return;
        }
        try {            
        	final Long customerID = customGroupEvent.customerID;
        	final Long customGroupID = customGroupEvent.customGroupID;
            final Properties cgProps = customGroupEvent.cgProperties;          
            
            final JSONObject qData = new JSONObject();
            qData.put("customGroupID", customGroupID);
            qData.put("customer_Id", customerID);
            qData.put("cgProperties", (Object)cgProps);
           
            // One timestamp serves both postTime and the file name, so the two always match.
            final Long postedTime = System.currentTimeMillis();
            // For example, customer 5, group 12 and time 1000 give "5-12-bsp-1000.txt".
            final String qFileName = customerID + "-" + customGroupID + "-bsp-" + postedTime + ".txt";
            final DCQueue queue = DCQueueHandler.getQueue("bsp-som-listener-queue");
            final DCQueueData queueData = new DCQueueData();
            queueData.postTime = postedTime;
            queueData.queueData = qData.toString();
            queueData.queueDataType = operationType;
            queueData.fileName = qFileName;
            queue.addToQueue(queueData);
        }
        catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception in addToBSPSomListenerQueue", ex);
        }
    }
}
