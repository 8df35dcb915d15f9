/*
 * Stands in for the host's API factory: the signed-in user, demo mode and cache come from
 * host.properties; implementation classes are named there too.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.api.CacheAccessAPI;
import com.me.devicemanagement.framework.server.api.DemoUtilAPI;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.api.FileAccessAPI;
import com.me.devicemanagement.framework.server.api.SchedulerAPI;
import java.util.logging.Level;
import java.util.logging.Logger;
import stubs.HostConfig;

public class ApiFactoryProvider {
    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return new AuthUtilAccessAPI();
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return new CacheAccessAPI();
    }

    public static DemoUtilAPI getDemoUtilAPI() {
        return new DemoUtilAPI();
    }

    public static EvaluatorAPI getEvaluatorAPI() {
        return new EvaluatorAPI();
    }

    public static FileAccessAPI getFileAccessAPI() {
        return new FileAccessAPI();
    }

    public static SchedulerAPI getSchedulerAPI() {
        return new SchedulerAPI();
    }

    public static Object getImplClassInstance(String key) {
        String className = HostConfig.get(key);
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            Logger.getLogger("ApiFactoryProvider").log(Level.SEVERE, "No implementation for " + key + ": " + className, ex);
            return null;
        }
    }
}
