/*
 * Holds the string error codes that BSP APIs return, each made of BSP_, a group tag and a
 * four-digit number.
 */
package com.me.bmp.server.bspapierrors;

/**
* Error constants for BSP APIs
*/
public class BSPApiErrorConstants {
		/**
		 * The COM group covers common checks such as name and description length, roles, users,
		 * customer access, sites, CSV input, files and add-on counts.
		 */
		public static final String NAME_LENGTH_EXCEEDED="BSP_COM0001";
		public static final String DESCRIPTION_LENGTH_EXCEEDED="BSP_COM0002";
		/**
		 * The EXT group covers extension lookup, CRX download and an extension already present in
		 * trash.
		 */
		public static final String EXTENSION_ID_NOT_FOUND="BSP_EXT0001";
		public static final String UNABLE_TO_DOWNLOAD_CRX="BSP_EXT0002";
		public static final String DOWNLOADED_CRX_ERROR="BSP_EXT0003";
		public static final String EXTENSION_AVAILABLE_IN_TRASH="BSP_EXT0004";
		public static final String BR_RESOURCE_AVAILABLE="BSP_BR0001";
		public static final String USER_ROLE_NAME_EXISTS="BSP_COM0003";
		public static final String PREDEFINED_ROLE_NAME_EXISTS="BSP_COM0004";
		public static final String USERS_MAPPED_TO_ROLE="BSP_COM0005";
		public static final String ROLE_CANNOT_BE_EDITTED="BSP_COM0006";
		public static final String ROLE_CANNOT_BE_DELETED="BSP_COM0007";
		public static final String ROLE_ADDITION_FAILED="BSP_COM0008";
		public static final String ROLE_MODIFICATION_FAILED="BSP_COM0009";
		public static final String ROLE_DOES_NOT_EXIST="BSP_COM0010";
		public static final String USER_CANNOT_BE_DELETED_MIN_ADMIN_USER_REQ="BSP_COM0011";
		public static final String ROLE_MODULE_EMPTY="BSP_COM0012";
		public static final String CUSTOMER_NOT_ACCESSIBLE_BY_USER="BSP_COM0013";
		/**
		 * NAT codes separate a missing NAT setting from failures to add it or to update it.
		 */
		public static final String NAT_SETTING_NOT_CONFIG="BSP_NAT0001";
		public static final String NAT_SETTING_ADD_FAIL="BSP_NAT0002";
		public static final String NAT_SETTING_UPDATEFAIL="BSP_NAT0003";
		public static final String API_ALREADY_EXISTS="BSP_API0001";
		/**
		 * Each code string is distinct. COM numbers resume at 0021 after 0013, so a new COM code
		 * needs a number unused in both runs.
		 */
		public static final String PROFILE_MISMATCH="BSP_COM0021";
		public static final String INVALID_SITE="BSP_COM0022";
		public static final String SITE_COUNT_EXCEEDED="BSP_COM0023";
		public static final String INVALID_CSV_FILE_FORMAT="BSP_COM0024";
		public static final String INVALID_CSV_URL="BSP_COM0025";
		public static final String TASK_IN_PROGRESS ="BSP_COM0026";
		public static final String FILE_IS_EMPTY ="BSP_COM0027";
		public static final String FILE_SIZE_EXCEEDED ="BSP_COM0028";
		public static final String ADDON_COUNT_EXCEEDED ="BSP_COM0029";
		/**
		 * LIC codes separate a general license apply failure from failures tied to technician and
		 * user counts.
		 */
		public static final String LICENSE_APPLY_FAILED ="BSP_LIC0001";
		public static final String LICENSE_APPLY_FAILED_TECH_COUNT ="BSP_LIC0002";
		public static final String LICENSE_APPLY_FAILED_USER_COUNT ="BSP_LIC0003";
		public static final String SSL_ERROR ="BSP_SSL0001";
}
