/*
 * Stands in for the host's REST loader: the controllers of a provider are the union of the sets
 * returned by the static bspJerseyControllers() of the supplier classes listed for it in
 * jersey-controllers.properties. A supplier class that is not in the build is skipped.
 */
package com.me.ems.framework.common.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JerseyControllerLoader {
    private static final Logger LOGGER = Logger.getLogger("JerseyControllerLoader");
    private static final JerseyControllerLoader INSTANCE = new JerseyControllerLoader();

    public interface Provider {
    }

    public static JerseyControllerLoader getInstance() {
        return INSTANCE;
    }

    public Set<Class<?>> getAllControllersForProvider(Provider provider) {
        Properties suppliers = new Properties();
        try (InputStream in = JerseyControllerLoader.class.getResourceAsStream("/jersey-controllers.properties")) {
            if (in != null) {
                suppliers.load(in);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read jersey-controllers.properties", ex);
        }
        Set<Class<?>> controllers = new HashSet<>();
        for (String name : suppliers.getProperty(String.valueOf(provider), "").split("\\s*,\\s*")) {
            if (name.isEmpty()) {
                continue;
            }
            try {
                controllers.addAll((Set<Class<?>>) Class.forName(name).getMethod("bspJerseyControllers").invoke(null));
            } catch (ClassNotFoundException | NoClassDefFoundError ex) {
                LOGGER.log(Level.WARNING, "Controller supplier not in the build, skipped: {0}", name);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot load the controllers of " + name, ex);
            }
        }
        return controllers;
    }
}
