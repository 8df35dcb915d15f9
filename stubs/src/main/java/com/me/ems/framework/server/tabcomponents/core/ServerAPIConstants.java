/* Stands in for the host's web-client framework: the attributes of a tab. */
package com.me.ems.framework.server.tabcomponents.core;

public class ServerAPIConstants {
    public enum TabAttribute {
        tabID, displayName, canBeReordered, tabOrder, toolTip, url, roles, iconURL, mspURL
    }
}
