package com.me.bmp.server.onpremise.sites;

import com.me.bmp.server.sites.GroupListenerHandler;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Registers the on-premise site group listener when the module starts (web.xml), so a change of a
 * web domain group regenerates the router, sandboxing and Java rules files that use it.
 */
public class SiteGroupListenerRegistrar implements ServletContextListener {

    /**
     * A single instance, so contextDestroyed removes the same object that contextInitialized
     * registered.
     */
    private final SiteGroupListener listener = new SiteGroupListener();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        GroupListenerHandler.getInstance().addGroupModifiedListener(listener);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        GroupListenerHandler.getInstance().removeGroupModifiedListener(listener);
    }
}
