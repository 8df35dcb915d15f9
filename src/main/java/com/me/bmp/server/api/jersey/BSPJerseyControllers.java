/*
 * Collects into a static set the Jersey classes for this API: the resource controllers, their base
 * classes, the authentication, authorization and response filters, the exception mapper and the
 * object mapper provider. Callers get a new set on each call, so changing one result does not
 * affect the next.
 */
package com.me.bmp.server.api.jersey;

import com.me.bmp.server.api.common.controller.BaseController;
import com.me.bmp.server.api.common.filter.BSPExceptionMapper;
import com.me.bmp.server.api.common.filter.BSPRestAuthenticationFilter;
import com.me.bmp.server.api.common.filter.BSPRestAuthorizationFilter;
import com.me.bmp.server.api.common.filter.BSPRestResponseFilter;
import com.me.bmp.server.api.common.filter.ObjectMapperProvider;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.controller.addons.AddOnManagementController;
import com.me.bmp.server.api.controller.addons.AddOnsController;
import com.me.bmp.server.api.controller.agents.BSPAgentsController;
import com.me.bmp.server.api.controller.browserrouter.BrowserRouterController;
import com.me.bmp.server.api.controller.browsers.BrowsersController;
import com.me.bmp.server.api.controller.compliance.ComplianceController;
import com.me.bmp.server.api.controller.devices.DeviceController;
import com.me.bmp.server.api.controller.extensions.ExtensionController;
import com.me.bmp.server.api.controller.extensions.ExtensionsController;
import com.me.bmp.server.api.controller.files.FilesController;
import com.me.bmp.server.api.controller.groups.GroupsController;
import com.me.bmp.server.api.controller.meta.GettingStartedController;
import com.me.bmp.server.api.controller.metrack.METrackController;
import com.me.bmp.server.api.controller.nativehost.NativeHostController;
import com.me.bmp.server.api.controller.permissions.PermissionController;
import com.me.bmp.server.api.controller.plugins.PluginsController;
import com.me.bmp.server.api.controller.profiles.ProfilesController;
import com.me.bmp.server.api.controller.users.CurrentUserController;
import com.me.bmp.server.api.controller.webdomains.WebDomainsController;
import com.me.bmp.server.api.controller.webdomains.group.WebDomainGroupsController;
import com.me.bmp.server.api.controller.websandboxing.WebSandBoxingController;

import java.util.HashSet;
import java.util.Set;

public class BSPJerseyControllers
{
    /**
     * Private so the class is never instantiated; only the static method is meant to be used.
     */
    private BSPJerseyControllers()
    {
    }

    public static Set<Class<?>> bspJerseyControllers()
    {
        // A HashSet keeps no insertion order and ignores duplicate adds, so the order of the calls
        // below has no effect on the result.
        Set<Class<?>> rc = new HashSet<Class<?>>();

        // Resource controllers, one per API area; a controller class left out of this list is not
        // part of the returned set.
        rc.add(AddOnManagementController.class);
        rc.add(AddOnsController.class);
        rc.add(BSPAgentsController.class);
        rc.add(BrowserRouterController.class);
        rc.add(BrowsersController.class);
        rc.add(ComplianceController.class);
        rc.add(DeviceController.class);
        rc.add(ExtensionController.class);
        rc.add(ExtensionsController.class);
        rc.add(FilesController.class);
        rc.add(GroupsController.class);
        rc.add(GettingStartedController.class);
        rc.add(METrackController.class);
        rc.add(NativeHostController.class);
        rc.add(PermissionController.class);
        rc.add(PluginsController.class);
        rc.add(ProfilesController.class);
        rc.add(CurrentUserController.class);
        rc.add(WebDomainGroupsController.class);
        rc.add(WebDomainsController.class);
        rc.add(WebSandBoxingController.class);

        // Non-resource types share the same set: the two base controller classes, the exception
        // mapper, the three request and response filters, and the provider for the object mapper.
        rc.add(BSPBaseController.class);
        rc.add(BaseController.class);
        rc.add(BSPExceptionMapper.class);
        rc.add(BSPRestAuthenticationFilter.class);
        rc.add(BSPRestAuthorizationFilter.class);
        rc.add(BSPRestResponseFilter.class);
        rc.add(ObjectMapperProvider.class);

        return rc;
    }
}
