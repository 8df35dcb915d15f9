/*
 * Scheduler task that reads resources, collections, a profile-to-collection map and a command name
 * from its properties and reassigns install or removal commands to those resources. For names
 * containing "Install" it first clears existing collection commands for the same profile, then
 * assigns each collection's install command. For removal names it drops install-profile commands,
 * assigns each collection's remove command, deletes install-profile commands for directly removed
 * resources and sets their collection status. It then sends a "profileforresource" notification,
 * and exceptions inside the main block are logged, not rethrown.
 */
package com.me.bmp.server.config.task;

import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BSPCollectionStatusUpdate;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssignBMPCommandTask implements SchedulerExecutionInterface{

    public static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public AssignBMPCommandTask() {
    }

    @Override
    public void executeTask(Properties taskProps) {
        // The scheduler caller must set these keys; a missing resourceList or collectionList
        // surfaces as an exception inside the try and is only logged.
        List resourceList = (List) taskProps.get("resourceList");
        List collectionList = (List) taskProps.get("collectionList");
        Map<Long, Long> profileCollnMap = (Map<Long, Long>) taskProps.get("profileCollnMap");
        String commandName = (String) taskProps.get("commandName");
        List profileCollectionList = (List) taskProps.get("profileCollectionList");
        Map<Long, List> collnToProfileDirectRemovalResources = (HashMap) taskProps.get("collnToProfileDirectRemovalResources");
        try {
            // When either list is empty nothing is done, not even the notification.
            if (!(resourceList.isEmpty()) && !(collectionList.isEmpty())) {
                // Any name containing "Install" enters this branch, "InstallProfile" included.
                if (commandName != null && (commandName.contains("InstallProfile") || commandName.contains("Install"))) {
                    // Existing commands for the same profile are cleared first, once with false
                    // for "RemoveProfile" and once with true for "InstallProfile", before the new
                    // install commands are assigned below.
                    BMPProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollnMap, false, "RemoveProfile");
                    BMPProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollnMap, true, "InstallProfile");
                    // assignCommandToDevices receives a copy rather than resourceList itself, and
                    // the same copy serves every collection in this loop.
                    List clonedResourceList = new ArrayList(resourceList);
                    for (int j = 0; j < profileCollectionList.size(); j++) {
                        Properties collectionProperties = (Properties) profileCollectionList.get(j);
                        String collectionCommandName = (String) collectionProperties.get("commandName");
                        Long collectionId = (Long) collectionProperties.get("COLLECTION_ID");
                        // Each entry is a Properties holding commandName and COLLECTION_ID; the
                        // command looked up is "Install" plus that name, e.g. commandName
                        // "Profile" gives "InstallProfile".
                        List commandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(new Long[]{collectionId}), "Install" + collectionCommandName);
                        BMPCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);
                    }

                }
                // Entered for a name equal to "RemoveProfile" ignoring case, or one containing
                // "RemoveBrowserRouter" or "RemoveJRM".
                if ((commandName != null && commandName.equalsIgnoreCase("RemoveProfile")) || (commandName.contains("RemoveBrowserRouter")) || (commandName.contains("RemoveJRM"))) {
                    // The empty branch skips removal when the name is not "RemoveProfile" and
                    // either lacks "Remove" or has no profile mapping, e.g. "RemoveJRM" with an
                    // empty profileCollnMap does nothing here.
                    if (!(commandName.equalsIgnoreCase("RemoveProfile"))
                            && (!commandName.contains("Remove") || profileCollnMap == null || profileCollnMap.isEmpty())) {
                    } else {
                        BMPProfileAssociateHandler.getInstance().removeInstallProfileCommand(resourceList, profileCollnMap);
                        // Status value written to each collection's resource rows by
                        // updateCollnToResourcesRow below.
                        int removedStatus = 18;
                        if (commandName.contains("Remove")) {
                            // Skipped for a lower-case "removeprofile", which passes the
                            // equalsIgnoreCase test but does not contain "Remove".
                            removeInstallProfileCommandFromDevice(resourceList, profileCollectionList);
                        }
                        // Set status as Remove in Collectionrestable
                        for (int j = 0; j < profileCollectionList.size(); j++) {
                            // A fresh copy per collection, unlike the install branch, which shares
                            // one copy.
                            List clonedResourceList = new ArrayList(resourceList);
                            Properties collectionProperties = (Properties) profileCollectionList.get(j);
                            String collectionCommandName = (String) collectionProperties.get("commandName");
                            Long collectionId = (Long) collectionProperties.get("COLLECTION_ID");
                            List commandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(new Long[]{collectionId}), "Remove" + collectionCommandName);
                            BMPCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);
                            String remarks = "dc.db.mdm.collection.Successfully_removed_the_policy";
                            // Maps a collection id to the resources removed directly from it; the
                            // deletions and status updates below use this list, not resourceList.
                            List directRemovalResourceListForCollection = collnToProfileDirectRemovalResources.get(collectionId);
                            List deleteCommandList = BMPCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(new Long[]{collectionId}), "InstallProfile");
                            // Cache entries are cleared before the matching database rows are
                            // deleted, for the same "InstallProfile" commands and the same
                            // resources.
                            BMPCommandRepository.getInstance().clearCommandsFromCacheForResources(deleteCommandList, directRemovalResourceListForCollection, 1);
                            BMPCommandRepository.getInstance().deleteResourcesCommands(deleteCommandList, directRemovalResourceListForCollection, 1);
                            BMPProfileAssociateHandler.getInstance().deleteRecentProfileForResourceListCollection(directRemovalResourceListForCollection, collectionId);
                            BMPProfileAssociateHandler.getInstance().updateDeviceProfileSummary(directRemovalResourceListForCollection);
                            BSPCollectionStatusUpdate.getInstance().updateCollnToResourcesRow(directRemovalResourceListForCollection, collectionId, removedStatus, remarks);
                        }
                    }
                }

                // Runs after both branches, whatever the command name.
                Properties prop = new Properties();
                prop.put("resource_id", resourceList);
                prop.put("command", "profileforresource");
                NotificationHandler.getInstance().sendNotification(prop);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in Assigndevice command ", e);
        }
    }

    private void removeInstallProfileCommandFromDevice(List resourceIDs, List collectionIDs) {
        for (int collectionIndex = 0; collectionIndex < collectionIDs.size(); collectionIndex++) {
            for (int resourceIndex = 0; resourceIndex < resourceIDs.size(); resourceIndex++) {
                String commandName = "Install" + ((Properties) collectionIDs.get(collectionIndex)).get("commandName") + ";Collection=" + ((Properties) collectionIDs.get(collectionIndex)).get("COLLECTION_ID");
                Long resourceID = (Long) resourceIDs.get(resourceIndex);
                String deviceUDID = resourceID + "";
                BMPCommandRepository.getInstance().clearCommandFromDevice(deviceUDID, resourceID, commandName);
            }
        }
    }
}
