/*
 * Handles the collection messages that an agent sends, each one reached through the method name in
 * the message. updateCollectionResponse does not apply a result itself: it queues the result in
 * the shape a command response has, for later processing. redeployCollections assigns the install
 * commands again, limited to collections still associated with the device, and then notifies the
 * device.
 */
package com.me.bmp.server.agent.message.collection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.bmp.server.agent.message.MessageProcessor;
import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.queue.BMPQueueConstants;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class CollectionMessageProcessor extends MessageProcessor {

    /**
     * Queues Message.MessageData ({CollectionID, Status, Remarks}) as the device's response to the
     * collection's command, for BMPCollectionCommandProcessor.
     */
    public void updateCollectionResponse(JSONObject messageJson) throws Exception {
        Long resourceId = messageJson.getLong("RESOURCE_ID");
        JSONObject commandJSON = new JSONObject();
        // MessageData is wrapped as CommandResponse.ResponseData and RESOURCE_ID is put alongside,
        // the layout that CollectionCommandResponseHandler.processResponse reads.
        commandJSON.put("CommandResponse", new JSONObject().put("ResponseData", messageJson.getJSONObject("Message").getJSONObject("MessageData")));
        commandJSON.put("RESOURCE_ID", resourceId);
        DCQueueData queueData = new DCQueueData();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueData = commandJSON.toString();
        queueData.queueDataType = BMPQueueConstants.CONFIG_STATUS_UPDATE;
        // The file name joins the device and the post time: resource 101 posted at 1234 gives
        // "101-collection-1234.txt".
        queueData.fileName = resourceId + "-collection-" + queueData.postTime + ".txt";
        DCQueueHandler.getQueue(BMPQueueConstants.QUEUE_CONFIG_DATA).addToQueue(queueData);
    }

    /**
     * Message.MessageData.CollectionIDs: the install command of each of these collections that is
     * associated with the device is given to the device again; one removed from it (status 18, as
     * AssignBMPCommandTask leaves it) is not.
     */
    public void redeployCollections(JSONObject messageJson) throws Exception {
        Long resourceId = messageJson.getLong("RESOURCE_ID");
        // The JSON ids become a plain array so they can serve as the values of the IN criteria.
        Object[] collectionIds = messageJson.getJSONObject("Message").getJSONObject("MessageData").getJSONArray("CollectionIDs").toList().toArray();
        Criteria associated = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionIds, QueryConstants.IN))
                .and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), 18, QueryConstants.NOT_EQUAL));
        List collectionList = DBUtil.getColumnValuesAsList(DataAccess.get("CollnToResources", associated).getRows("CollnToResources"), "COLLECTION_ID");
        // When none of the requested collections qualify, no command is assigned and no
        // notification is sent.
        if (collectionList.isEmpty()) {
            return;
        }
        List commandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, "InstallProfile");
        // The commands go to this one device only, even when a collection is associated with other
        // devices.
        BMPCommandRepository.getInstance().assignCommandToDevices(commandList, Arrays.asList(resourceId));
        Properties notification = new Properties();
        notification.put("resource_id", resourceId);
        notification.put("command", "profileforresource");
        // The notification names the device and the "profileforresource" command, so the device is
        // told there are commands to fetch.
        NotificationHandler.getInstance().sendNotification(notification);
    }
}
