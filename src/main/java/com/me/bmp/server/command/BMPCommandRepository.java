/*
 * Keeps the command tables in the database. Command ids are looked up by UUID in MdCommands and
 * created on demand, collection commands are linked in MdCollectionCommand, and pending device
 * commands are rows of MdCommandsToDevice. Name-based paths go through getCommandId, then
 * assignCommandToDevices or deleteResourcesCommands add or remove the command-device pairs of the
 * cross product of two id lists. The class holds only a lazily created singleton and a logger.
 */
package com.me.bmp.server.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Commands (MdCommands) belong to collections (MdCollectionCommand) and are pending for devices
 * (MdCommandsToDevice) until cleared. A collection command's UUID is
 * "<commandName>;Collection=<COLLECTION_ID>"; the scan command's is "AssetScan".
 */
public class BMPCommandRepository {
    private static BMPCommandRepository repository = null;
    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    private static final String SCAN_COMMAND = "AssetScan";

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized BMPCommandRepository getInstance() {
        if (repository == null) {
            repository = new BMPCommandRepository();
        }
        return repository;
    }

    /**
     * Returns one command id per collection, in the order of collectionIds. For command
     * InstallProfile and collection 42 the UUID is InstallProfile;Collection=42. The command is
     * created when absent, and the link row is added only when no row holds that command id, so
     * calling again reuses both.
     */
    public List getCollectionIdsCommandList(List collectionIds, String commandName) throws DataAccessException {
        List commandList = new ArrayList();
        for (Object collectionId : collectionIds) {
            Long commandId = getCommandId(commandName + ";Collection=" + collectionId, true);
            DataObject dO = DataAccess.get("MdCollectionCommand", new Criteria(Column.getColumn("MdCollectionCommand", "COMMAND_ID"), commandId, QueryConstants.EQUAL));
            if (dO.isEmpty()) {
                Row row = new Row("MdCollectionCommand");
                row.set("COLLECTION_ID", collectionId);
                row.set("COMMAND_ID", commandId);
                dO.addRow(row);
                DataAccess.update(dO);
            }
            commandList.add(commandId);
        }
        return commandList;
    }

    public void assignCommandToDevices(List commandList, List resourceList) throws DataAccessException {
        if (isEmpty(commandList) || isEmpty(resourceList)) {
            return;
        }
        // One read fetches every existing pair in the cross product, so the loop checks pairs in
        // memory and a single update writes only the missing ones. Pairs already pending are not
        // duplicated, and two commands with three resources give at most six rows.
        DataObject dO = DataAccess.get("MdCommandsToDevice", deviceCommandCriteria(commandList, resourceList));
        for (Object commandId : commandList) {
            for (Object resourceId : resourceList) {
                Criteria pair = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                if (dO.getRow("MdCommandsToDevice", pair) == null) {
                    Row row = new Row("MdCommandsToDevice");
                    row.set("COMMAND_ID", commandId);
                    row.set("RESOURCE_ID", resourceId);
                    dO.addRow(row);
                }
            }
        }
        DataAccess.update(dO);
    }

    /**
     * Devices read their pending commands from MdCommandsToDevice; no copy of them is cached here.
     */
    public void clearCommandsFromCacheForResources(List commandList, List resourceList, int commandType) {
    }

    public void deleteResourcesCommands(List commandList, List resourceList, int commandType) throws DataAccessException {
        if (!isEmpty(commandList) && !isEmpty(resourceList)) {
            // Deletes every pending pair whose command is in commandList and whose resource is in
            // resourceList; a null or empty list deletes nothing.
            DataAccess.delete("MdCommandsToDevice", deviceCommandCriteria(commandList, resourceList));
        }
    }

    public void clearCommandFromDevice(String deviceUDID, Long resourceID, String commandName) {
        try {
            // The name is looked up as the full UUID and never created, so an unknown command
            // leaves the device untouched; the UDID appears only in the log message.
            Long commandId = getCommandId(commandName, false);
            if (commandId != null) {
                deleteResourceCommand(commandId, resourceID);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while clearing command " + commandName + " from device " + deviceUDID, ex);
        }
    }

    public void deleteResourceCommand(Long commandId, Long resourceId) throws DataAccessException {
        deleteResourcesCommands(Arrays.asList(commandId), Arrays.asList(resourceId), 1);
    }

    public void addscancommand(List resourceIds) {
        try {
            // Creates the AssetScan command on first use, then makes it pending for each resource
            // that lacks it; failures are logged, not thrown.
            assignCommandToDevices(Arrays.asList(getCommandId(SCAN_COMMAND, true)), resourceIds);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while adding the scan command", ex);
        }
    }

    private Long getCommandId(String commandUUID, boolean addIfAbsent) throws DataAccessException {
        DataObject dO = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, QueryConstants.EQUAL));
        // An existing command's id is returned; a row is inserted only when none exists and
        // addIfAbsent is true, and its COMMAND_ID is read from the row after the update stores it.
        if (!dO.isEmpty()) {
            return (Long) dO.getFirstValue("MdCommands", "COMMAND_ID");
        }
        if (!addIfAbsent) {
            return null;
        }
        Row row = new Row("MdCommands");
        row.set("COMMAND_UUID", commandUUID);
        dO.addRow(row);
        DataAccess.update(dO);
        return (Long) row.get("COMMAND_ID");
    }

    private static Criteria deviceCommandCriteria(List commandList, List resourceList) {
        // Both columns use IN, so the criteria match the whole cross product of the two lists.
        return new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandList.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN));
    }

    private static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
