/*
 * Builds a separate set that holds only JavaRulesManagerController. It has the same static method
 * name as BSPJerseyControllers but is kept apart from that larger set.
 */
package com.me.bmp.server.api.jersey;

import com.me.bmp.server.api.controller.javarulesmanager.JavaRulesManagerController;

import java.util.HashSet;
import java.util.Set;

public class BSPOPJerseyControllerSupplier
{
    private BSPOPJerseyControllerSupplier()
    {
    }

    public static Set<Class<?>> bspJerseyControllers()
    {
        // A new set is built on each call, so a caller may add to it without affecting later
        // calls.
        Set<Class<?>> rc = new HashSet<Class<?>>();

        rc.add(JavaRulesManagerController.class);

        return rc;
    }
}
