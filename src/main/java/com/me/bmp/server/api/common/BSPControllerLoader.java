/*
 * JAX-RS application whose resource classes are the controllers that the shared
 * JerseyControllerLoader holds for the BMPAPI provider.
 */
package com.me.bmp.server.api.common;

import com.me.bmp.server.api.jersey.BMPProvider;
import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.Set;

import javax.ws.rs.core.Application;

public class BSPControllerLoader extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        return JerseyControllerLoader.getInstance().getAllControllersForProvider(BMPProvider.BMPAPI);
    }

}
