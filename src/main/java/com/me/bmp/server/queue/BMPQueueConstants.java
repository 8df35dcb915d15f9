/*
 * Declares the message queue names and the integer codes for queued data. As interface fields they
 * are implicitly public, static and final. Because it extends DCQueueConstants, any implementor
 * also sees the inherited constants.
 */
package com.me.bmp.server.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueConstants;

public interface BMPQueueConstants extends DCQueueConstants {
	
	/**
	 * Each queue name string in this interface is distinct from the others.
	 */
	String QUEUE_AGENT_DATA = "agent-status-data";
	String QUEUE_CONFIG_DATA = "config-status-data";
	String QUEUE_INVENTORY_DATA = "inv-data";
	String QUEUE_USB_DATA = "usb-data";
	String QUEUE_POWER_DATA = "power-data";
	String QUEUE_PATCH_DATA = "patch-data";
	String QUEUE_DS_STATUS_DATA = "ds-status-data";
	String QUEUE_AGENT_REFRESH_DATA = "agent-refresh-data";
	String QUEUE_USER_LOGON_DATA = "user-logon-data";
	String QUEUE_INVENTORY_SWM_DATA = "inv-swm-data";
	String QUEUE_INVENTORY_WARRANTY_DATA = "inv-warranty-data";
	/*
	 * Patch Queues
	 */
	String QUEUE_PATCH_CONFIG_DATA = "patch-config-data";
	String QUEUE_MANUAL_SCAN_DATA = "manual-patch-scan-data";
	String QUEUE_DOWNLOAD_REQUEST = "patch-download-request";
	String QUEUE_APPLY_CONFIG = "cfg-apply-config";
	String QUEUE_APPLY_UPDATES_CONFIG = "cfg-apply-updates-config";
	String QUEUE_APPLY_CONFIG_PROCESS = "cfg-apply-config-process";
	String QUEUE_APPLY_UPDATES_CONFIG_PROCESS = "cfg-apply-updates-config-process";
	String QUEUE_AGENT_RESPONSE = "agent-response";
	
	/*MDM QUEUE*/
	
	String QUEUE_MDM_DATA="mdm-data";
	
	/*SDPOD QUEUE*/
	String QUEUE_SDPOD_INVENTORY_DATA = "sdpod-inv-data";
	
	/*SDPON QUEUE*/
	String QUEUE_SDP_REQUEST_DATA = "sdp-request-data";
	
	String QUEUE_INVENTORY_FILE_TYPE_SCAN_DATA = "inv-file-type-scan-data";
	
	
    /*
    * Queue Data Constants
    */
	
	int CONFIG_STATUS_UPDATE = 1;
	int AGENT_STATUS_UPDATE = 2;
	int POWER_REPORT_STATUS_UPDATE = 3;
	int USER_LOGON_STATUS_UPDATE = 4;
	int SYSTEM_TOOLS_STATUS_UPDATE = 5;
	int POWER_REFRESH_STATUS_UPDATE = 6;
        int AGENT_INSTALL_STATUS_UPDATE = 7;
        int AGENT_UNINSTALL_STATUS_UPDATE = 8;
        int AGENT_IP_SYNCH_STATUS_UPDATE = 9;
        int AGENT_RENAME_SYNCH_STATUS_UPDATE = 10;
        int AGENT_OS_SYNCH_STATUS_UPDATE = 11;
        int AGENT_ONDEMAND_SYNCH_STATUS_UPDATE = 12;
        int AGENT_SCHEDULED_SYNCH_STATUS_UPDATE = 13;
        /**
         * 18 sits among the agent codes out of numeric order, so the declaration order does not
         * follow the values.
         */
        int AGENT_UPGRADE_STATUS_UPDATE = 18;
	int INSTALL_PATCH_STATUS_UPDATE = 14;
	int PATCH_DOWNLOAD_REQUEST = 37;
	int PATCH_SCAN = 35;
	int PATCH_SCAN_DIFF = 38;
        int AGENT_METRACKING_DATA_STATUS_UPDATE = 39;
	
	int AUTO_INSTALL_PATCH_STATUS_UPDATE = 15;
	int TESTGROUP_DEPLOY_STATUS_UPDATE = 16;

	int SDP_INV_DESKTOP = 17;
        /**
         * 171 and 172 add one digit to SDP_INV_DESKTOP's 17 for the JSON and XML variants.
         */
        int SDP_INV_DESKTOP_JSON = 171;
        int SDP_INV_DESKTOP_XML = 172;
        
	int ANNOUNCEMENT_STATUS_UPDATE = 20;

	int UNINSTALL_PATCH_STATUS_UPDATE = 21;
        
        int AGENT_MOVE_STATUS_UPDATE = 22;
        int AGENT_IMAGE_STATUS_UPDATE = 23;
        int AGENT_IMAGE_VALID_STATUS_UPDATE = 24;
	/**
	 * These reuse 1, 2 and 3, the values of CONFIG_STATUS_UPDATE, AGENT_STATUS_UPDATE and
	 * POWER_REPORT_STATUS_UPDATE, so a code has to be read together with the set it comes from.
	 */
	int CUSTOM_GROUP_ADDED = 1;
	int CUSTOM_GROUP_MODIFIED = 2;
	int CUSTOM_GROUP_DELETED = 3;
	
	int SDPOD_INV_DESKTOP = 166;
	
	/*SOM Listener Details*/
	String BSP_SOM_LISTENER_QUEUE = "bsp-som-listener-queue";


}
