package com.me.bmp.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

public class BMPProfileDistributionCGMemberListenerTest {

    /** Stands for the queue's consumer, which is not in this module. */
    public static class Consumer extends DCQueueDataProcessor {
        /**
         * Static because the queue creates the consumer itself from the class name, so the test
         * can only reach its items through shared state.
         */
        static final List<DCQueueData> RECEIVED = new ArrayList<DCQueueData>();

        @Override
        public void processData(DCQueueData qData) {
            RECEIVED.add(qData);
        }
    }

    @Test
    public void onlyAModifiedGroupReachesTheSomListenerQueue() {
        // Points the queue named bsp-som-listener-queue at Consumer, so items are gathered in
        // RECEIVED rather than passed on.
        System.setProperty("queue.bsp-som-listener-queue", Consumer.class.getName());
        CustomGroupEvent event = new CustomGroupEvent();
        event.customerID = 1L;
        event.customGroupID = 201L;
        event.cgProperties = new Properties();
        BMPProfileDistributionCGMemberListener listener = new BMPProfileDistributionCGMemberListener();
        listener.customGroupAdded(event);
        listener.customGroupDeleted(event);
        // Checked before the modify call, so an item here could only come from the add or delete
        // event.
        assertTrue(Consumer.RECEIVED.isEmpty());

        listener.customGroupModified(event);
        assertEquals(1, Consumer.RECEIVED.size());
        DCQueueData item = Consumer.RECEIVED.get(0);
        assertEquals(2, item.queueDataType);
        // The file name begins with customer id 1, then group id 201, then "bsp-".
        assertTrue(item.fileName.startsWith("1-201-bsp-"));
        // queueData holds a JSON string, and its customer key is spelled customer_Id.
        JSONObject data = new JSONObject((String) item.queueData);
        assertEquals(201L, data.getLong("customGroupID"));
        assertEquals(1L, data.getLong("customer_Id"));
    }
}
