/*
 * Key strings for two dashboard items: default browser distribution and potentially harmful
 * extensions.
 */
package com.me.bmp.server.constants;

public class BMPDashBoardConstants {
    public static final String DEFAULT_BROWSER_DISTRIBUTION = "default_browser_distribution";
    public static final String POTENTIALLY_HARMFUL_EXTENSIONS = "potentially_harmful_extensions";
}
