/* Stands in for the host: how one module uses a custom group, shown on the group's page. */
package com.me.devicemanagement.framework.server.customgroup;

import java.util.Hashtable;

public class CGUsageModuleDetails {
    private Integer count;
    private String displayName;
    private String viewName;
    private String uniqueName;
    private Boolean isSingleModule = Boolean.FALSE;
    private Hashtable<String, String> filterParams;

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public void setIsSignleModule(Boolean isSingleModule) {
        this.isSingleModule = isSingleModule;
    }

    public void setFilterParams(Hashtable<String, String> filterParams) {
        this.filterParams = filterParams;
    }
}
