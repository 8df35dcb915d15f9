/*
 * Holds integer status codes grouped by area: patch download, agent, credential, registration,
 * reachability, scheduling, directory sync, patch state, deployment tasks and processing queues.
 * Codes fall in numeric blocks per area, such as 21–36 for agents and 201–229 for patch state.
 * Some values repeat across groups, so a code's meaning depends on which field or context it is
 * read from.
 */
package com.me.bmp.server.status;

/**
 * Extends the framework's StatusConstants, so code referencing this class can use the framework's
 * constants as well as the ones added here.
 */
public class StatusConstants extends com.me.devicemanagement.framework.server.status.StatusConstants{

	// Status for Patch Download
	public static final int DOWNLOAD_RUNNING = 13;
	/**
	 * Download codes run from 13 to 15. Neither 16 nor 12 is defined in this class.
	 */
	public static final int DOWNLOAD_SUCCESS = 14;
	public static final int DOWNLOAD_FAILED = 15;
	public static final int REBOOT_PENDING = 17;
	public static final int NOTIFICATION_SENT = 18;

	// Status for Agent  : 21-36
	public static final int AGENT_YET_TO_INSTALL = 21;
	public static final int AGENT_INSTALLED = 22;
	public static final int AGENT_UNINSTALLED = 23;
	public static final int AGENT_YET_TO_UNINSTALL = 24;
	/**
	 * The agent block skips 25 here. That value is declared further down as ERROR_OCCURED.
	 */
	public static final int AGENT_NOT_INSTALLED = 26;
	public static final int AGENT_INSTALL_INPROGRESS = 27;
	public static final int AGENT_UNINSTALL_INPROGRESS = 28;
	public static final int AGENT_INSTALLATION_FAILURE = 29;
	public static final int AGENT_STOP_SERVICE = 30;
	public static final int AGENT_UNINSTALLATION_FAILURE = 31;
	public static final int AGENT_UPGRADED = 32;
	public static final int AGENT_UPGRADE_FAILURE = 33;
	public static final int AGENT_UPGRADE_INPROGRESS = 34;
	public static final int AGENT_RUNNING = 35;
	public static final int AGENT_STOPPED = 36;
	/**
	 * Its value 25 sits inside the agent range 21–36, between AGENT_YET_TO_UNINSTALL (24) and
	 * AGENT_NOT_INSTALLED (26), although it is declared after the last agent field.
	 */
	public static final int ERROR_OCCURED = 25;

	//Status for credential
	public static final int CREDENTIAL_VERIFICATION_SUCCESS = 51;
	public static final int CREDENTIAL_VERIFICATION_FAILURE = 52;
	public static final int CREDENTIAL_NOT_VERIFIED = 53;
	
	//Status for Register status 61 - 64

	public static final int MANAGED_BY_DC			  = 61;
	/**
	 * The registration codes run from 61 to 64 with no gaps.
	 */
	public static final int NOT_MANAGED_BY_DC		  = 62;
	public static final int DELETED_BY_DC             = 63;
	public static final int DUPLICATE_COMPUTER        = 64;

	//Status for computer reachable status
	public static final int LIVE = 1;

	/**
	 * DOWN shares the value 2 with SCHEDULE_ENABLED, so reading a 2 alone cannot tell a
	 * reachability status from a schedule state.
	 */
	public static final int DOWN = 2;

	public static final int UNKNOWN = 3;

	// Other Status
	public static final int SHOWS_SUCCESS = 71;
	/**
	 * These general codes run from 71 to 76.
	 */
	public static final int SCHEDULED = 72;
	public static final int SCHEDULE_FAILED = 73;
	public static final int STOPPED = 74;
	public static final int EXPIRED = 75;
	public static final int YET_TO_BE_SCHEDULED = 76;
	
	//Status for DS Sync
	public static final int DS_SYNC_START = 101;
	public static final int DS_SYNC_FINISHED = 102;
	public static final int DS_SYNC_NOCHANGE = 103;
	public static final int DS_SYNC_ERROR = 104;
	public static final int DS_SYNC_STOPPED = 105;
	public static final int DS_UNABLE_START = 106;
	
	/**
	 * PROFILE_PUBLISHED is 110, which sits outside the 101–106 sync block declared just above it.
	 */
	public static final int PROFILE_PUBLISHED = 110;

	//Bsp Status Codes
	public static final int PATCH_INSTALLED                 = 201;
	/**
	 * Patch state codes leave 204 and 205 unassigned between PATCH_PARTIALLY_INSTALLED (203) and
	 * PATCH_DEPLOY_FAIL (206).
	 */
	public static final int PATCH_MISSING                   = 202;
	public static final int PATCH_PARTIALLY_INSTALLED       = 203;
	public static final int PATCH_DEPLOY_FAIL               = 206;
	public static final int PATCH_DEPLOY_REBOOT_PENDING     = 207;
	public static final int PATCH_DEPLOY_NO_PENDING         = 208;
	public static final int PATCH_DEPLOY_INSTALL            = 209;
	public static final int PATCH_UNINSTALL_REBOOT_PENDING     = 210;

	/**
	 * Approval codes form their own run from 211 to 213.
	 */
	public static final int PATCH_APPROVED                  = 211;
	public static final int PATCH_DECLINED                  = 212;
	public static final int PATCH_UNDER_TESTING             = 213;

	/**
	 * Download codes come in two sets, 216–219 and 221–224, and 220 is not assigned.
	 */
	public static final int PATCH_DLOAD_NOT_STARTED         = 216;
	public static final int PATCH_DLOADING_FAILED           = 217;
	public static final int PATCH_DLOADED                   = 218;
	public static final int PATCH_DLOAD_NO_MISSING_PATCH    = 219;
	public static final int PATCH_DLOAD_AVAILABLE     = 221;
	public static final int PATCH_DLOAD_SUCCESS 		= 222;
	public static final int PATCH_DLOAD_FAIL 			= 223;
	public static final int PATCH_YET_TO_DLOAD           = 224;

	/**
	 * Scan codes run from 226 to 229.
	 */
	public static final int PATCH_SCAN_FAIL = 226;
	public static final int PATCH_SCAN_INPROGRESS = 227;
	public static final int PATCH_SCAN_SUCCESS = 228;
	public static final int PATCH_SCAN_NOT_DONE = 229;

	//Deployment Related Task Status.
	public static final int APD_TASK_STATUS_SUCCESS           = 231;
	/**
	 * Deployment task codes run from 231 to 245. Codes 241–245 describe why a deployment found
	 * nothing to act on or was delayed.
	 */
	public static final int APD_TASK_STATUS_NA                = 232;
	public static final int APD_TASK_STATUS_FAILURE           = 233;
	public static final int APD_TASK_STATUS_SCHEDULED         = 234;
	public static final int APD_TASK_STATUS_SCAN_INIT         = 235;
	public static final int APD_TASK_STATUS_DLOAD_INIT        = 236;
	public static final int APD_TASK_STATUS_DLOAD_FAIL        = 237;
	public static final int APD_TASK_STATUS_AWAIT_DEPLOY      = 238;
	public static final int APD_TASK_STATUS_DEPLOY_INIT       = 239;
	public static final int APD_TASK_STATUS_COMPLETED         = 240;
	public static final int APD_TARGET_RESOURCE_EMPTY         = 241;
	public static final int APD_NO_MISSING_PATCH_GIV_SEVERITY = 242;
	public static final int APD_MISSING_PATCH_NOT_APPROVED    = 243;
	public static final int APD_MISSING_PATCH_NOT_MEETING_TIME_CRIT=244;
	public static final int DELAY_WHEN_DEPLOY_PATCH                =245;

	// Schedule
	public static final int  SCHEDULE_ENABLED=2;
	
	public static final int FAILED = 7;

	/**
	 * Processing-queue codes are spread out as 120, 180 and 190, away from the other blocks.
	 */
	public static final int RESPONSE_QUEUED_FOR_PROCESSING = 120;

	/**
	 * Status for status update when the response is scheduled for processing
	 */
	public static final int RESPONSE_SCHEDULED_FOR_PROCESSING = 180;
	
	/**
	 * Status for status update when the commands is queued for command initialisation
	 */
	public static final int COMMAND_QUEUED_FOR_INITIALISATION = 190;

	/*
	COMPLIANCE status
	 */

	public static final int YET_TO_UPDATE = 200;
	
	/**
	 * YET_TO_UPDATE (200) sits directly below the 201 patch block, and QUEUED (300) is the highest
	 * code in this class.
	 */
	public static final int QUEUED = 300;
}
