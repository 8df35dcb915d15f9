package com.me.bmp.server.constants;

/**
 * Groups of Profile.PROFILE_TYPE values, used with IN and NOT IN.
 */
public class BMPProfileConstant {

    /**
     * 64020 also appears in BSP_DEFAULT_PROFILE_EXCLUDE and BSP_POLICY_LIST.
     */
    public static final Integer[] BSP_EXTENSION_TYPES = {64020};

    /** Extension and compliance profiles, listed and counted on their own. */
    public static final Integer[] BSP_DEFAULT_PROFILE_EXCLUDE = {64020, 64500, 64501, 64502};

    /** The general browser-customization policies. */
    public static final Integer[] BROWSER_CUSTOMIZATION = {64005, 64200, 64201, 64210, 64950, 64960};

    /**
     * Holds every value of the lists above, plus 64011, 64012, 64025 and 64050.
     */
    public static final Integer[] BSP_POLICY_LIST = {64005, 64011, 64012, 64020, 64025, 64050, 64200, 64201,
        64210, 64500, 64501, 64502, 64950, 64960};
}
